/*
 * The single test registers camera info, builds and fully sets up the launcher activity, then
 * draws its laid-out decor view into a bitmap of the same size and writes it to disk.
 */
package seltezo.bestie452;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app under Robolectric, its host, with one back camera (the device's part), and
 * saves a PNG of its window as target/window.png: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		// The registration comes before buildActivity so the activity finds camera 0 when it
		// starts; a default CameraInfo faces back.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("seltezo.bestie452");
		// setup() runs create through resume and visible(), which lays out the window; without it
		// the width is 0 and createBitmap throws.
		Activity activity = Robolectric.buildActivity(CameraDemoActivity1.class, launch).setup().get();
		View window = activity.getWindow().getDecorView();
		Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(png));
		// The path is relative to the working directory, the module root under Maven.
		try (FileOutputStream out = new FileOutputStream("target/window.png")) {
			// PNG is lossless, so the quality argument is ignored.
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
