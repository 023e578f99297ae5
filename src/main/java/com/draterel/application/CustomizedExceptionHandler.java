package com.draterel.application;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a file in the named folder (under the
 * external storage directory), then hands the exception on to the handler that was installed
 * before, which ends the process as usual.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final String folderName;

    public CustomizedExceptionHandler(String folderName) {
        this.folderName = folderName;
        // The handler in place at construction is the one passed on to, so the object must be
        // created before it is installed as the default.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), folderName);
            if (folder.isDirectory() || folder.mkdirs()) {
                // A millisecond time stamp gives each crash its own file.
                File file = new File(folder, "stacktrace-" + System.currentTimeMillis() + ".txt");
                try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
                    throwable.printStackTrace(writer);
                }
            }
        } catch (Exception ignored) {
            // The trace is kept only when the folder is writable; the crash goes on regardless.
        }
        // Without an earlier handler the exception goes no further than the file.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
