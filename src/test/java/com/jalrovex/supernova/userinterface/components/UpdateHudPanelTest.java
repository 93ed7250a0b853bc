package com.jalrovex.supernova.userinterface.components;

import java.awt.event.WindowEvent;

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
     * button closes it), and returns what the prompt then reports.
     */
    private static int answer(final String buttonText) throws Exception {
        final UpdateHud hud = new UpdateHud();
        final JDialog dialog = hud.getJDialog();
        new Thread(() -> {
            while (!dialog.isShowing()) {
                Thread.yield();
            }
            SwingUtilities.invokeLater(() -> {
                if (buttonText == null) {
                    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                } else {
                    StandInDevices.find(JButton.class, b -> buttonText.equals(b.getText())).doClick();
                }
            });
        }).start();
        dialog.setVisible(true);
        return hud.getValue();
    }

    /** The value is read right after setVisible(true) returns, so the prompt must wait for the answer. */
    @Test
    public void updateOrContinue() throws Exception {
        assertEquals(UpdateHud.UPDATE, answer("Update"));
        assertEquals(UpdateHud.CONTINUE, answer("Continue"));
        assertEquals("closing the prompt continues", UpdateHud.CONTINUE, answer(null));
    }
}
