/*
 * Builds file uris for camera capture and crop output in the external cache folder, or the
 * internal one when external storage gives none. It also decodes and deletes those files. Passing
 * the same time value to buildUri and buildCropUri pairs a capture with its crop.
 */
package com.lorritix.autoapp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorritix.autoapp.App;

import java.io.File;
import java.io.InputStream;

/**
 * Camera capture and crop files, kept in the app's cache folder under timestamped names.
 */
public class CropHelper {

    public static Uri buildUri(long time) {
        return Uri.fromFile(new File(cacheDir(), "capture_" + time + ".jpg"));
    }

    public static Uri buildCropUri(long time) {
        return Uri.fromFile(new File(cacheDir(), "crop_" + time + ".jpg"));
    }

    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image to uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    /**
     * @return the image, or null when it cannot be read
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a stream that cannot be decoded, ends as
            // null.
            return null;
        }
    }

    public static boolean clearCachedCropFile(Uri uri) {
        return uri != null && clearCachedCropFile(new File(uri.getPath()));
    }

    public static boolean clearCachedCropFile(File file) {
        // Returns false when the file is null, does not exist, or cannot be deleted.
        return file != null && file.exists() && file.delete();
    }

    private static File cacheDir() {
        File dir = App.getInstance().getExternalCacheDir();
        // getExternalCacheDir gives null when external storage is unavailable, hence the internal
        // fallback.
        return dir != null ? dir : App.getInstance().getCacheDir();
    }
}
