/*
 * Tests InstallerUtils directly: zip expansion and its refusal of entries that would land outside
 * the target, jar downloads, directory deletion, the string helpers and dialog logging when no
 * display is present. The last test runs WebAgentJNLPInstaller in a child JVM through Host to
 * check how log4j.properties is generated from a template and when an existing file is kept.
 */
package com.syratec.jnlpinstaller.genericagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry's content is its own name, so assertions can match a file's text to its path. A
     * name ending in "/" becomes a directory entry.
     */
    private File zip(String... entries) throws IOException {
        File file = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(entry.getBytes(StandardCharsets.UTF_8));
        }
        out.close();
        return file;
    }

    @Test
    public void expandZipWritesEntriesAndRefusesOnesOutsideTheTarget() throws Exception {
        File target = new File(tmp.getRoot(), "target");
        File archive = zip("dir/", "dir/sub/a.txt", "b.txt");
        // The true flag is expected to delete the archive after a successful expansion, which the
        // check below confirms.
        InstallerUtils.expandZip(archive.getPath(), target.getPath(), true);
        assertEquals("dir/sub/a.txt", Host.read(new File(target, "dir/sub/a.txt")));
        assertEquals("b.txt", Host.read(new File(target, "b.txt")));
        assertFalse(archive.exists());

        // "../evil.txt" resolves above the target folder. expandZip must throw with this exact
        // message, write nothing, and leave the archive in place because the expansion failed.
        archive = zip("../evil.txt");
        try {
            InstallerUtils.expandZip(archive.getPath(), target.getPath(), true);
            throw new AssertionError("an entry outside the target was written");
        } catch (IOException expected) {
            assertEquals("Zip entry '../evil.txt' is outside of the target directory", expected.getMessage());
        }
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertTrue(archive.exists());
    }

    @Test
    public void installJarDownloadsIntoTheFolder() throws Exception {
        File source = tmp.newFile("package.jar");
        Host.write(source, "jar");
        File lib = new File(tmp.getRoot(), "lib/deeper");
        // The target folder lib/deeper does not exist yet, so installJar must create it. A missing
        // source or a URL without a scheme is expected to return false rather than throw.
        assertTrue(InstallerUtils.installJar("copy.jar", lib.getPath(), source.toURI().toString()));
        assertEquals("jar", Host.read(new File(lib, "copy.jar")));
        assertFalse(InstallerUtils.installJar("missing.jar", lib.getPath(), new File(tmp.getRoot(), "missing.jar").toURI().toString()));
        assertFalse(InstallerUtils.installJar("bad.jar", lib.getPath(), "no scheme"));

        // deleteDirectory is expected to remove the folder with its contents and return true, and
        // to return false for null.
        assertTrue(InstallerUtils.deleteDirectory(new File(tmp.getRoot(), "lib")));
        assertFalse(new File(tmp.getRoot(), "lib").exists());
        assertFalse(InstallerUtils.deleteDirectory(null));
    }

    @Test
    public void pathsAndJoining() {
        // join of null gives "". constructPath puts a "/" after every part, so two parts give
        // "a/b/" and none gives "".
        assertEquals("a, b", InstallerUtils.join(new Object[]{"a", "b"}, ", "));
        assertEquals("", InstallerUtils.join(null, ", "));
        assertEquals("a/b/", InstallerUtils.constructPath("a", "b"));
        assertEquals("", InstallerUtils.constructPath());
        assertEquals("Software\\Google\\Chrome\\Extensions\\abc", InstallerUtils.getChromeExtensionRegistryPath("abc"));
    }

    @Test
    public void dialogsAreLoggedWhenHeadless() {
        // The InstallerUtils logger is captured at INFO. The test expects the error box text to be
        // logged first. It then expects retrySkipMessageBox, which fails to show a dialog here, to
        // log an ERROR and return false.
        StringWriter out = new StringWriter();
        Logger logger = Logger.getLogger(InstallerUtils.class.getName());
        logger.setLevel(Level.INFO);
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        try {
            InstallerUtils.showErrorMessageBox("Something failed", "Installer");
            assertFalse(InstallerUtils.retrySkipMessageBox("Installer", "Retry?"));
        } finally {
            logger.removeAllAppenders();
            logger.setLevel(null);
        }
        assertTrue(out.toString(), out.toString().startsWith("INFO Error message shown: Something failed\nERROR Exception caught during messageBox\n"));
    }

    @Test
    public void log4jPropertiesAreWrittenFromTheTemplateAndAUsersFileIsKept() throws Exception {
        // The provider hosts value has spaces and two names. The expected log path uses only the
        // first name, trimmed.
        Host host = new Host(tmp.getRoot(), null).with("five9.provider.hosts", " app.example.com ,other.example.com");
        File properties = new File(host.home, "Five9/Integrations/log4j.properties");
        host.run(WebAgentJNLPInstaller.class);
        String text = Host.read(properties);
        assertTrue(text, text.contains("\nlog4j.appender.R.File=" + host.home + "/Five9/Logs/app.example.com/webagent_install.log\n"));
        assertTrue(text, text.contains("log4j.rootLogger=DEBUG, R, stdout\n"));

        // A file the user has written with their own rootLogger line is expected to survive the
        // next run unchanged.
        Host.write(properties, "log4j.rootLogger=INFO, stdout\nlog4j.appender.stdout=org.apache.log4j.ConsoleAppender\n"
                + "log4j.appender.stdout.layout=org.apache.log4j.PatternLayout\n");
        host.run(WebAgentJNLPInstaller.class);
        assertTrue(Host.read(properties).startsWith("log4j.rootLogger=INFO, stdout\n"));

        // A file holding only a layout pattern is expected to be rewritten from the template. With
        // the provider hosts property removed from props, the log folder falls back to
        // unknown-host.example.
        Host.write(properties, "log4j.appender.stdout.layout.ConversionPattern=%5p [%t] %c - %m%n\n");
        host.props.remove("five9.provider.hosts");
        host.run(WebAgentJNLPInstaller.class);
        assertTrue(Host.read(properties).contains("/Five9/Logs/unknown-host.example/webagent_install.log\n"));
    }
}
