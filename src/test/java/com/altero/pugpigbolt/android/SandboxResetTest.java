/*
 * Checks a one-time reset of earlier app data, with each AppRunner construction standing for one
 * launch. With neither marker file present, a launch moves files in the files and cache
 * directories aside under a .PugpigBoltSandboxReset suffix and writes the .started marker, while
 * .dex files stay. The next launch deletes the moved copies in background work and writes .done.
 * Once .done exists, files written later survive further launches.
 */
package com.altero.pugpigbolt.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altero.pugpigbolt.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SandboxResetTest {
    @Test
    public void earlierDataIsMarkedThenDeletedOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One construction runs before the markers are deleted, so the following one is the first
        // launch to find data without markers.
        new AppRunner();
        // an install whose data predates the reset: no markers yet
        new File(app.getFilesDir(), "PugpigBoltSandboxReset.done").delete();
        new File(app.getFilesDir(), "PugpigBoltSandboxReset.started").delete();
        File old = write(new File(app.getFilesDir(), "old.json"));
        File cached = write(new File(app.getCacheDir(), "old-image.png"));
        File dex = write(new File(app.getFilesDir(), "code.dex"));

        new AppRunner();
        assertFalse(old.exists());
        assertFalse(cached.exists());
        assertTrue(new File(old.getPath() + ".PugpigBoltSandboxReset").exists());
        assertTrue(new File(app.getFilesDir(), "PugpigBoltSandboxReset.started").exists());
        assertTrue(dex.exists());

        AppRunner runner = new AppRunner();
        // Deleting the moved copies happens in background work, so the app runs until the .done
        // marker appears before anything is checked.
        runner.until(() -> new File(app.getFilesDir(), "PugpigBoltSandboxReset.done").exists());
        assertFalse(new File(old.getPath() + ".PugpigBoltSandboxReset").exists());
        assertFalse(new File(cached.getPath() + ".PugpigBoltSandboxReset").exists());

        File later = write(new File(app.getFilesDir(), "new.json"));
        new AppRunner();
        // With .done present, a launch leaves new files alone.
        assertTrue(later.exists());
    }

    private static File write(File file) throws Exception {
        return Files.write(file.toPath(), new byte[] {1}).toFile();
    }
}
