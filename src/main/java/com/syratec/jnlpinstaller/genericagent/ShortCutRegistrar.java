/*
 * Creates Windows shortcuts described by numbered system properties, and removes them again.
 * register and unregister do nothing on other platforms. On Windows they build a LinkInfo for
 * index 1, 2, 3 and so on, and stop at the first index where neither the name nor the path
 * property is set. LinkInfo reads and defaults the properties for one index and expands {VAR}
 * placeholders. It then writes the .lnk file through JShellLink, or deletes it and removes the
 * program folder if that folder is left empty.
 */
package com.syratec.jnlpinstaller.genericagent;

import com.syratec.integrations.client.common.IntInstallUtils;
import com.syratec.integrations.client.common.OSDetector;
import com.syratec.integrations.client.common.PathUtils;
import com.syratec.util.Logger;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jimmc.jshortcut.JShellLink;

/**
 * Creates shortcuts listed in the 
 * "five9.create.link.name&lt;N&gt;"
 * "five9.create.link.path&lt;N&gt;"
 * "five9.create.link.folder&lt;N&gt;"
 * "five9.create.link.description&lt;N&gt;"
 * "five9.create.link.arguments&lt;N&gt;"
 * "five9.create.link.icon.location&lt;N&gt;"
 * "five9.create.link.icon.index&lt;N&gt;"
 * "five9.create.link.workdir&lt;N&gt;"
 * properties.
 */
public class ShortCutRegistrar implements Registrar {
	
    /**
     * Per-class logger, shared by the outer class and by LinkInfo's placeholder expansion and
     * save/remove steps.
     */
    private static final Logger LOG = new Logger(ShortCutRegistrar.class);
    
	@Override
	public void register() throws Exception {
        LOG.entering("register()");
        // The scan stops at the first index that has neither name nor path, so a gap ends it. With
        // links 1, 2 and 4 defined, only 1 and 2 are created.
        if(OSDetector.isWindows()) {
            int idx = 1;
            while(true) {
                LinkInfo info = new LinkInfo(idx);
                // If only one of name or path is set, isLast is false and saveShortcut throws
                // LinkInfoException. That ends register with an exception and creates no links
                // after that index.
                if(info.isLast()) {
                    break;
                } else {
                    info.saveShortcut();
                    idx++;
                }

            }
        }
	}

    /**
     * Checked exception used by saveShortcut and removeShortcut when a required property is
     * absent. It propagates out of register and unregister.
     */
    private class LinkInfoException extends Exception{
        private static final long serialVersionUID = 1L;

		public LinkInfoException(String msg) {
            super(msg);
        }
        public LinkInfoException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * Holds the shortcut settings for one property index. When name and path are both set, every
     * other field is either filled from its property or defaulted, and placeholders are expanded.
     * Otherwise only name and path are assigned.
     */
    private class LinkInfo {
        /**
         * Property keys are the base, then one suffix, then the index. For example, base +
         * LINK_NAME + 3 reads the ".name3" property.
         */
        private static final String FIVE9_LINK_BASE_PROPERTY = "five9.create.link";
        private static final String LINK_NAME        = ".name";
        private static final String LINK_PATH        = ".path";
        private static final String LINK_FOLDER      = ".folder";
        private static final String LINK_DESCR       = ".description";
        private static final String LINK_ARGS        = ".arguments";
        private static final String LINK_ICON_LOC    = ".icon.location";
        private static final String LINK_ICON_IDX    = ".icon.index";
        private static final String LINK_WORKDIR     = ".workdir";

        /**
         * name and path together decide whether this index counts as defined (see isLast).
         */
        private final String name;
        private String path;
        private String folder;
        private String description;
        private String arguments;
        private String iconLocation;
        private int iconIndex;
        private String workingDirectory;

        public LinkInfo(int idx) {
            name = System.getProperty(FIVE9_LINK_BASE_PROPERTY + LINK_NAME     + idx);
            path = System.getProperty(FIVE9_LINK_BASE_PROPERTY + LINK_PATH     + idx);
            // Optional properties are read only for a defined index. For an undefined one they
            // stay null and iconIndex stays 0.
            if(name != null && path != null) {
                folder = System.getProperty(FIVE9_LINK_BASE_PROPERTY + LINK_FOLDER   + idx);
                description = System.getProperty(FIVE9_LINK_BASE_PROPERTY + LINK_DESCR    + idx);
                arguments = System.getProperty(FIVE9_LINK_BASE_PROPERTY + LINK_ARGS     + idx);
                iconLocation = System.getProperty(FIVE9_LINK_BASE_PROPERTY + LINK_ICON_LOC + idx);
                String iconIndexStr = System.getProperty(FIVE9_LINK_BASE_PROPERTY + LINK_ICON_IDX + idx);
                workingDirectory = System.getProperty(FIVE9_LINK_BASE_PROPERTY + LINK_WORKDIR  + idx);
                if(folder == null) {
                    // With no folder property, the shortcut goes into the same program folder that
                    // saveShortcut creates.
                    folder = IntInstallUtils.getProgramFolder();
                }
                if(description == null) {
                    description = "";
                }
                if(arguments == null) {
                    arguments = "";
                }
                if(iconLocation == null) {
                    iconLocation = "";
                }
                if(iconIndexStr == null) {
                    // A missing icon index means index 0. A non-numeric value makes
                    // Integer.parseInt throw NumberFormatException out of this constructor and out
                    // of register or unregister.
                    iconIndexStr = "0";
                }
                if(workingDirectory == null) {
                    workingDirectory = "";
                }
                // Placeholders are expanded in path, folder, arguments, working directory and icon
                // location, but not in the name or description.
                path = subsEnvVariables(path);
                folder = subsEnvVariables(folder);
                arguments = subsEnvVariables(arguments);
                workingDirectory = subsEnvVariables(workingDirectory);
                iconLocation = subsEnvVariables(iconLocation);
                iconIndex = Integer.parseInt(iconIndexStr);
            } 
        }

        /**
         * Copies the text between matches and replaces each brace group with processVariable's
         * result. The pattern is non-greedy, so "{CMD} /C {TEMP}" becomes the cmd.exe path, " /C
         * ", and then the TEMP variable's value. A "{" with no closing brace is kept as literal
         * text.
         */
        private String subsEnvVariables(String value) {
            if (value == null) {
                return "";
            }
            StringBuilder resultString = new StringBuilder();
            Pattern pattern = Pattern.compile("\\{.*?\\}");
            Matcher matcher = pattern.matcher(value);
            int startIndex  = 0;
            while (matcher.find()) {
                // Appends the literal text between the previous match end and this match start.
                // startIndex then moves past the braces so they are not copied.
                resultString.append(value.substring(startIndex, matcher.start()));
                startIndex = matcher.end();
                // An unset environment variable comes back as an empty string.
                resultString.append( processVariable( matcher.group() ) );
            }
            // Appends whatever follows the last match, or the whole input if nothing matched.
            resultString.append(value.substring(startIndex));
            return resultString.toString();
        }

        /**
         * Receives the group with its braces. "{}" has length 2 and expands to "". Names are
         * matched case-insensitively: JAVA_WS becomes "javaws", CMD becomes the system directory's
         * cmd.exe, and any other name is looked up with System.getenv.
         */
        private String processVariable(String variablePattern) {
            if (variablePattern != null && variablePattern.length() > 2) {
                String variableName = variablePattern.substring(1, variablePattern.length() - 1);
                String variableValue;
                if ("JAVA_WS".equalsIgnoreCase(variableName)) {
                    variableValue = "javaws";
                } else if ("CMD".equalsIgnoreCase(variableName)) {
                    File cmd = new File(PathUtils.getWindowsSystemDir() + File.separator + "cmd.exe");
                    // If cmd.exe is not found at the expected path, this falls back to plain "cmd"
                    // and leaves lookup to the system path.
                    if ( cmd.exists() ) {
                        variableValue = cmd.getAbsolutePath();
                    } else {
                        LOG.warn("Path to cmd.exe is not exist: " + cmd.getAbsolutePath());
                        variableValue = "cmd";
                    }
                } else {
                    variableValue = System.getenv(variableName);
                    if (variableValue == null) {
                        variableValue = "";
                    }
                }
                LOG.trace("processVariable(" + variablePattern  + ") = '" + variableValue + "'");
                return variableValue;
            } else {
                return "";
            }
        }

        /**
         * True only when both name and path are null. The register and unregister loops use it as
         * their stop condition.
         */
        public boolean isLast() {
            return
                    name == null &&
                    path == null;
        }

        public void saveShortcut() throws LinkInfoException {
            LOG.debug("saveShortcut(" + toString() + ")");

            // The program folder is created with mkdir, not mkdirs, so its parent must already
            // exist.
            if(path != null && name != null) {
                String five9Dir = IntInstallUtils.getProgramFolder();
                File dir = new File(five9Dir);
                if(!dir.exists()) {
                    dir.mkdir();
                }
                File f = new File(dir, name + ".lnk");
                if(f.exists()) {
                    LOG.warn("Link \"" + name + "\" already exists, skip creation.");
                }
                // Any exception from JShellLink is logged and swallowed here, so one failed link
                // does not stop the later indexes.
                try {
                    JShellLink shortCut = new JShellLink();
                    shortCut.setPath(path);
                    shortCut.setName(name);
                    shortCut.setFolder(folder);
                    shortCut.setDescription(description);
                    shortCut.setArguments(arguments);
                    shortCut.setIconLocation(iconLocation);
                    shortCut.setIconIndex(iconIndex);
                    shortCut.setWorkingDirectory(workingDirectory);
                    shortCut.save();
                } catch (Exception e) {
                    LOG.error("ShortCut Exception caught: " + e.getMessage(), e);
                }
            } else {
                throw new LinkInfoException("Path or name isn't specified!");
            }
        }

        /**
         * Needs only the name. It deletes "<folder>\<name>.lnk" and then removes the program
         * folder only if it is a directory with no entries left.
         */
        public void removeShortcut() throws LinkInfoException {
            LOG.debug("removeShortcut(" + toString() + ")");
            if(name == null) {
                throw new LinkInfoException("Name isn't specified!");
            }
            String shortcutPath = folder + "\\" + name + ".lnk";
            File f = new File(shortcutPath);
            if(f.exists()) {
                f.delete();
            }
            String five9Dir = IntInstallUtils.getProgramFolder();
            // This local File shadows the folder field for the rest of the method. The link path
            // has already been built from the field above.
            File folder = new File(five9Dir);
            if(folder.isDirectory() &&
                folder.exists() &&
                    folder.list().length == 0) {
                folder.delete();
            }
        }

        @Override
        public String toString() {
            // Gives a one-line dump of all fields, used by the debug logging in saveShortcut and
            // removeShortcut.
            StringBuilder sb = new StringBuilder("{");
            sb.append("name=" + name + ", ");
            sb.append("path=" + path + ", ");
            sb.append("folder=" + folder + ", ");
            sb.append("description=" + description + ", ");
            sb.append("arguments=" + arguments + ", ");
            sb.append("icon.location=" + iconLocation + ", ");
            sb.append("icon.index=" + iconIndex + ", ");
            sb.append("workdir=" + workingDirectory);
            sb.append("}");
            return sb.toString();
        }
    }

	@Override
	public void unregister() throws Exception {
        LOG.entering("unregister()");
        // Same index scan as register. A removeShortcut exception (name missing) stops the loop
        // and propagates.
        if(OSDetector.isWindows()) {
            int idx = 1;
            while(true) {
                LinkInfo info = new LinkInfo(idx);
                if(info.isLast()) {
                    break;
                } else {
                    info.removeShortcut();
                    idx++;
                }
            }
        }
	}

	/**
	 * Label used in the installer's "Processing:" debug log.
	 */
	@Override
	public String getName() {
		return "Shortcut Installer";
	}

}
