/*
 * Loads one message bundle, keyed by this class's fully qualified name, and exposes each text as a
 * public static string looked up by the key of the same name.
 */
package com.syratec.jnlpinstaller.genericagent;

/** Localized texts shown by the installer.
 */
public class Messages {

    /**
     * Static initializers run in declaration order, so this must stay above the fields that read
     * it.
     */
    private static final com.syratec.i18n.Messages MESSAGES = com.syratec.i18n.Messages.getMessages(Messages.class.getName());
    public static String AFTER_INSTALL_QUESTION = MESSAGES.getString("AFTER_INSTALL_QUESTION");
    public static String FATAL_ERROR = MESSAGES.getString("FATAL_ERROR");
    public static String FIREFOX_EXTENSION_ERROR = MESSAGES.getString("FIREFOX_EXTENSION_ERROR");
    public static String INSTALLATION_FINISHED = MESSAGES.getString("INSTALLATION_FINISHED");
    public static String INSTALLATION_FINISHED_DETAILS = MESSAGES.getString("INSTALLATION_FINISHED_DETAILS");
    public static String INSTALLER_DIALOG_TITLE = MESSAGES.getString("INSTALLER_DIALOG_TITLE");
    public static String JRE_CANNOT_BE_FOUND = MESSAGES.getString("JRE_CANNOT_BE_FOUND");
}
