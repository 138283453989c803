/*
 * Streams a successful download into the file dir/name on the OkHttp thread and reports it through
 * onResponse on the main thread. A non-2xx status or any I/O error ends in onError instead. The id
 * argument handed to both callbacks is always 0.
 */
package com.valbelor.ylsdk.framework.http.callback;

import com.valbelor.okhttp3.Call;
import com.valbelor.okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把下载的内容写入 dir/name
 */
public abstract class FileCallback extends ResponseCallback {

    private final String dir;
    private final String name;

    public FileCallback(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    @Override
    protected Object parseResponse(Response response) throws Exception {
        // Throwing here sends a bad status down the same path as a network error, so it ends in
        // onError with this IOException.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        File folder = new File(dir);
        // The mkdirs result is ignored; if the folder still cannot be made, the FileOutputStream
        // below throws and the download is reported through onError.
        folder.mkdirs();
        File file = new File(folder, name);
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
        return file;
    }

    @Override
    protected void onResult(Object result) {
        onResponse((File) result, 0);
    }

    @Override
    protected void onFailed(Call call, Exception e) {
        onError(call, e, 0);
    }
}
