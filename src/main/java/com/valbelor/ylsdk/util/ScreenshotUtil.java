/*
 * Captures what a view draws into a bitmap once its next layout pass completes, encodes it as JPEG
 * into a timestamp-named file under SdkConfig.EXTERNAL_DIR_PATH, then adds the file to the media
 * store and broadcasts a media scan. captureView defers the work to a one-shot global layout
 * listener so the view's size is known when the bitmap is created. saveBitmap returns the written
 * path or an empty string, and captureView turns that into a boolean for the callback.
 * compressToFile does the encoding and can step the quality down to meet a size limit. Once
 * saveBitmap starts writing, it recycles the bitmap it was given, so callers must not use that
 * bitmap afterwards.
 */
package com.valbelor.ylsdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.valbelor.ylsdk.android.dialog.ScreenshotDialog.ImageSaveCallback;
import com.valbelor.ylsdk.api2.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截图工具类
 */

public class ScreenshotUtil {

    private static final String IMAGE_NAME_FORMAT = "Image%s.jpg";
    private static final String PATH_FORMAT = "%s%s";

    /**
     * 保存截屏图片
     */
    public static void captureView(final Context context, final View view, final ImageSaveCallback callback) {

        // With a null view no listener is registered and the callback is never called.
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the capture runs only once; below API
                    // 16 the older removeGlobalOnLayoutListener name is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 view needs about 8.3 MB; a
                    // zero width or height makes createBitmap throw.
                    Bitmap localBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas localCanvas = new Canvas(localBitmap);

                    // Sets the view's bounds to start at 0,0 with the same size before drawing it
                    // onto the bitmap's canvas.
                    view.layout(0, 0, view.getWidth(), view.getHeight());
                    view.draw(localCanvas);

                    // Zero turns off the size limit in compressToFile, so the screenshot is
                    // written at JPEG quality 100.
                    int maxSizeKB = 0;
                    String path = ScreenshotUtil.saveBitmap(context, localBitmap, maxSizeKB);

                    if (callback != null) {
                        // An empty path is saveBitmap's failure signal, and it also covers
                        // external storage not being mounted.
                        if (TextUtils.isEmpty(path)) {
                            callback.onResult(false);
                        } else {
                            callback.onResult(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * 把位图保存到文件
     *
     * @param maxSizeKB 最大文件大小（KB），0 表示不压缩
     * @return 保存的文件路径，失败时为空字符串
     */
    public static String saveBitmap(Context context, Bitmap bitmap, int maxSizeKB) {
        // Stays empty when the bitmap is null or storage is not mounted, and the caller treats
        // that as failure.
        String fullPath = "";
        if (bitmap == null) {
            return fullPath;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            long currentTimeMillis = System.currentTimeMillis();
            // Names have one-second resolution, so two saves in the same second share a name and
            // the later write replaces the earlier file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String fileName = dateFormat.format(new Date(currentTimeMillis));
            String newFileName = String.format(IMAGE_NAME_FORMAT, fileName);
            // PATH_FORMAT joins the two strings with no separator, so the directory path has to
            // end with one for the file to land inside it.
            fullPath = String.format(PATH_FORMAT, SdkConfig.EXTERNAL_DIR_PATH, newFileName);
            File file = new File(fullPath);

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The finally block recycles the bitmap whether or not compression succeeds; on
            // failure "" is returned before any gallery insert.
            try {
                compressToFile(bitmap, fullPath, maxSizeKB);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                bitmap.recycle();
            }

            // 把文件插入到系统图库
            try {
                // The file path is also passed as the image title; if the insert fails, this is
                // only logged and the path is still returned.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fullPath, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath())));
            context.sendBroadcast(intent);

        }
        return fullPath;
    }

    /**
     * 压缩图片并保存
     *
     * @param maxSizeKB 最大文件大小（KB），0 表示不压缩
     */
    private static void compressToFile(Bitmap originalBitmap, String fullPath, final int maxSizeKB) throws IOException {
        // Encodes into memory first so the size can be checked before anything is written to disk.
        ByteArrayOutputStream originalByteOutputStream = new ByteArrayOutputStream();
        int quality = 100;
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, originalByteOutputStream);

        if (maxSizeKB != 0) {
            // Example: maxSizeKB 200 and 450 KB at quality 100 leads to a retry at 90, then 80,
            // and so on, until the size fits; integer division counts 200.9 KB as 200.
            while (originalByteOutputStream.toByteArray().length / 1024 > maxSizeKB) {
                originalByteOutputStream.reset();
                quality -= 10;
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, originalByteOutputStream);
            }
        }

        // try-with-resources closes the stream, and opening it replaces any existing content of
        // the file.
        try (FileOutputStream resultFileOutputStream = new FileOutputStream(fullPath)) {
            resultFileOutputStream.write(originalByteOutputStream.toByteArray());
            resultFileOutputStream.flush();
        }
    }
}
