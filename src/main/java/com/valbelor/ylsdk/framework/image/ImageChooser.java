/*
 * Copies a content URI chosen in the page into the app cache under image/ and reports the copy to
 * a FileCallback, synchronously on the calling thread. copyToCache names the file after the
 * current time plus the MIME type's extension. Any error deletes the partial file and yields null,
 * which handleImage reports as onFailed.
 */
package com.valbelor.ylsdk.framework.image;

import android.app.Activity;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把网页选中的图片复制到图片缓存目录，再交给网页上传。
 */
public class ImageChooser {

    public static String getImageCacheDir(Activity activity) {
        return activity.getCacheDir().getPath() + "/image/";
    }

    /**
     * A null uri (nothing picked) or a failed copy reports onFailed.
     */
    public static void handleImage(Activity activity, Uri uri, FileCallback callback) {
        File file = uri == null ? null : copyToCache(activity, uri);
        if (file == null) {
            callback.onFailed();
        } else {
            callback.onSuccess(file);
        }
    }

    private static File copyToCache(Activity activity, Uri uri) {
        File file = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            File dir = new File(getImageCacheDir(activity));
            dir.mkdirs();
            // An unknown or unmapped MIME type falls back to jpg: image/png gives 12345.png, and
            // an unknown type gives 12345.jpg.
            file = new File(dir, System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
            in = activity.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Closed here so a failing final write counts as a failure before the file is
            // returned; the second close in finally does nothing further.
            out.close();
            return file;
        } catch (Exception e) {
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // already closed or nothing left to release
        }
    }
}
