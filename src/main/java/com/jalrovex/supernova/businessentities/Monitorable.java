package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.userinterface.components.DeviceBlob;

/**
 * This class should be implemented by all model classes that might need to 
 * be monitored. It provides access to the thresholds of a monitorable object
 * and connects to the interpreter system that gives an indication of a 
 * threshold being exceeded.
 * 
 * At application startup, not all Monitorable objects will have registered
 * thresholds, so the class is implemented in such a way, that the default 
 * behavior is no interpretation of the device behavior. Class users have to 
 * register thresholds explicitly to activate the interpreter.
 *
 */
public abstract class Monitorable extends Pollable {

    private boolean hasThresholds = false;
    private int minimumThreshold = 0;
    private int maximumThreshold = 0;

    /**
     * Start monitoring, assuming that thresholds have been set before monitoring starts
     */
    @Override
    public void startPolling() {
        // The monitor icon appears only if a threshold was set before polling starts. Polling
        // starts either way.
        if (hasThresholds) {
            DeviceBlob.showMonitorIcon(this);
        }
        super.startPolling();
    }

    /**
     * Stop monitoring and unset threshold values
     */
    @Override
    public void stopPolling() {
        // Only the flag is cleared and the stored threshold values remain. After this, isMonitored
        // is false, and a later startPolling shows no icon until a threshold setter is called
        // again.
        hasThresholds = false;
        super.stopPolling();
    }

    /**
     * Tests if the Monitorable has any thresholds set and therefore is being monitored
     *
     * @return true if this Monitorable has any thresholds set, false otherwise
     */
    public boolean isMonitored() {
        return hasThresholds;
    }

    /**
     * Set the minimum threshold
     * @param min The minimum threshold the monitoring system should check for
     */
    public void setMinimumThreshold(int min) {
        minimumThreshold = min;
        // Setting either threshold marks the object as monitored, even if the value is 0. The
        // other threshold keeps its previous value, which is 0 by default.
        hasThresholds = true;
    }

    /**
     * Get the minimum threshold
     * @return The lower threshold set using setMinimumThreshold
     */
    public int getMinimumThreshold() {
        return minimumThreshold;
    }

    /**
     * Set the maximum threshold
     * @param max The upper threshold that will activate the monitoring system
     */
    public void setMaximumThreshold(int max) {
        maximumThreshold = max;
        // Like the minimum, any value, including 0, switches monitoring on.
        hasThresholds = true;
    }

    /**
     * Get the maximum threshold
     * @return The upper threshold set using setMaximumThreshold
     */
    public int getMaximumThreshold() {
        return maximumThreshold;
    }

    /**
     * Activate the monitoring system that will check if any thresholds have been breached
     */
    @Override
    protected abstract void pollMyself();

    /**
     * Trigger the monitoring system to see that a warning have been raised
     * @param msg The message that should be displayed to the user
     */
    @Override
    protected abstract void setWarning(String msg);

    /**
     * Clears the warning signal
     */
    @Override
    protected abstract void clearWarning();

    /**
     * Clears the warning signal
     * @param appr Flag passed on by the monitoring system
     */
    @Override
    protected abstract void clearWarning(boolean appr);
}
