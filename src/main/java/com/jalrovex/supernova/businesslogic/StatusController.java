/*
 * Singleton Observable holding the latest status message. Each new message notifies observers and
 * schedules a clear after five seconds, cancelling any earlier pending clear. The clear runs on
 * the Timer thread and calls setStatusMessage(""), so observers may be notified off the caller's
 * thread.
 */
package com.jalrovex.supernova.businesslogic;

import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

public class StatusController extends Observable {

    private static StatusController instance = null;
    private Timer timer;
    private ClearStatusTask pendingClear = null;

    public static StatusController getInstance() {
        if (instance == null) {
            instance = new StatusController();
        }
        return instance;
    }

    private StatusController() {
        timer = new Timer();
    }

    class ClearStatusTask extends TimerTask {

        @Override
        public void run() {
            setStatusMessage("");
            
        }
    }
    private String latestMessage = "";
    
    public String getLatestStatusMessage() {
        return latestMessage;
    }

    public void setStatusMessage(String message) {
        latestMessage = message;
        // Without this flag, notifyObservers does nothing.
        setChanged();
        notifyObservers(null);
        if (pendingClear != null)
            pendingClear.cancel();
        pendingClear = null;
        if (!message.equals("")) {
            pendingClear = new ClearStatusTask();
            // A message set at 0 s clears at 5 s, unless a newer message arrives first and
            // restarts the wait.
            timer.schedule(pendingClear, 5000);
        }
    }
}
