/*
 * Keeps one Camera for the whole process behind a lazily created singleton, so the preview view
 * and the recorder share it. openCamera always releases the previous camera first and remembers
 * whether the new one faces front; the focus and flash setters do nothing without a camera and
 * apply only modes the camera lists.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * Holds the one open android.hardware.Camera of the app.
 */
public class CameraController {
	private static CameraController instance;

	private Camera camera;
	private boolean front;

	public static synchronized CameraController getInstance() {
		if (instance == null) {
			instance = new CameraController();
		}
		return instance;
	}

	/**
	 * Opens the first camera with the given facing, or camera 0 when none has it. Returns false
	 * when no camera opens.
	 */
	public boolean openCamera(int facing) {
		stopCamera();
		if (Camera.getNumberOfCameras() == 0) {
			return false;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		int id = 0;
		// With a back camera 0 and a front camera 1, asking for the front gives id 1; when no
		// camera has the facing, id stays 0.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				id = i;
				break;
			}
		}
		try {
			camera = Camera.open(id);
			Camera.getCameraInfo(id, info);
			front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		} catch (RuntimeException e) {
			// stopCamera already set camera to null, so a failed open returns false.
			Log.e("CameraController", "open camera " + id + " failed", e);
		}
		return camera != null;
	}

	public Camera getCamera() {
		return camera;
	}

	public boolean isFront() {
		return front;
	}

	public void stopCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Sets the focus mode when the camera supports it.
	 */
	public void a(String focusMode) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		if (params.getSupportedFocusModes().contains(focusMode)) {
			params.setFocusMode(focusMode);
			camera.setParameters(params);
		}
	}

	/**
	 * Sets the flash mode when the camera supports it.
	 */
	public void setFlashMode(String flashMode) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		List<String> modes = params.getSupportedFlashModes();
		// A camera without flash can list no modes at all, hence the null check.
		if (modes != null && modes.contains(flashMode)) {
			params.setFlashMode(flashMode);
			camera.setParameters(params);
		}
	}
}
