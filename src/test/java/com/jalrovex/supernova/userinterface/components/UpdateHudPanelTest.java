package com.jalrovex.supernova.userinterface.components;

import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Needs a display (Xvfb) and, since the prompt is owned by the main window, a network namespace
 * (see StandInDevices).
 */
public class UpdateHudPanelTest {

    @Before
    public void mainWindow() throws Exception {
        StandInDevices.start();
    }

    /**
     * Shows the prompt as SuperNovaApp does, off the event thread, answers it once it is up (a null
     * button closes it), and returns what the prompt then reports. A modal dialog is showing a moment
     * before its modal loop begins, and a hide in that gap ends no loop, so the answer is given
     * again until setVisible(true) has returned.
     */
    private static int answer(final String buttonText) throws Exception {
        final UpdateHud hud = new UpdateHud();
        final JDialog dialog = hud.getJDialog();
        final AtomicBoolean returned = new AtomicBoolean();
        Thread answerer = new Thread(() -> {
            while (!dialog.isShowing() && !returned.get()) {
                Thread.yield();
            }
            try {
                while (!returned.get()) {
                    SwingUtilities.invokeAndWait(() -> {
                        if (buttonText == null) {
                            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                        } else {
                            for (JButton b : StandInDevices.all(dialog, JButton.class)) {
                                if (buttonText.equals(b.getText())) {
                                    b.doClick();
                                }
                            }
                        }
                    });
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        answerer.start();
        dialog.setVisible(true);
        returned.set(true);
        answerer.join();
        return hud.getValue();
    }

    /** The value is read right after setVisible(true) returns, so the prompt must wait for the answer. */
    @Test(timeout = 60000)
    public void updateOrContinue() throws Exception {
        assertEquals(UpdateHud.UPDATE, answer("Update"));
        assertEquals(UpdateHud.CONTINUE, answer("Continue"));
        assertEquals("closing the prompt continues", UpdateHud.CONTINUE, answer(null));
    }
}
