/*
 * Adds video recording to the camera preview view. a(int, int) sets the size used by later starts;
 * a(String, c) unlocks the camera held by CameraController and hands it to a MediaRecorder, and
 * a(b) stops and releases that recorder and locks the camera again. A non-null recorder means a
 * recording is running.
 */
package seltezo.bestie452.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;

import unnamed.CameraController;
import unnamed.CameraSurfaceView;

/**
 * The camera preview view that also records video, through MediaRecorder on the open camera.
 */
public class CameraRecordGLSurfaceView extends CameraSurfaceView {

	/** Answers whether recording started. */
	public interface c {
		void a(boolean success);
	}

	/** Called when recording has stopped. */
	public interface b {
		void a();
	}

	private int recordWidth = 480;
	private int recordHeight = 640;
	private MediaRecorder recorder;

	public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The video size of the next recordings.
	 */
	public void a(int width, int height) {
		recordWidth = width;
		recordHeight = height;
	}

	/**
	 * Starts recording an MPEG-4 file at path from the open camera and its microphone.
	 */
	public void a(String path, c callback) {
		recorder = new MediaRecorder();
		try {
			Camera camera = CameraController.getInstance().getCamera();
			// MediaRecorder can use the camera only once it is unlocked; a missing camera throws
			// here, which ends in the catch and a false answer.
			camera.unlock();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// MediaRecorder needs the sources set before the output format, and the size, encoders
			// and file after it, then prepare before start.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoSize(recordWidth, recordHeight);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("CameraRecord", "start recording failed: " + path, e);
			recorder.release();
			recorder = null;
			callback.a(false);
			return;
		}
		callback.a(true);
	}

	/**
	 * Stops recording and gives the camera back to the preview.
	 */
	public void a(b callback) {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			CameraController.getInstance().getCamera().lock();
		}
		callback.a();
	}
}
