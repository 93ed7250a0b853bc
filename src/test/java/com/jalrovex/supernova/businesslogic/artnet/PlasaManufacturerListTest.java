package com.jalrovex.supernova.businesslogic.artnet;

import com.jalrovex.supernova.config.ConfigurationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlasaManufacturerListTest {

    /** Names come from manufacturers.json through the quick-json replacement, ids given as numbers. */
    @Test
    public void manufacturerNameIsReadFromTheListFile() throws Exception {
        // ConfigurationManager.path is empty on Linux, so the list is read from the working
        // directory; the constant is inlined, so ConfigurationManager does not start here.
        Files.write(new File(ConfigurationManager.PLASA_FILE).toPath(),
                "{\"manufacturers\":[{\"id\":19541,\"name\":\"Alpha Lighting\"},{\"id\":2,\"name\":\"Beta\"}],\"version\":1}"
                        .getBytes(StandardCharsets.UTF_8));
        // The list loads once per run; a node test in the same JVM may have loaded an empty one.
        Field loaded = PlasaManufacturerList.class.getDeclaredField("isInitialized");
        loaded.setAccessible(true);
        loaded.set(null, false);

        assertEquals("Alpha Lighting", PlasaManufacturerList.getManufacturerName(new byte[]{0x4C, 0x55}));
        assertEquals("Unknown", PlasaManufacturerList.getManufacturerName(new byte[]{0x12, 0x34}));
    }
}
