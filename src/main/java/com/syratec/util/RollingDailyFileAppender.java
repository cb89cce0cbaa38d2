/*
 * A log4j daily-rolling appender that also limits how many log files it keeps. The constructor
 * sets the layout and a one-file-per-day date pattern, opens the file for appending without
 * buffering, then activates the options. Each setFile call, including the constructor's, opens the
 * file first and then prunes the files beside it.
 */
package com.syratec.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;

public class RollingDailyFileAppender extends DailyRollingFileAppender{

    private final int maxInstances;
    
    // Orders files newest first by last-modified time.
    private static final Comparator<File> DATE_FILE_COMPARATOR = new Comparator<File>() {

        @Override
        public int compare(File o1, File o2) {
            // Comparing o2 to o1 reverses the order, so the larger timestamps come first.
            return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
        }
    };
    
    public RollingDailyFileAppender(Layout layout, String filename, int maxInstances) throws IOException {
        this.maxInstances = maxInstances;
        setLayout(layout);
        setDatePattern("'.'yyyy-MM-dd");
        setFile(filename, true, false, bufferSize);
        activateOptions();
        
    }

    @Override
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize)
            throws IOException {
        super.setFile(fileName, append, bufferedIO, bufferSize);
        // Pruning runs after the file is opened, so the current log matches its own name prefix
        // and counts toward maxInstances.
        removeOldLogs(fileName);
    }

    // Keeps only the newest maxInstances files whose names start with the log file's name.
    private void removeOldLogs(String fileName) {
        File file = new File(fileName);
        final String fileNameTemplate = file.getName();
    

        String parentName = file.getParent();
        // A bare file name has no parent, so nothing is pruned.
        if (parentName != null) {
            File parentDir = new File(parentName);
            
            File[] listFiles = parentDir.listFiles(new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(fileNameTemplate);
                }
            });

            if (listFiles.length > maxInstances) {
                Arrays.sort(listFiles, DATE_FILE_COMPARATOR);
                // With maxInstances 3 and five matches sorted newest first, indexes 3 and 4 are
                // deleted.
                for (int i= maxInstances; i < listFiles.length; i++) {
                    try {
                        listFiles[i].delete();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                
            }
        }
    }
}
