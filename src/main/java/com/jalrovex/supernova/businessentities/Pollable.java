/*
 * Runs a subclass's pollMyself over and over on a background SwingWorker handed to TaskExecutor,
 * and holds the warning state that subclasses set and clear. startPolling creates a worker only
 * when none exists, and stopPolling cancels it and drops it. Pause and resume only flip a flag
 * that the loop reads, so a paused worker keeps sleeping and rereading the polling frequency.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.config.ConfigurationManager;

import javax.swing.SwingWorker;

public abstract class Pollable {

    /**
     * The delay between passes in milliseconds. The loop overwrites it with the configured polling
     * frequency after every pass.
     */
    private int sleepTime = 1000;
    private DeviceMonitoringTask monitorTask = null;
    private boolean paused = false;

    public void startPolling() {

        if (monitorTask == null) {
            paused = false;
            monitorTask = this.new DeviceMonitoringTask();
            TaskExecutor.execute(monitorTask);
        }
    }

    public void stopPolling() {
        if (monitorTask != null) {
            paused = true;
            // Cancelling with interruption wakes the worker out of Thread.sleep. The resulting
            // InterruptedException leaves doInBackground, which ends the loop.
            monitorTask.cancel(true);
            monitorTask = null;
        }
    }

    public void pausePolling() {
        paused = true;
    }

    public void resumePolling() {
        paused = false;
    }

    public void setSleepTime(int time) {
        this.sleepTime = time;
    }

    public int getSleepTime() {
        return this.sleepTime;
    }

    protected abstract void pollMyself();

    protected abstract void setWarning(String warning);

    protected abstract void clearWarning();

    protected abstract void clearWarning(boolean timeless);

    /**
     * Subclasses set these three fields from setWarning. warningIconDisplayedAtTime holds the
     * moment, in milliseconds, that okToClearWarnings measures from.
     */
    protected boolean hasWarnings = false;
    protected String warningText = "";
    protected long warningIconDisplayedAtTime;

    public boolean hasWarnings() {
        return hasWarnings;
    }

    public String getWarningText() {
        return warningText;
    }

    protected boolean okToClearWarnings() {
        // Warnings may be cleared only once 10 seconds have passed since they were shown. For
        // example, if they were shown at 5000 ms, this becomes true once the clock passes 15000
        // ms. Without a warning it is always false.
        if (hasWarnings && warningIconDisplayedAtTime + 1000 * 10 < System.currentTimeMillis()) {
            //minimum interval has passed, ok to turn off warnings icon
            return true;
        }
        return false;

    }

    private class DeviceMonitoringTask extends SwingWorker<Object, Void> {

        @Override
        protected Object doInBackground() throws Exception {
            while (!isCancelled()) {
                try {
                    // Exceptions from a poll are swallowed, so one failure never stops the loop.
                    if (paused == false) {
                        pollMyself();
                    }
                } catch (Exception e) {
                    // A failing poll waits for the next pass like any other.
                }

                // The setting is reread on every pass, including paused ones, so a value from
                // setSleepTime lasts only until the first pass ends.
                sleepTime = ConfigurationManager.readSettingAsInteger(ConfigurationManager.ConfigurationValue.DEVICE_POLLING_FREQUENCY);

                Thread.sleep(sleepTime);
            }
            return null;
        }
    }
}
