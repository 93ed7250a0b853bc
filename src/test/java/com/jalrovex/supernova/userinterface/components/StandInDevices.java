package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.DiscoveryController;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Assume;

import static org.junit.Assert.*;

/**
 * Test fixture shared by the device window tests: the main window built in this JVM as the program
 * builds it (which starts DeviceController's listener), with the devices of the device stand-in
 * (stubs/start-standins.sh in the -dev namespace) found as the program finds them: the transmitter
 * from its announcement, the receiver and the RDM device behind it by a full discovery. Needs Xvfb
 * and stubs/netns.sh; skipped without them.
 */
class StandInDevices {

    private static boolean started = false;

    static synchronized void start() throws Exception {
        Assume.assumeNotNull(System.getenv("SN_HOST_IP"));
        if (started) {
            return;
        }
        // Started as a user starts it (stubs/run-supernova.sh): the interface is chosen, the map
        // shown, the update site is the stand-in's; no update check.
        System.setProperty("supernova.updateSite", "http://" + System.getenv("SN_DEV_IP") + ":8000/");
        new File("manufacturers.json").createNewFile();
        ConfigurationManager.writeSetting(ConfigurationValue.CHECK_FOR_UPDATES_AT_STARTUP, false);
        SuperNovaApp.main(new String[0]);
        started = true;
    }

    static JalroVexTransmitter transmitter() throws Exception {
        start();
        waitFor("the stand-in transmitter is added", 30000, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return DeviceController.getInstance().getAllTransmitters().length > 0;
            }
        });
        return DeviceController.getInstance().getAllTransmitters()[0];
    }

    static JalroVexReceiver receiver() throws Exception {
        transmitter();
        if (DeviceController.getInstance().getAllReceivers().length == 0) {
            DiscoveryController.getInstance().doFullDiscovery();
        }
        assertTrue("discovery finds the stand-in receiver", DeviceController.getInstance().getAllReceivers().length > 0);
        return DeviceController.getInstance().getAllReceivers()[0];
    }

    static RdmDevice rdmDevice() throws Exception {
        JalroVexReceiver receiver = receiver();
        if (DeviceController.getInstance().getAllRdmDevicesForReceiver(receiver).length == 0) {
            DiscoveryController.getInstance().doFullDiscovery();
            receiver = receiver();
        }
        RdmDevice[] devices = DeviceController.getInstance().getAllRdmDevicesForReceiver(receiver);
        assertTrue("discovery finds the RDM device behind the receiver", devices.length > 0);
        return devices[0];
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            Thread.sleep(100);
        }
    }

    /** The first component of the type that matches, in any shown window, or null. Call on the EDT. */
    static <T> T find(Class<T> type, Predicate<T> matches) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                T found = find(window, type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T named(Class<T> type, final String name) {
        return find(type, new Predicate<T>() {
            public boolean test(T t) {
                return name.equals(((Component) t).getName()) && ((Component) t).isShowing();
            }
        });
    }

    /** Every component of the type inside the container, in tree order. Call on the EDT. */
    static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    private static <T> T find(Container container, Class<T> type, Predicate<T> matches) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && matches.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Closes the HUD windows a test left open. */
    static void closeDialogs() throws Exception {
        onEdt(new Callable<Object>() {
            public Object call() {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        window.setVisible(false);
                    }
                }
                return null;
            }
        });
    }
}
