package com.jalrovex.supernova.userinterface.components;

import java.awt.Component;
import java.awt.Container;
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

    private static void collect(Container c, List<Component> found, Class<?> type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
                found.add(child);
            }
            if (child instanceof Container) {
                collect((Container) child, found, type, name);
            }
        }
    }

    private static void click(Component c, int button) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, button));
    }

    @Test
    public void deletingATabFromItsMenuSelectsTheAllTab() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DeviceMap map = DeviceMap.getInstance();
                map.addTab(new ArrayList<DeviceBlob>());

                List<Component> tabs = new ArrayList<Component>();
                collect(map.getContentPane(), tabs, TabbedJLabel.class, null);
                TabbedJLabel allTab = (TabbedJLabel) tabs.get(0);
                TabbedJLabel group = (TabbedJLabel) tabs.get(tabs.size() - 1);
                assertTrue(allTab.isAllTab());
                assertTrue(group.isSelected());
                assertFalse(allTab.isSelected());

                // A right click opens the tab's menu form.
                click(group, MouseEvent.BUTTON3);
                TabbedLabelMenuForm form = null;
                for (Window w : Window.getWindows()) {
                    if (w instanceof TabbedLabelMenuForm && w.isVisible()) {
                        form = (TabbedLabelMenuForm) w;
                    }
                }
                assertNotNull("the menu form is shown", form);

                List<Component> delete = new ArrayList<Component>();
                collect(form.getContentPane(), delete, JLabel.class, "deleteTabLabel");
                click(delete.get(0), MouseEvent.BUTTON1);

                assertNull(group.getParent());
                assertTrue(allTab.isSelected());
                assertFalse(form.isVisible());
            }
        });
    }
}
