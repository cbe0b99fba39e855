/*
 * Meant to run on a worker thread; writes every plain file of sourceDir as a top-level entry of
 * the zip, then posts the outcome through a Handler on the looper, so the callback runs on that
 * looper's thread.
 */
package app.io;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files of a folder into one file, then tells the callback on the given looper whether
 * it worked.
 */
public class ZipTask implements Runnable {

    /**
     * Told the zip file, or null when zipping failed.
     */
    public interface Callback {
        void onZipped(File zip);
    }

    public final String sourceDir;
    public final String zipPath;
    public final Looper looper;
    public final Callback callback;

    public ZipTask(String sourceDir, String zipPath, Looper looper, Callback callback) {
        this.sourceDir = sourceDir;
        this.zipPath = zipPath;
        this.looper = looper;
        this.callback = callback;
    }

    @Override
    public void run() {
        File zip = new File(zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // listFiles gives null when the folder is missing or unreadable; the zip then stays
            // empty and is still reported as made.
            File[] files = new File(sourceDir).listFiles();
            if (files != null) {
                byte[] buffer = new byte[8192];
                for (File file : files) {
                    // Subfolders are skipped, not walked, so only the top level is packed.
                    if (!file.isFile()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    out.closeEntry();
                }
            }
        } catch (IOException e) {
            // Any I/O failure removes the partial zip and reports null.
            zip.delete();
            zip = null;
        }
        // Copied into a final variable because the anonymous Runnable can only capture effectively
        // final locals, and zip is reassigned above.
        final File result = zip;
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onZipped(result);
            }
        });
    }
}
