package com.cydenex.FGroup.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageUtils {

    /**
     * Saves bitmap as a JPEG in the shared Pictures folder, makes it known to the gallery and
     * tells the user whether it worked. A null bitmap fails.
     */
    public static void saveImageToGallerys(Context context, Bitmap bitmap) {
        boolean saved = false;
        if (bitmap != null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (saved) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            }
        }
        Toast.makeText(context, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
    }
}
