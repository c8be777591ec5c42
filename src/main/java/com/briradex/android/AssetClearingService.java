/*
 * Checks whether a set of folders has grown past a size limit and, if so, deletes all of them. The
 * caller starts this IntentService with the folder paths in "assetPaths" and an optional "maxMB"
 * limit. onHandleIntent adds up the folder sizes with getFolderSize, which walks each tree
 * recursively. If the total is over the limit it removes each tree depth-first with
 * deleteDirectory. Exceptions are not thrown on; logError writes them to the log under the "GUM"
 * tag.
 */
package com.briradex.android;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.List;

public class AssetClearingService extends IntentService {

    public AssetClearingService() {
        super("AssetClearingService");
    }

    public AssetClearingService(String name) {
        super(name);
    }

    //размер папки файлов
    public static long getFolderSize(File dir) {
        if (dir == null) return 0;

        long dirSize = 0;

        try {
            if (!dir.isDirectory()) return 0;

            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) dirSize += file.length();
                else if (file.isDirectory()) dirSize += file.length() + getFolderSize(file);
            }
        } catch (Exception e) {
            logError("error", e);
        }
        return dirSize;
    }

    /**
     * Logs the message, the cause, the exception message and the stack trace, one frame per line,
     * as four separate error entries; e must not be null.
     */
    public static void logError(String errorMsg, Exception e) {
        StringBuilder stackTrace = new StringBuilder();
        for (StackTraceElement s : e.getStackTrace()) {
            stackTrace.append(s.toString()).append("\n");
        }

        Log.e("GUM", errorMsg);
        Log.e("GUM", "Exception cause: " + e.getCause());
        Log.e("GUM", "Exception message: " + e.getMessage());
        Log.e("GUM", "Exception Trace: " + stackTrace.toString());
    }

    public void deleteDirectory(File path) {
        try {
            if (path.exists()) {
                if (path.isDirectory()) {
                    File[] files = path.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            // Recursion empties each subdirectory before the delete() of the outer
                            // level reaches it.
                            deleteDirectory(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
                // File.delete only removes a directory once it is empty, so this runs after the
                // loop has cleared the children; a failed delete is ignored silently.
                path.delete();
            }
        } catch (Exception e) {
            logError("error", e);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            final long start = System.currentTimeMillis();

            List<String> assetPaths = intent.getStringArrayListExtra("assetPaths");
            // The limit is 500 when the extra is absent.
            final int maxMB = intent.getIntExtra("maxMB", 500);//1Gb ~ 1000Mb !!

            long assetsSize = 0;
            for (String path : assetPaths) {
                assetsSize += getFolderSize(new File(path));
            }

            // Integer division truncates to whole megabytes, so with maxMB 500 deletion starts
            // only at 501 MB, that is 501 × 1,048,576 = 525,336,576 bytes or more.
            if ((assetsSize / 1024 / 1024) > maxMB) {
                // Every listed path is deleted, not just enough of them to get under the limit.
                for (String path : assetPaths) {
                    File file = new File(path);

                    try {
                        if (file.exists()) {
                            deleteDirectory(file);
                        }
                    } catch (Exception e) {
                        logError("error", e);
                    }
                }
            }

            final long end = System.currentTimeMillis();
        } catch (Exception e) {
            logError("error", e);
        }
    }
}
