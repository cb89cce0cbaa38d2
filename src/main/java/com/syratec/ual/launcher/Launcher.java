package com.syratec.ual.launcher;

import com.syratec.util.Logger;

/**
 * The launcher side of a started program. Nothing in this project waits for the started signal,
 * so it is only logged.
 */
public class Launcher {

    private static final Logger LOG = new Logger(Launcher.class);

    /**
     * Tells the launcher that the program has come up.
     */
    public static void started() {
        LOG.info("Application started");
    }

    private Launcher() {
    }
}
