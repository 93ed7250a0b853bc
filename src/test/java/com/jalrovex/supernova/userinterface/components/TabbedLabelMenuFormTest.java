/*
 * Adds a tab to the device map and deletes it through its right-click menu form, then checks that
 * the all tab is selected again. All steps run in one event-thread task, and clicks are sent as
 * synthetic mouse events, so each check reads the state the previous click left behind.
 */
package com.jalrovex.supernova.userinterface.components;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Needs a display (Xvfb) and, since it builds the main window, a network namespace.
 */
public class TabbedLabelMenuFormTest {

    /**
     * Sends a single MOUSE_CLICKED at (5, 5) with no modifiers. dispatchEvent delivers it at once,
     * so the next line can already assert its effect.
     */
    private static void click(Component c, int button) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, button));
    }

    @Test
    public void deletingATabFromItsMenuSelectsTheAllTab() throws Exception {
        // Assertion failures inside run come back wrapped by invokeAndWait and fail the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DeviceMap map = DeviceMap.getInstance();
                map.addTab(new ArrayList<DeviceBlob>());

                // Tabs are taken in tree order: the first is treated as the all tab and the last
                // as the tab just added, which the asserts below confirm.
                List<TabbedJLabel> tabs = StandInDevices.all(map.getContentPane(), TabbedJLabel.class);
                TabbedJLabel allTab = tabs.get(0);
                TabbedJLabel group = tabs.get(tabs.size() - 1);
                assertTrue(allTab.isAllTab());
                assertTrue(group.isSelected());
                assertFalse(allTab.isSelected());

                // A right click opens the tab's menu form.
                click(group, MouseEvent.BUTTON3);
                TabbedLabelMenuForm form = null;
                // If more than one menu form is visible, the last one found is kept.
                for (Window w : Window.getWindows()) {
                    if (w instanceof TabbedLabelMenuForm && w.isVisible()) {
                        form = (TabbedLabelMenuForm) w;
                    }
                }
                assertNotNull("the menu form is shown", form);

                // Every label named deleteTabLabel in the form is clicked.
                for (JLabel label : StandInDevices.all(form.getContentPane(), JLabel.class)) {
                    if ("deleteTabLabel".equals(label.getName())) {
                        click(label, MouseEvent.BUTTON1);
                    }
                }

                assertNull(group.getParent());
                assertTrue(allTab.isSelected());
                assertFalse(form.isVisible());
            }
        });
    }
}
