/*
 * The camera preview view. Its GL drawing is a plain renderer stand-in: it only clears the
 * surface with the clear colour set by a(float, float, float, float). The camera work (open,
 * preview, picture size, flash, focus, pictures and their filters) is real.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public interface OnCreateCallback {
		void onCreated(boolean success);
	}

	public interface PictureCallback {
		void onPicture(Bitmap bmp);
	}

	public interface ReleaseCallback {
		void onReleased();
	}

	/**
	 * The shared singleton, so the camera opened here is the same one the recorder and other
	 * callers reach.
	 */
	private final CameraController controller = CameraController.getInstance();
	private OnCreateCallback onCreateCallback;
	private boolean frontFirst;
	/**
	 * pictureWidth is the longer side and pictureHeight the shorter; both start at 0, and with
	 * bigger false no size then fits, so the camera's own picture size stays.
	 */
	private int pictureWidth;
	private int pictureHeight;
	private boolean pictureBigger;
	private String filterConfig;
	private final float[] clearColor = { 0, 0, 0, 1 };

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(this);
	}

	/**
	 * Which camera opens: the front one when true, else the back one.
	 */
	public void a(boolean frontFirst) {
		this.frontFirst = frontFirst;
	}

	/**
	 * The wanted picture size, in either orientation. With bigger, the smallest supported size
	 * that holds it is taken, else the largest that fits in it.
	 */
	public void a(int width, int height, boolean bigger) {
		// Ordering the sides makes a(600, 800, b) and a(800, 600, b) the same request, 800 by 600.
		pictureWidth = Math.max(width, height);
		pictureHeight = Math.min(width, height);
		pictureBigger = bigger;
	}

	public void setOnCreateCallback(OnCreateCallback callback) {
		onCreateCallback = callback;
	}

	/**
	 * Whether the preview fills the whole view. The renderer stand-in draws no camera image, so
	 * there is nothing to fit here.
	 */
	public void setFitFullView(boolean fit) {
	}

	/**
	 * The filter of the view's shots; see applyFilter.
	 */
	public void setFilterWithConfig(String config) {
		filterConfig = config;
	}

	/**
	 * The clear colour of the preview.
	 */
	public void a(float r, float g, float b, float a) {
		clearColor[0] = r;
		clearColor[1] = g;
		clearColor[2] = b;
		clearColor[3] = a;
	}

	public CameraController a() {
		return controller;
	}

	@Override
	public void onResume() {
		// The GL thread resumes first; the camera is then opened on every resume, and the callback
		// learns whether it opened.
		super.onResume();
		boolean opened = openCamera();
		if (onCreateCallback != null) {
			onCreateCallback.onCreated(opened);
		}
	}

	/**
	 * Switches between the front and the back camera.
	 */
	public void b() {
		frontFirst = !frontFirst;
		openCamera();
	}

	private boolean openCamera() {
		if (!controller.openCamera(frontFirst ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK)) {
			return false;
		}
		Camera camera = controller.getCamera();
		Camera.Parameters params = camera.getParameters();
		Camera.Size best = null;
		for (Camera.Size size : params.getSupportedPictureSizes()) {
			boolean fits = pictureBigger
					? size.width >= pictureWidth && size.height >= pictureHeight
					: size.width <= pictureWidth && size.height <= pictureHeight;
			// A size replaces best when its area is smaller exactly as pictureBigger asks. For 800
			// by 600 with sizes 640x480, 1024x768 and 1280x960: with bigger, 1024x768 and 1280x960
			// fit and 1024x768 wins; without, only 640x480 fits. Without bigger an equal area also
			// replaces, so the last of equal sizes wins.
			if (fits && (best == null
					|| (size.width * size.height < best.width * best.height) == pictureBigger)) {
				best = size;
			}
		}
		if (best != null) {
			params.setPictureSize(best.width, best.height);
			camera.setParameters(params);
		}
		camera.startPreview();
		return true;
	}

	public void a(ReleaseCallback callback) {
		controller.stopCamera();
		if (callback != null) {
			callback.onReleased();
		}
	}

	/**
	 * The flash mode ("auto", "on" or "off") of the next shot.
	 */
	public void a(String flashMode) {
		controller.setFlashMode(flashMode);
	}

	/**
	 * Focuses around the point (x, y), each from 0 to 1 over the view.
	 */
	public void a(float x, float y, Camera.AutoFocusCallback callback) {
		Camera camera = controller.getCamera();
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		if (params.getMaxNumFocusAreas() > 0) {
			// Maps 0..1 onto the camera's -1000..1000 focus space: x 0.25 and y 0.5 give the
			// centre (-500, 0) and the area (-600, -100, -400, 100). Near an edge the box is
			// clipped, not moved, so x 0 gives a box from -1000 to -900.
			int cx = (int) (x * 2000 - 1000);
			int cy = (int) (y * 2000 - 1000);
			Rect area = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000),
					Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
			params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
			camera.setParameters(params);
		}
		// Focusing runs even when the camera takes no focus areas.
		camera.autoFocus(callback);
	}

	/**
	 * Takes a picture: the JPEG is decoded, mirrored when the front camera took it and
	 * mirrorFront asks for it, and filtered by config at intensity. No picture gives null.
	 */
	public void a(final PictureCallback callback, Camera.ShutterCallback shutter,
			final String config, final float intensity, boolean mirrorFront) {
		final Camera camera = controller.getCamera();
		if (camera == null) {
			callback.onPicture(null);
			return;
		}
		// Decided when the shot is asked for, from the camera open at that time.
		final boolean mirror = mirrorFront && controller.isFront();
		camera.takePicture(shutter, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				// The camera stops its preview to take a picture, so it is started again before
				// the picture is handled.
				camera.startPreview();
				// Empty or undecodable data gives a null bitmap, which reaches the callback as
				// null.
				Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bmp != null && mirror) {
					Matrix matrix = new Matrix();
					matrix.postScale(-1, 1);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				}
				callback.onPicture(bmp == null ? null : applyFilter(bmp, config, intensity));
			}
		});
	}

	/**
	 * Takes a shot with the view's current filter.
	 */
	public void a(PictureCallback callback, boolean mirrorFront) {
		a(callback, null, filterConfig, 1.0f, mirrorFront);
	}

	/**
	 * Applies a filter config, such as "saturation 0" or "contrast 1.3 brightness 0.1", to the
	 * picture's pixels, blended with the original by intensity (0 the original, 1 the full
	 * filter). The operations, each with its number, run in order: saturation, contrast,
	 * brightness (added, of full scale), red, green, blue (channel scales) and hue (a turn in
	 * degrees). A null or empty config returns the picture as it is.
	 */
	public static Bitmap applyFilter(Bitmap src, String config, float intensity) {
		if (config == null || config.trim().isEmpty()) {
			return src;
		}
		// Words are read as name and number pairs; a trailing word without a number is ignored, an
		// unknown name leaves op unchanged, and a number that does not parse throws
		// NumberFormatException.
		String[] words = config.trim().split("\\s+");
		ColorMatrix filter = new ColorMatrix();
		ColorMatrix op = new ColorMatrix();
		for (int i = 0; i + 1 < words.length; i += 2) {
			float v = Float.parseFloat(words[i + 1]);
			op.reset();
			switch (words[i]) {
			case "saturation":
				op.setSaturation(v);
				break;
			case "contrast":
				op.setScale(v, v, v, 1);
				// getArray returns the matrix's own array, so these writes change op. The offset
				// 128(1 - v) keeps 128 fixed: with v 1.3, 128 stays 128 and 200 becomes 221.6.
				op.getArray()[4] = op.getArray()[9] = op.getArray()[14] = 128 * (1 - v);
				break;
			case "brightness":
				// With v 0.1 each channel gains 25.5, so 40 becomes 65.5.
				op.getArray()[4] = op.getArray()[9] = op.getArray()[14] = 255 * v;
				break;
			case "red":
				op.setScale(v, 1, 1, 1);
				break;
			case "green":
				op.setScale(1, v, 1, 1);
				break;
			case "blue":
				op.setScale(1, 1, v, 1);
				break;
			case "hue":
				// a turn about the grey axis, so greys stay grey
				double turn = Math.toRadians(v);
				float c = (float) Math.cos(turn);
				float s = (float) (Math.sin(turn) / Math.sqrt(3));
				float k = (1 - c) / 3;
				// For 120 degrees c is -0.5, s 0.5 and k 0.5, so the rows become (0, 0, 1), (1, 0,
				// 0), (0, 1, 0): red takes blue, green takes red and blue takes green, and (200,
				// 40, 40) turns to (40, 200, 40).
				op.set(new float[] { c + k, k - s, k + s, 0, 0, k + s, c + k, k - s, 0, 0,
						k - s, k + s, c + k, 0, 0, 0, 0, 0, 1, 0 });
				break;
			}
			// postConcat puts op after everything already in filter, so the operations apply in
			// the order the config lists them.
			filter.postConcat(op);
		}
		float[] m = filter.getArray();
		float[] identity = new ColorMatrix().getArray();
		for (int i = 0; i < m.length; i++) {
			// Each entry moves from the unchanged matrix by intensity, and since the result is
			// linear in the entries the pixels move the same way: 0 keeps them and 0.5 goes
			// halfway to the filtered colour. m is filter's own array, so filter changes in place.
			m[i] = identity[i] + (m[i] - identity[i]) * intensity;
		}
		// The result is always a new bitmap, even at intensity 0, and src is left as it was.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(filter));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
