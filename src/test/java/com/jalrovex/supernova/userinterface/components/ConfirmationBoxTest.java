/*
 * Opens ConfirmationBox instances on the event thread and clicks their buttons as a user would. It
 * then checks which action commands the listener received and that the dialog closed. The
 * recursive button search finds a visible button by its text anywhere in the dialog's component
 * tree.
 */
package com.jalrovex.supernova.userinterface.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Needs a display (Xvfb) and, since the box is owned by the main window, a network namespace.
 */
public class ConfirmationBoxTest {

    /**
     * Depth-first search that returns the first visible JButton with matching text, or null when
     * none matches. Hidden buttons are skipped, so an invisible Cancel counts as absent.
     */
    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()) && child.isVisible()) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Answers a box as a caller opens it, then returns the action commands its listener got. */
    private static List<String> answer(final String buttonText, final boolean withListener) throws Exception {
        // Filled by the listener on the event thread and read after invokeAndWait returns, which
        // waits for run to finish.
        final List<String> commands = new ArrayList<String>();
        final ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commands.add(e.getActionCommand());
            }
        };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The constructor with a listener is expected to give an OK/Cancel box, and the
                // one with a null listener an OK-only notice.
                ConfirmationBox box = withListener
                        ? new ConfirmationBox("Unlink", "Are you sure you want to unlink this receiver?", true, listener, true)
                        : new ConfirmationBox("No update", "Your product has the latest firmware.", false, null);
                assertTrue(box.getJDialog().isVisible());
                // Only the notice is checked for a missing Cancel; for the listener box the null
                // passes trivially.
                assertNull("an OK-only box offers no cancel", withListener ? null : button(box.getJDialog(), "Cancel"));
                button(box.getJDialog(), buttonText).doClick();
                // Clicking either answer must hide the dialog before control returns to the test.
                assertFalse(box.getJDialog().isVisible());
            }
        });
        return commands;
    }

    @Test
    public void okAndCancelReachTheListenerAsTheNamesCallersCompare() throws Exception {
        // Each answer reaches the listener once, as the toString of the matching ReturnValue
        // constant.
        assertEquals(Arrays.asList(ConfirmationBox.ReturnValue.Ok.toString()), answer("OK", true));
        assertEquals(Arrays.asList(ConfirmationBox.ReturnValue.Cancel.toString()), answer("Cancel", true));
        // InputBoxPanel fires these names and TabbedLabelMenu compares them with InputBox's.
        assertEquals(InputBox.ReturnValue.Ok.toString(), ConfirmationBox.ReturnValue.Ok.toString());
    }

    @Test
    public void noticeWithoutListenerClosesOnOk() throws Exception {
        // Without a listener nothing records a command, so the list stays empty; the closing check
        // lives inside answer.
        assertTrue(answer("OK", false).isEmpty());
    }
}
