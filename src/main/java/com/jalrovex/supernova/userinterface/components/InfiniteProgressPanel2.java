package com.jalrovex.supernova.userinterface.components;

/**
 * The spinner inside InfiniteProgressPan: an unshielded InfiniteProgressPanel without caption
 * that stays in its layout when stopped.
 */
public class InfiniteProgressPanel2 extends InfiniteProgressPanel {

    public InfiniteProgressPanel2() {
        super(null, "", false, 12, 40.0f, 0.0);
    }

    public void stop() {
        stopAnimation();
    }
}
