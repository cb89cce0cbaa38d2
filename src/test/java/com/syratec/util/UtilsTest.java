/*
 * Tests three groups of helpers against their observable results: the daily rolling log appender
 * pruning old rolled files, the registry helpers building and tearing down a key tree under
 * HKEY_CURRENT_USER, and the launch command builder together with Version ordering. The registry
 * test leaves SOFTWARE\UtilsTest absent both before and after it runs, so reruns start clean.
 */
package com.syratec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;
import com.syratec.integrations.client.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.PatternLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rollingDailyFileAppenderKeepsOnlyTheNewestFiles() throws Exception {
        // Day 1 is made 9 days old and day 4 only 6 days old, so by modification time the two
        // newest rolled files are days 3 and 4.
        long now = System.currentTimeMillis();
        for (int day = 1; day <= 4; day++) {
            File old = tmp.newFile("app.log.2026-01-0" + day);
            old.setLastModified(now - (10 - day) * 86400000L);
        }
        // This file is the oldest of all but has a different base name, and the expected listing
        // keeps it, so pruning only considers app.log files.
        File other = tmp.newFile("other.log");
        other.setLastModified(0);
        // With a limit of 3, the expected listing keeps app.log plus the two newest rolled files
        // once close returns.
        RollingDailyFileAppender appender = new RollingDailyFileAppender(new PatternLayout(), new File(tmp.getRoot(), "app.log").getPath(), 3);
        appender.close();
        String[] left = tmp.getRoot().list();
        Arrays.sort(left);
        assertArrayEquals(new String[]{"app.log", "app.log.2026-01-03", "app.log.2026-01-04", "other.log"}, left);
    }

    @Test
    public void registryUtilsCreateSetAndDeleteRecursively() throws Exception {
        // Clears anything left by an earlier failed run; the final call below shows that deleting
        // a key that is already gone must not throw.
        RegistryUtils.deleteSubKeyRecursively(Registry.HKEY_CURRENT_USER, "SOFTWARE\\UtilsTest");
        // The third argument becomes the key's default value, which is read back under the empty
        // name.
        RegistryKey key = RegistryUtils.createSubKey(Registry.HKEY_CURRENT_USER, "SOFTWARE\\UtilsTest\\A", "default");
        RegistryUtils.setStringValue(key, "Name", "value");
        // A relative two-level path under A makes the tree three levels deep, so the later delete
        // has to recurse.
        RegistryUtils.createSubKey(key, "B\\C");
        // A lowercase path still finds the key, because names match without regard to case.
        RegistryKey read = Registry.HKEY_CURRENT_USER.openSubKey("software\\utilstest\\a");
        assertEquals("default", read.getStringValue(""));
        assertEquals("value", read.getStringValue("Name"));

        RegistryUtils.deleteSubKeyRecursively(Registry.HKEY_CURRENT_USER, "SOFTWARE\\UtilsTest");
        try {
            Registry.HKEY_CURRENT_USER.openSubKey("SOFTWARE\\UtilsTest");
            throw new AssertionError("the key is still there");
        } catch (NoSuchKeyException expected) {
        }
        RegistryUtils.deleteSubKeyRecursively(Registry.HKEY_CURRENT_USER, "SOFTWARE\\UtilsTest");
    }

    @Test
    public void launchCommandAndVersionComparison() throws Exception {
        // The builder puts the program first and must leave the caller's list unchanged, which the
        // size check confirms.
        ArrayList<String> args = new ArrayList<String>(Arrays.asList("-open", "x.jnlp"));
        assertArrayEquals(new String[]{"javaws", "-open", "x.jnlp"}, LaunchUtils.makePlatformLaunchCmd("javaws", args));
        assertEquals(2, args.size());

        assertEquals(0, new Version("1.4045.0").compare(new Version("1.4045.0")));
        // Here the version with fewer parts sorts lower than the one with the extra zero part, so
        // they are not treated as equal.
        assertTrue(new Version("1.4").compare(new Version("1.4.0")) < 0);
        // parts compare as numbers
        assertTrue(new Version("1.10").compare(new Version("1.9")) > 0);
        // A trailing empty part is dropped when the version is printed.
        assertEquals("1.2", new Version("1.2.").toString());
        assertTrue(new Version("2.0").compare(new Version("10.0")) < 0);
    }
}
