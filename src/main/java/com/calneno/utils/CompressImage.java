package com.calneno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picked image down and saves it as a JPEG in the cache dir off the main thread, then reports
 * the new path on the main thread.
 */
public class CompressImage {

    public interface OnCompressedResultListener {
        void compressedImagePath(String imagePath);
    }

    private static final int MAX_SIDE = 1280;

    private final Context context;
    private final OnCompressedResultListener listener;

    public CompressImage(Context context, OnCompressedResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void execute(final String path) {
        new Thread(() -> {
            final String result = compress(path);
            new Handler(Looper.getMainLooper()).post(() -> listener.compressedImagePath(result));
        }).start();
    }

    // Returns the compressed file's path, or the original path when the image can't be decoded or written.
    private String compress(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return path;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = MAX_SIDE / (float) longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            return path;
        }
        return out.getAbsolutePath();
    }
}
