package com.hp.smartmobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scales images down and saves them.
 */
public class ImageCompressUtil {

	/**
	 * Decodes the image at path, scaled down by powers of two while it stays at least width x
	 * height.
	 * 
	 * @throws FileNotFoundException when path holds no image
	 */
	public static Bitmap compressBySize(String path, int width, int height) throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (!new File(path).isFile() || opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new FileNotFoundException("no image at " + path);
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Saves the bitmap as dir/fileName, PNG for a ".png" name and JPEG otherwise. */
	public static void saveImg(Bitmap bitmap, String dir, String fileName) throws IOException {
		new File(dir).mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			boolean png = fileName.toLowerCase(java.util.Locale.ENGLISH).endsWith(".png");
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
