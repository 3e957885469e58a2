/*
 * A worker thread first streams the archive from the URL to the given local path, then unpacks
 * every entry of that file into the worlds folder. Both steps must finish for success; any
 * exception in either is logged and reported as onFailure. Every dialog update and the final
 * listener call are posted through one main-looper Handler, so the worker never touches views
 * itself. The downloaded file stays at path after installing.
 */
package maps.minecraft.forminecraftpe.network;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import minecraft.mod.ironman.R;

/**
 * Downloads a map archive off the main thread, showing the percent in the given dialog, and
 * unpacks it into the game's worlds folder on external storage. The listener hears the outcome on
 * the main thread, after the dialog is dismissed.
 */
public class MapDownloader {
    /**
     * Relative to the external storage root.
     */
    public static final String WORLDS_FOLDER = "games/com.mojang/minecraftWorlds";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void downloadMap(final String url, final ProgressDialog progress, final LoadingListener listener, final String path) {
        progress.setTitle(R.string.progress_dialog_map_download_title);
        progress.setProgress(0);
        // The dialog is reset and shown on the caller's thread before the worker starts, so
        // downloadMap must be called on the main thread.
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false unless both steps return, so a partial download or a broken archive
                // is reported as a failure.
                boolean installed = false;
                try {
                    download(url, path, progress);
                    unzip(path, new File(Environment.getExternalStorageDirectory(), WORLDS_FOLDER));
                    installed = true;
                } catch (Exception e) {
                    Log.e("MapDownloader", "Cannot install the map from " + url, e);
                }
                // Copied into a final local because the posted Runnable can only capture
                // effectively final variables.
                final boolean success = installed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (success) listener.loadingFinished();
                        else listener.onFailure();
                    }
                });
            }
        }).start();
    }

    private void download(String url, String path, final ProgressDialog progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails before a single byte is written; HttpURLConnection
            // follows same-protocol redirects on its own.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            // getContentLength returns -1 when the server sends no length, and then the percent
            // stays 0 for the whole download.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int shown = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    // Computed in long so total * 100 cannot overflow; if 20000 bytes arrive as
                    // reads of 8192, 8192 and 3616, the percents are 40, 81 and 100.
                    final int percent = length > 0 ? (int) (total * 100 / length) : 0;
                    // Only a changed percent is posted, so a large file sends at most about a
                    // hundred messages, not one per buffer.
                    if (percent != shown) {
                        shown = percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setProgress(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            // Runs even when the status check throws.
            connection.disconnect();
        }
    }

    private void unzip(String path, File folder) throws IOException {
        try (ZipFile zip = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The entry name is used as given, so folders inside the archive become folders
                // under the worlds folder, for example Test World/level.dat.
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    // A directory entry only creates the folder; the files inside it come as their
                    // own entries.
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for each file as well, because an archive need not list
                // its directories first, or at all.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
            }
        }
    }
}
