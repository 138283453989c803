/*
 * A singleton that, once init installs it as the default handler for all threads, writes each
 * uncaught exception to a timestamped file and then hands the exception to the handler that was in
 * place before. init must run first, because logDir and context are null until then. With no
 * earlier handler, the exception is only written and nothing else happens here.
 */
package com.valbelor.ylsdk.crash;

import android.content.Context;
import android.os.Build;

import com.valbelor.ylsdk.util.CipherUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常时把堆栈写入日志目录，再交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private String logDir;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context, String logDir) {
        // The application context is kept, so an Activity passed in is not held by this singleton.
        this.context = context.getApplicationContext();
        this.logDir = logDir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this guard, a repeated init would store this handler as defaultHandler and
        // uncaughtException would call itself forever.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Second-level stamp, so two crashes in the same second write to the same file, and
        // FileWriter without append overwrites the first; Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        PrintWriter writer = null;
        try {
            File dir = new File(logDir);
            // The result is ignored; if the directory cannot be made, the FileWriter below throws
            // and the catch only prints the error.
            dir.mkdirs();
            writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            writer.println("time: " + time);
            writer.println("app_version: " + CipherUtil.getAppVersion(context));
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A failure to write the log never stops the delegation below.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        // Delegation comes last so the file is complete before the earlier handler runs, since
        // that handler may end the process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
