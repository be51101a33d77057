/*
 * Static helpers for files, sharing no state. One appends a line of text to a file in a folder
 * under external storage. Another decodes an image file, scaled down by a power of two while still
 * covering a requested size. The third derives a repeatable, file-system-friendly name from a URL.
 */
package com.lanritro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Appends one line to a file under external storage + dir; failures are only logged.
     */
    public static void writeToFile(String text, String dir, String fileName) {
        // dir is joined to the storage path as plain text, so it needs its own leading separator,
        // as in "/logs".
        File folder = new File(Environment.getExternalStorageDirectory() + dir);
        // If the folder is missing and cannot be created, the text is dropped and nothing is
        // logged.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // The true flag opens the file in append mode, so each call adds a line after the earlier
        // ones. Try-with-resources closes the writer even when write throws.
        try (FileWriter writer = new FileWriter(new File(folder, fileName), true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            Logger.debug("Log not written: " + e.getMessage());
        }
    }

    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size while one more halving still meets the request in both
        // dimensions. Example: a 4000x3000 image with a 1000x700 request goes 1, 2, 4, then stops
        // because 3000/8 = 375 < 700, giving a 1000x750 bitmap.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The same URL always gives the same name: a hash of the URL plus its last path segment.
     */
    public static String generateFileNameFromUrl(String url) {
        // Characters other than letters, digits, '.', '_' and '-' in the part after the last '/'
        // become '_', so "a/b c.png" ends in "b_c.png". A URL ending in '/' gives only the hash
        // and an underscore.
        return Integer.toHexString(url.hashCode()) + "_" + url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
