/*
 * Builds paths in the public Documents folder: getRootPath makes its app subfolder on demand, and
 * writeText overwrites a file with text, logging a failure instead of throwing.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

	/**
	 * The app's folder for its own files, created when missing.
	 */
	public static String getRootPath() {
		File root = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOCUMENTS), "bestie452");
		root.mkdirs();
		return root.getPath();
	}

	/**
	 * Replaces the file's content with the text.
	 */
	public static void writeText(String text, String path) {
		// Try-with-resources closes the writer whether or not the write fails.
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(text);
		} catch (IOException e) {
			Log.e("FileUtil", "writeText failed: " + path, e);
		}
	}
}
