package com.cydenex.FGroup.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cydenex.FGroup.YoYoApp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public enum FileType {
        IMG(".jpg");

        private final String suffix;

        FileType(String suffix) {
            this.suffix = suffix;
        }
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new empty file in the shared Pictures folder, for the camera to write into; null if it
     * can't be made.
     */
    public static File getTempFile(FileType type) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            return File.createTempFile(type.name() + "_" + System.currentTimeMillis(), type.suffix, dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file path behind a file:// or MediaStore content:// uri; null if there is none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static String getImageFilePath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    /**
     * Writes data to fileName in the app's private files folder, replacing what was there.
     */
    public static void saveDataToFile(byte[] data, String fileName) {
        try (FileOutputStream out = new FileOutputStream(new File(YoYoApp.getContext().getFilesDir(), fileName))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The UTF-8 text saved under fileName, or null if there is none.
     */
    public static String getFileData(String fileName) {
        File file = new File(YoYoApp.getContext().getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
