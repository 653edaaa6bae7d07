/*
 * Owns the public DCIM subfolder that holds the app's photos and videos, made on demand;
 * saveBitmap writes a bitmap there as a time-stamped JPEG at quality 90 and then asks the media
 * scanner to index it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryUtil {

	/**
	 * The folder of the app's photos and videos, created when missing.
	 */
	public static String getFolderPath() {
		File folder = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "bestie452");
		folder.mkdirs();
		return folder.getPath();
	}

	/**
	 * Saves the bitmap as a JPEG in the gallery folder and tells the media scanner of it.
	 */
	public static void saveBitmap(Bitmap bmp, Context context) {
		String path = getFolderPath() + "/img_" + System.currentTimeMillis() + ".jpg";
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("GalleryUtil", "saveBitmap failed: " + path, e);
			return;
		}
		// Reached only after a successful write, so a failed save is never scanned.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
