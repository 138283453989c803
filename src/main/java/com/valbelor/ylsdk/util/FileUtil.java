/*
 * File helpers for text files under SdkConfig.EXTERNAL_DIR_PATH, plus a log path under external
 * storage, deletion and folder size. writeFile and readFile work on the same base path; readFile
 * returns "" for a missing or unreadable file, and writeFile only logs its errors.
 * deleteRecursively walks a tree depth-first and removes each entry through renameAndDelete, while
 * getFolderSize walks it to sum file lengths.
 */
package com.valbelor.ylsdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valbelor.ylsdk.api2.SdkConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * Only builds the path string, ending in a slash; nothing is created on disk.
     */
    public static String getLogDir() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/YiLe/";
        path = path + "log/";
        return path;
    }

    public static void writeFile(String content, String fileName) {

        File file = null;
        DataOutputStream stream = null;

        try {
            // The name is appended by plain concatenation, so EXTERNAL_DIR_PATH must end with a
            // separator or fileName must start with one. Parent folders are created, and any
            // existing file is overwritten.
            file = new File(SdkConfig.EXTERNAL_DIR_PATH + fileName);
            file.getParentFile().mkdirs();
            stream = new DataOutputStream(new FileOutputStream(file));
            // Bytes are written in the platform default charset, which is what readFile's
            // InputStreamReader decodes with.
            stream.write(content.getBytes());
        } catch (Exception e) {
            Log.e("file", "Exception:" + e.getMessage());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                Log.e("file", "Exception:" + e.getMessage());
            }

        }

    }

    public static String readFile(String fileName) {

        File file = new File(SdkConfig.EXTERNAL_DIR_PATH + fileName);
        if (file.exists()) {

            FileInputStream stream = null;
            StringBuilder builder = null;
            BufferedReader reader = null;

            String content;
            try {
                builder = new StringBuilder();
                stream = new FileInputStream(file);

                try {
                    reader = new BufferedReader(new InputStreamReader(stream));

                    String line;
                    while((line = reader.readLine()) != null) {
                        // Every line, the last one included, gets "\r\n", so "a\nb" reads back as
                        // "a\r\nb\r\n"; callers trim when they need the bare value.
                        builder.append(line).append("\r\n");
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }

                }
                content = builder.toString();
            } catch (Exception e) {
                Log.e("file", "Exception:" + e.getMessage());
                return "";
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    Log.e("file", "Exception:" + e.getMessage());
                }

            }
            return content;
        } else {
            return "";
        }
    }

    /**
     * The base dir here is the external storage root plus the package name, not EXTERNAL_DIR_PATH;
     * a missing file or any failure is ignored.
     */
    public static void deleteFile(Context context, String fileName) {
        try {
            String dirPath =
                Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
            File file = new File(dirPath, fileName);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Children are removed before their directory. The first child that fails stops the walk and
     * returns false, leaving later siblings and the directory itself in place.
     */
    public static boolean deleteRecursively(File file) {
        boolean result=false;
        LogUtil.error("","删除文件-->"+file.getAbsolutePath());

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null == files || files.length == 0) {
                result = renameAndDelete(file);
                return result;
            }
            for (File child:files) {
                boolean code=deleteRecursively(child);
                if(!code){
                    return result;
                }
            }
            result= renameAndDelete(file);
        } else {
            result = renameAndDelete(file);
        }
        return result;
    }

    private static boolean renameAndDelete(File files) {
        boolean result = false;
        if (files != null) {
            // The new name is the current time in milliseconds, in the same parent folder. The
            // result is true only when both the rename and the delete of the renamed entry
            // succeed.
            File to = new File(files.getParent() + File.separator + System.currentTimeMillis());
            boolean renamed = files.renameTo(to);
            boolean deleted = to.delete();
            if (renamed && deleted)
                result = true;
        }
        return result;
    }
    /**
     * Recursively sums the lengths of all files below a folder. For a regular file or an
     * unreadable folder, listFiles returns null; the exception is caught and that folder counts as
     * 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
