/*
 * Appends record lines to fnsdk_uc_record.txt in the app's files directory and mirrors each line
 * to LogUtil.i. init closes any open writer and reopens the file in append mode, record writes and
 * flushes one line, and release closes the file. All three methods synchronize on the class, so
 * background threads such as RoleHelper2's never interleave partial lines.
 */
package com.lanvelor.fnsdk.platform;

import android.content.Context;

import com.lanvelor.fnsdk.core.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 记录文件: 应用files目录下的 fnsdk_uc_record.txt, 从init到release期间每条记录追加一行
 */
public class Logger {

    public static final String FILE_NAME = "fnsdk_uc_record.txt";

    private static Writer sWriter;

    private Logger() {
    }

    public static synchronized void init(Context context) {
        release();
        try {
            sWriter = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true);
        } catch (IOException e) {
            LogUtil.e("open record file failed: " + e.getMessage());
        }
    }

    public static synchronized void record(String line) {
        LogUtil.i(line);
        // Before init, after release, or when opening the file failed, lines still reach LogUtil
        // but not the file.
        if (sWriter == null) {
            return;
        }
        try {
            sWriter.write(line + "\n");
            // Flushing after each line puts every record on disk right away, even if release never
            // runs.
            sWriter.flush();
        } catch (IOException e) {
            LogUtil.e("record failed: " + e.getMessage());
        }
    }

    public static synchronized void release() {
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException e) {
                LogUtil.e("close record file failed: " + e.getMessage());
            }
            // The writer is cleared even when close throws, so the next init starts with a fresh
            // one.
            sWriter = null;
        }
    }
}
