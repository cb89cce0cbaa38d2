/*
 * Tests the agent helpers: recursive directory deletion, copying and decoding streams, joining URL
 * queries, and the crm query parameter that reflects the five9.toolbars.crm property while the
 * agent bridge is registered. The mode check and the external log4j path depend on environment
 * variables, which a running JVM cannot change. The last test therefore runs Environment.main
 * through Host with extra variables set and checks the tail of its printed output.
 */
package com.syratec.ws.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syratec.jnlpinstaller.genericagent.AgentBridgeRegistrar;
import com.syratec.jnlpinstaller.genericagent.Host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CTIUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesAndStreams() throws Exception {
        // A nested file makes deleteDirectory remove a non-empty tree; it gives true on success
        // and false for a directory that does not exist.
        File tree = tmp.newFolder("tree");
        Host.write(new File(tree, "a/b/c.txt"), "c");
        assertTrue(CTIUtils.deleteDirectory(tree));
        assertFalse(tree.exists());
        assertFalse(CTIUtils.deleteDirectory(tree));

        File copy = new File(tmp.getRoot(), "copy.bin");
        CTIUtils.copyFile(new ByteArrayInputStream(new byte[]{1, 2, 3}), copy.getPath());
        assertArrayEquals(new byte[]{1, 2, 3}, CTIUtils.readStreamAsBytes(new java.io.FileInputStream(copy)));
        // The charset name is honoured: Java's UTF-16 encoder writes a byte order mark followed by
        // big-endian text, and the string must decode back intact.
        assertEquals("Grüße", CTIUtils.readStreamAsString(new ByteArrayInputStream("Grüße".getBytes(StandardCharsets.UTF_16)), "UTF-16"));
    }

    @Test
    public void queryJoiningAndTheCrmParameter() throws Exception {
        // The new parameter is added after the existing query with '&' and placed before the
        // fragment, which stays at the end.
        assertEquals("http://h:8080/p?a=1&crm=ns#top", CTIUtils.addQueryToUrl("http://h:8080/p?a=1#top", "crm=ns"));
        // With no existing query, '?' starts one.
        assertEquals("http://h/p?crm=ns", CTIUtils.addQueryToUrl("http://h/p", "crm=ns"));
        // Percent-escapes already in the query are kept exactly as they are, not decoded or
        // encoded again.
        assertEquals("http://h/p?a=x%26y%3D1&crm=ns", CTIUtils.addQueryToUrl("http://h/p?a=x%26y%3D1", "crm=ns"));
        // An '&' is added even when the second part is empty, while two nulls give an empty string
        // rather than "null".
        assertEquals("a=1&", CTIUtils.concatQuery("a=1", ""));
        assertEquals("", CTIUtils.concatQuery(null, null));

        // The crm value is read from this system property only while the bridge is registered;
        // after unregistering, the null value is concatenated into the text "crm=null".
        System.setProperty("five9.toolbars.crm", "lds");
        new AgentBridgeRegistrar().register();
        assertEquals("crm=lds", CTIUtils.getCrmQueryParam());
        new AgentBridgeRegistrar().unregister();
        assertEquals("crm=null", CTIUtils.getCrmQueryParam());
    }

    /** Prints the mode checks and the log configuration path from the environment, in a child JVM. */
    public static class Environment {
        public static void main(String[] args) throws Exception {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            System.out.println(CTIUtils.isModeEnabled(md5.digest("on".getBytes("UTF-8")))
                    + " " + CTIUtils.isModeEnabled(md5.digest("off".getBytes("UTF-8"))));
            System.out.println(CTIUtils.getExternalLogConfigPath() + " " + CTIUtils.IS_CUSTOM_LOG4J_CONF_ENABLED);
        }
    }

    @Test
    public void modeCheckAndLogConfigPathFromTheEnvironment() throws Exception {
        // In this JVM, without the variables set below, the mode check fails and no external log
        // config path is found.
        assertFalse(CTIUtils.isModeEnabled(new byte[16]));
        assertEquals(null, CTIUtils.getExternalLogConfigPath());

        Host host = new Host(tmp.getRoot(), null);
        File config = tmp.newFile("log4j.xml");
        // The child prints "true false" only if the enabled check accepts the MD5 digest of "on"
        // and rejects that of "off".
        host.env.put("F9_CTI_ENABLE", "on");
        // The value is given as a file: URI, and the child must print it as the plain file path,
        // followed by the custom-config flag set to true. endsWith allows other output from the
        // child to come first.
        host.env.put("FIVE9_CTI_LOG4J_FILE", config.toURI().toString());
        assertTrue(host.run(Environment.class).endsWith("true false\n" + config + " true\n"));
    }
}
