package com.syratec.jnlpinstaller.genericagent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts a program's main class in a child JVM on this host or on the Windows or macOS stand-in
 * host, with a home, APPDATA, USERPROFILE, windir, ProgramFiles and preferences root of its own,
 * and a fake javaws (and open) first on PATH that records its arguments.
 */
public class Host {
    public static final String WINDOWS = "Windows 10", MAC = "Mac OS X";

    public final File dir, home, appData, profile, windir, programFiles, bin;
    final Map<String, String> props = new LinkedHashMap<String, String>();
    public final Map<String, String> env = new LinkedHashMap<String, String>();
    private final String os;

    public Host(File dir, String os) throws IOException {
        this.dir = dir;
        this.os = os;
        home = mkdir("home");
        appData = mkdir("appdata");
        profile = mkdir("profile");
        windir = mkdir("windir");
        programFiles = mkdir("programfiles");
        bin = mkdir("bin");
        for (String tool : new String[]{"javaws", "open"}) {
            File script = new File(bin, tool);
            write(script, "#!/bin/sh\necho \"$@\" >> '" + new File(dir, tool + ".log") + "'\n");
            script.setExecutable(true);
        }
    }

    public Host with(String key, String value) {
        props.put(key, value);
        return this;
    }

    /** Runs main with the given arguments and returns what it printed. */
    public String run(Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Djava.awt.headless=true",
                "-Duser.home=" + home,
                "-Djava.util.prefs.userRoot=" + new File(dir, "prefs"),
                "-Djava.util.prefs.systemRoot=" + new File(dir, "sysprefs"),
                "-Djava.library.path=" + System.getProperty("native.dir")));
        if (os != null) {
            cmd.add("-Dos.name=" + os);
            cmd.add("-Djava.util.prefs.PreferencesFactory=java.util.prefs.FileSystemPreferencesFactory");
            if (os.equals(WINDOWS)) {
                cmd.add("-Djava.system.class.loader=standin.HostLoader");
            }
        }
        for (Map.Entry<String, String> prop : props.entrySet()) {
            cmd.add("-D" + prop.getKey() + "=" + prop.getValue());
        }
        cmd.add(main.getName());
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.log"));
        Map<String, String> environment = builder.environment();
        environment.put("PATH", bin + File.pathSeparator + environment.get("PATH"));
        environment.put("HOME", home.getPath());
        environment.put("APPDATA", appData.getPath());
        environment.put("USERPROFILE", profile.getPath());
        environment.put("windir", windir.getPath());
        environment.put("ProgramFiles", programFiles.getPath());
        environment.putAll(env);
        Process process = builder.start();
        if (!process.waitFor(90, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("timed out: " + cmd);
        }
        return read(new File(dir, "out.log"));
    }

    /** Runs RegistryTool with the given operations on this host's registry and preferences. */
    String[] registry(String... ops) throws Exception {
        String out = new Host(dir, null).run(RegistryTool.class, ops);
        return out.substring(out.indexOf(RegistryTool.START) + RegistryTool.START.length()).split("\n", -1);
    }

    /** What the fake tool was started with, waiting a while for a process started in the background. */
    String started(String tool) throws Exception {
        File log = new File(dir, tool + ".log");
        for (int i = 0; i < 100 && !log.exists(); i++) {
            Thread.sleep(100);
        }
        return log.exists() ? read(log).trim() : null;
    }

    /** A Windows path built by the code with backslashes: here a file name in its parent folder. */
    public static File win(File base, String rest) {
        return new File(base.getPath() + rest);
    }

    public File mkdir(String path) {
        File file = new File(dir, path);
        file.mkdirs();
        return file;
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
