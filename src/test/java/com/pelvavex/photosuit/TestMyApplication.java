package com.pelvavex.photosuit;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The application under Robolectric (which picks "Test" + the manifest's application class): every
 * test sees one mounted sd card, emptied before the test, because the app keeps its folders in
 * constants (AppConstants) while Robolectric would give each test a new card folder.
 */
public class TestMyApplication extends MyApplication {

    /**
     * The process id keeps parallel test JVMs off each other's card.
     */
    private static final Path CARD = Paths.get(System.getProperty("java.io.tmpdir"), "photosuit-card-" + ProcessHandle.current().pid());

    @Override
    public void onCreate() {
        // The card is emptied at each start because the folder outlives each test.
        deleteContents(CARD.toFile());
        ShadowEnvironment.setExternalStorageDirectory(CARD);
        ShadowEnvironment.setExternalStoragePublicDirectory(CARD);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }

    /**
     * Empties depth first and keeps the top folder; listFiles gives null for a file or a missing
     * folder, which ends the recursion.
     */
    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }
}
