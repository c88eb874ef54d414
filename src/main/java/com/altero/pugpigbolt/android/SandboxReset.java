/*
 * Clears leftover files from the app's storage directories over two launches. On the first check
 * with no done marker, it renames every entry outside the keep list by appending a suffix and
 * writes a started marker. If nothing was renamed, it writes the done marker at once. A later
 * launch that finds the started marker starts a thread that deletes each suffixed entry in every
 * directory, writes the done marker and removes the started one. Both markers live in the files
 * directory.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SandboxReset {
    private static SandboxReset sharedInstance;

    private static final String FILES_DIR = "FilesDir";
    private static final String MARK_STARTED = "PugpigBoltSandboxReset.started";
    private static final String MARK_DONE = "PugpigBoltSandboxReset.done";
    private static final String MARK_TO_CLEAN = ".PugpigBoltSandboxReset";

    /**
     * Maps a label to a directory; FilesDir is put first because getFilesDirPath reads it. An
     * empty map means the check has not yet run on this instance.
     */
    private final Map<String, File> fileDirs = new HashMap<>();

    /**
     * @return the singleton instance
     */
    public static SandboxReset sharedInstance() {
        if (sharedInstance == null) sharedInstance = new SandboxReset();
        return sharedInstance;
    }

    public void onApplicationCreate(final Context context) {
        // Once FilesDir is stored, repeat calls on the same instance do nothing.
        if (fileDirs.size() == 0) {
            App.getLog().d("Checking sandbox");
            fileDirs.put(FILES_DIR, context.getFilesDir());

            if (!FileUtils.fileExistsAtPath(getFilesDirPath()+MARK_DONE)) {
                // The other directories are gathered only while work remains, so after completion
                // only FilesDir is present.
                initFileDirs(context);

                if (FileUtils.fileExistsAtPath(getFilesDirPath()+MARK_STARTED)) {
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            // Deletion runs on a new thread against the singleton, whose
                            // directories this call has just filled when it is invoked through
                            // sharedInstance().
                            sharedInstance.cleanUp();
                        }
                    }).start();
                } else {
                    // Renaming happens in this launch; deletion waits for a later launch, which
                    // will see the started marker.
                    if (markAllUnwantedFiles() > 0) markAsStarted();
                    else markAsDone();
                }
            }

            App.getLog().i("Sandbox Done");
        }
    }

    private void initFileDirs(Context context) {
        fileDirs.put("CacheDir", context.getCacheDir());
        fileDirs.put("ObbDir", context.getObbDir());
        fileDirs.put("ExternalFilesDir", context.getExternalFilesDir(null));
        fileDirs.put("ExternalCacheDir", context.getExternalCacheDir());
        fileDirs.put("CodeCacheDir", context.getCodeCacheDir());
        fileDirs.put("NoBackupFilesDir", context.getNoBackupFilesDir());
    }

    private int markAllUnwantedFiles() {
        int success = 0;
        File toRemove;
        App.getLog().i("Mark all files start");
        for (String key: fileDirs.keySet()) {
            File dir = fileDirs.get(key);
            // Null directories and listings that return null are skipped.
            if (dir == null) continue;
            File[] files = dir.listFiles();
            if (files == null) continue;

            // Only the top-level entries of each directory are renamed; a renamed folder carries
            // its contents with it.
            for (File file: files) {
                // Don't remove dex file
                // Don't remove Crashlytics files
                if (!file.getName().endsWith(".dex") &&
                        !(key.equals(FILES_DIR) && file.getName().equals("instant-run")) &&
                        !file.getName().equals("PugpigBolt.log") &&
                        !file.getName().equals(".Fabric") &&
                        !file.getName().equals("generatefid.lock") &&
                        !file.getName().equals(".com.google.firebase.crashlytics")) {
                    App.getLog().i("Mark clean = %s", file.getAbsolutePath());
                    // For example, files/cache.db becomes files/cache.db.PugpigBoltSandboxReset.
                    toRemove = new File(file.getAbsolutePath()+ MARK_TO_CLEAN);
                    // Only successful renames are counted; a total of zero leads straight to
                    // markAsDone.
                    success += file.renameTo(toRemove) ? 1 : 0;
                }
            }
        }
        App.getLog().i("Mark all files done = %s", success);
        return success;
    }

    private void removeDir(File dir) {
        if (dir == null) return;
        if (!dir.exists()) return;
        String [] files = dir.list();
        if (files == null) return;

        for (String file: files) {
            // Only entries renamed in the marking step are deleted; the marker files and the kept
            // files lack the suffix.
            if (!file.endsWith(MARK_TO_CLEAN)) continue;
            try {
                App.getLog().i("Clearing %s", dir.getName() + "/" + file.replace(MARK_TO_CLEAN, ""));
                FileUtils.removeItemAtPath(dir.getAbsolutePath()+"/"+file);
            } catch (Exception e) {
                App.getLog().i("Error %s", e.getMessage());
            }
        }
    }

    private void cleanUp() {
        App.getLog().i("Clean up start");
        for (File dir:fileDirs.values()) if (dir != null) removeDir(dir);
        markAsDone();
        App.getLog().i("Clean up done");
    }

    private void markAsStarted() {
        FileUtils.writeToFile(new byte[0], getFilesDirPath()+MARK_STARTED);
    }

    private void markAsDone() {
        // Done is written before started is removed, so a stop between the two still leaves done
        // present and the reset does not run again.
        FileUtils.writeToFile(new byte[0], getFilesDirPath()+MARK_DONE);
        FileUtils.removeItemAtPath(getFilesDirPath()+MARK_STARTED);
    }

    private String getFilesDirPath() {
        return fileDirs.get(FILES_DIR).getPath()+"/";
    }
}
