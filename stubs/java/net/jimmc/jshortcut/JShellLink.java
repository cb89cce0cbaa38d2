/*
 * Stand-in for JShortcut's JShellLink (a Windows shell link writer over a native library, not
 * served by Maven Central). save() writes a small text file holding what the link points at, so
 * the result can be read back. The folder and name are joined with a backslash, as the Windows
 * shell joins them and as the callers build the paths they delete. See README "Stand-ins".
 */
package net.jimmc.jshortcut;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class JShellLink {
    private String path = "";
    private String name = "";
    private String folder = "";
    private String description = "";
    private String arguments = "";
    private String iconLocation = "";
    private int iconIndex;
    private String workingDirectory = "";

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public void setIconLocation(String iconLocation) {
        this.iconLocation = iconLocation;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void save() throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(folder + "\\" + name + ".lnk"), StandardCharsets.UTF_8);
        try {
            writer.write("path=" + path + "\n");
            writer.write("arguments=" + arguments + "\n");
            writer.write("workdir=" + workingDirectory + "\n");
            writer.write("description=" + description + "\n");
            writer.write("icon=" + iconLocation + "," + iconIndex + "\n");
        } finally {
            writer.close();
        }
    }
}
