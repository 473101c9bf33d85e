package com.cydenex.FGroup.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydenex.FGroup.YoYoApp;

import java.util.HashMap;

public class BitmapUtil {

    /**
     * Longest side of a MINI_KIND thumbnail, as the platform's thumbnails have it.
     */
    private static final int MINI_SIZE = 512;

    public static void bitmapFromResource(int resId, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(), resId));
    }

    /**
     * A frame of the video at a local path or an http(s) URL (blocking; call it off the UI
     * thread for URLs). Returns null when the video can't be read.
     */
    public static Bitmap createVideoThumbnail(String path, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null && kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (max > MINI_SIZE) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MINI_SIZE / max,
                        bitmap.getHeight() * MINI_SIZE / max, true);
            }
        }
        return bitmap;
    }

    /**
     * Shows a video snapshot; a null bitmap clears the view.
     */
    public static void imageViewResize(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            resize(imageView, bitmap.getWidth(), bitmap.getHeight());
        }
        imageView.setImageBitmap(bitmap);
    }

    public static void videoPreviewResize(Drawable drawable, ImageView imageView) {
        resize(imageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageView.setImageDrawable(drawable);
    }

    /**
     * Fits the view to the picture's shape inside a square of 3/5 of the screen width: a wide
     * picture takes the full width, a tall one the full height.
     */
    private static void resize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null || width <= 0 || height <= 0) {
            return;
        }
        int side = YoYoApp.screenWidth() * 3 / 5;
        if (width >= height) {
            params.width = side;
            params.height = side * height / width;
        } else {
            params.width = side * width / height;
            params.height = side;
        }
        imageView.setLayoutParams(params);
    }
}
