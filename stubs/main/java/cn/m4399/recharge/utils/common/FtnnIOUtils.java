package cn.m4399.recharge.utils.common;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the recharge SDK's file helpers (not served by any registry).
 */
public class FtnnIOUtils {
    public static File getExternalFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * The file's text, or an empty text when it can't be read.
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeFile(File file, String content) {
        try {
            Files.write(file.toPath(), String.valueOf(content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            FtnnLog.e("FtnnIOUtils", "Failed to write " + file + ": " + e.getMessage());
        }
    }
}
