/*
 * Robolectric tests that drive CameraDemoActivity1 through its views, as a user would. Each test
 * adds its cameras to ShadowCamera before start, the JpegCamera shadow hands back the test's JPEG,
 * and setUp empties the gallery folder so file counts start at zero. The main looper runs on a
 * test clock, so click and idle run posted work and timers, after which toasts, files, camera
 * parameters and logs are checked.
 */
package seltezo.bestie452;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.CameraController;
import unnamed.CameraSurfaceView;
import unnamed.FilterConfigs;
import unnamed.GalleryUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDemoActivity1Test.JpegCamera.class)
public class CameraDemoActivity1Test {

	/** The device's part: the camera returns the test's JPEG, or no data when there is none. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Static, so every camera shares it and setUp resets it; null makes takePicture deliver an
		 * empty array, which decodes to no bitmap.
		 */
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpegCallback) {
			// The callback runs inside takePicture itself, so the picture is handled before the
			// click returns; the Camera argument is null, which CameraSurfaceView does not read.
			jpegCallback.onPictureTaken(jpeg == null ? new byte[0] : jpeg, null);
		}
	}

	ActivityController<CameraDemoActivity1> controller;
	CameraDemoActivity1 activity;

	@Before
	public void setUp() {
		JpegCamera.jpeg = null;
		for (File file : gallery()) {
			file.delete();
		}
	}

	/**
	 * Without added cameras opening fails, which start then logs as "view unsuccess".
	 */
	private void start(boolean withCameras) {
		if (withCameras) {
			addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
			addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("seltezo.bestie452");
		// setup() runs the whole launch up to a resumed, visible activity, so the camera is
		// already open.
		controller = Robolectric.buildActivity(CameraDemoActivity1.class, launch).setup();
		activity = controller.get();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** A 16x8 JPEG, its left half in one colour and its right half in another. */
	private static byte[] jpegOf(int left, int right) {
		Bitmap bmp = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(left);
		for (int x = 8; x < 16; x++) {
			for (int y = 0; y < 8; y++) {
				bmp.setPixel(x, y, right);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the colours close, but JPEG is lossy, so the tests compare with
		// ranges.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private static File[] gallery() {
		return new File(GalleryUtil.getFolderPath()).listFiles();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// idle(0) runs the work the click posted without moving the clock.
		idle(0);
	}

	private static void idle(int seconds) {
		// Advances the paused main looper's clock by the given seconds, running every delayed task
		// that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private boolean controlsEnabled() {
		return activity.findViewById(R.id.button_capture).isEnabled()
				&& activity.findViewById(R.id.img_switch_camera).isEnabled();
	}

	private static Camera camera() {
		return CameraController.getInstance().getCamera();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("camerademo==>").stream().anyMatch(log -> log.msg.equals(message));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startOpensTheBackCameraInPhotoModeWithTheFilterGrid() {
		start(true);
		assertTrue(logged("view success"));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(800, camera().getParameters().getPictureSize().width);
		assertEquals(94, ((GridView) activity.findViewById(R.id.menuLinearLayout)).getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_capture).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.button_record).getVisibility());
	}

	@Test
	public void photoWithTheThreeSecondTimerLandsInTheGalleryAfterThreeSeconds() {
		JpegCamera.jpeg = jpegOf(Color.RED, Color.RED);
		start(true);
		click(R.id.timer);
		ShadowChoreographer.setPaused(true); // the countdown's animations run on the test's clock
		click(R.id.button_capture);
		assertEquals("Taking Picture...", ShadowToast.getTextOfLatestToast());
		// One tap on the timer gives a three-second countdown; nothing is saved after two seconds
		// and the photo appears at the third.
		assertEquals("3", text(R.id.time_set));
		assertFalse(controlsEnabled());
		idle(2);
		assertEquals(0, gallery().length);
		idle(1);
		assertEquals(1, gallery().length);
		// The saved photo keeps the JPEG's width of 16, while the gallery button shows a thumbnail
		// 100 pixels wide.
		assertEquals(16, BitmapFactory.decodeFile(gallery()[0].getPath()).getWidth());
		ImageButton galleryButton = activity.findViewById(R.id.gallery);
		assertEquals(100, ((BitmapDrawable) galleryButton.getDrawable()).getBitmap().getWidth());
		assertTrue(controlsEnabled());
	}

	@Test
	public void noPictureShowsTakePictureFailed() {
		start(true);
		// No JPEG is set, so the camera delivers empty data and the picture arrives as null.
		click(R.id.button_capture);
		assertEquals("Take picture failed!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, gallery().length);
		assertTrue(controlsEnabled());
	}

	@Test
	public void flashModeReachesTheCameraParameters() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature("android.hardware.camera.flash", true);
		start(true);
		click(R.id.flash);
		// One click on the flash button chooses "on", which is read back from the camera after the
		// shot.
		click(R.id.button_capture);
		assertEquals("on", camera().getParameters().getFlashMode());
	}

	@Test
	public void switchOpensTheFrontCameraWhosePhotosAreMirrored() {
		JpegCamera.jpeg = jpegOf(Color.RED, Color.BLUE);
		start(true);
		click(R.id.img_switch_camera);
		// Camera 1 is the front camera added in start.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		click(R.id.button_capture);
		Bitmap photo = BitmapFactory.decodeFile(gallery()[0].getPath());
		// Mirrored, the red-left, blue-right JPEG shows blue at x 2 and red at x 13.
		assertTrue(Color.blue(photo.getPixel(2, 4)) > 200 && Color.red(photo.getPixel(13, 4)) > 200);
	}

	@Test
	public void tapFocusesThereAndAFailedFocusSetsContinuousVideo() {
		start(true);
		Camera.Parameters params = camera().getParameters();
		// The shadow's parameters are edited and set back, so the camera offers focus areas and
		// the two focus modes.
		shadowOf(params).setSupportedFocusModes("auto", "continuous-video");
		shadowOf(params).setMaxNumFocusAreas(1);
		camera().setParameters(params);
		View preview = activity.findViewById(R.id.myGLSurfaceView);
		long now = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				preview.getWidth() / 4f, preview.getHeight() / 2f, 0));
		assertEquals(new Rect(-600, -100, -400, 100), camera().getParameters().getFocusAreas().get(0).rect);
		// Reports a failed focus, after which the screen switches to continuous-video.
		shadowOf(camera()).invokeAutoFocusCallback(false, camera());
		assertEquals("continuous-video", camera().getParameters().getFocusMode());
	}

	@Test
	public void greyFilterPickedInTheGridGivesAGreyPhoto() {
		JpegCamera.jpeg = jpegOf(Color.rgb(30, 90, 200), Color.rgb(30, 90, 200));
		start(true);
		click(R.id.filter);
		GridView grid = activity.findViewById(R.id.menuLinearLayout);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("saturation 0", FilterConfigs.configs[1]);
		// The cell view from the adapter is clicked directly; it picks entry 1, "saturation 0",
		// and closes the grid.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		click(R.id.button_capture);
		int pixel = BitmapFactory.decodeFile(gallery()[0].getPath()).getPixel(4, 4);
		// Saturation 0 makes the three channels equal; 2 allows for JPEG loss.
		assertEquals(Color.red(pixel), Color.blue(pixel), 2);
		assertEquals(Color.green(pixel), Color.blue(pixel), 2);
	}

	@Test
	public void filterRules() {
		Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.rgb(200, 40, 40));
		assertSame(red, CameraSurfaceView.applyFilter(red, "", 1));
		assertSame(red, CameraSurfaceView.applyFilter(red, null, 1));
		// Intensity 0 still builds a new bitmap but keeps the pixel.
		assertEquals(red.getPixel(0, 0), CameraSurfaceView.applyFilter(red, "saturation 0", 0).getPixel(0, 0));
		int grey = CameraSurfaceView.applyFilter(red, "saturation 0", 1).getPixel(0, 0);
		int half = CameraSurfaceView.applyFilter(red, "saturation 0", 0.5f).getPixel(0, 0);
		assertEquals(Color.red(grey), Color.green(grey), 1);
		// Half strength sits between the original red 200 and the grey.
		assertTrue(Color.red(half) < 200 && Color.red(half) > Color.red(grey));
		int green = CameraSurfaceView.applyFilter(red, "hue 120", 1).getPixel(0, 0);
		// A 120-degree turn moves (200, 40, 40) to about (40, 200, 40).
		assertTrue(Color.green(green) > 150 && Color.red(green) < 80);
		int brighter = CameraSurfaceView.applyFilter(red, "contrast 1 brightness 0.1", 1).getPixel(0, 0);
		// Contrast 1 changes nothing and brightness 0.1 adds 25.5, so green 40 becomes 65.5, about
		// 66.
		assertEquals(66, Color.green(brighter), 1);
	}

	@Test
	public void recordStartsAndStops() throws Exception {
		start(true);
		click(R.id.video);
		click(R.id.button_record);
		// lastVideoPath names a text file that holds the recording's path, which must be a rec_
		// file in the gallery folder.
		String path = new String(Files.readAllBytes(new File(CameraDemoActivity1.lastVideoPath).toPath()));
		assertTrue(path, path.matches(GalleryUtil.getFolderPath() + "/rec_\\d+\\.mp4"));
		assertFalse(controlsEnabled());
		idle(2);
		// The timer runs on the looper clock, so two idle seconds show as two seconds.
		assertEquals("0:00:02", text(R.id.videotimer));
		click(R.id.button_record);
		assertEquals("00:00", text(R.id.videotimer));
		assertTrue(controlsEnabled());
	}

	@Test
	public void failedRecordingShowsErrorAndUnlocks() {
		start(false);
		// With no cameras the preview reports failure, and recording then fails on the missing
		// camera.
		assertTrue(logged("view unsuccess"));
		click(R.id.video);
		click(R.id.button_record);
		assertEquals("Error", ShadowToast.getTextOfLatestToast());
		assertTrue(controlsEnabled());
	}

	@Test
	public void videoShotSavesAJpeg() {
		JpegCamera.jpeg = jpegOf(Color.GREEN, Color.GREEN);
		start(true);
		click(R.id.video);
		// In video mode this button takes a still photo.
		click(R.id.video_tack_shot);
		assertEquals("Take Shot success!", ShadowToast.getTextOfLatestToast());
		assertTrue(gallery()[0].getName().endsWith(".jpg"));
	}

	@Test
	public void flingAndLabelsSwitchModes() {
		start(true);
		long now = SystemClock.uptimeMillis();
		// A leftward fling of 280 pixels in 100 ms switches the mode label.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20, 300, 0));
		assertEquals(Color.parseColor("#ec8566"), ((TextView) activity.findViewById(R.id.txtSquare)).getCurrentTextColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_capture).getVisibility());
		click(R.id.video);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_record).getVisibility());
	}

	@Test
	public void galleryThumbSurvivesAFolderWithOnlyANoteOrABrokenPhoto() throws Exception {
		File note = new File(GalleryUtil.getFolderPath(), "note.txt");
		note.createNewFile();
		start(true);
		// The screen started with only a text file in the folder; now it holds only an empty .jpg,
		// which cannot be decoded. The test passes if neither case throws.
		note.delete();
		new File(GalleryUtil.getFolderPath(), "img_1.jpg").createNewFile();
		CameraDemoActivity1.refreshGalleryThumb();
	}

	@Test
	public void menuTogglesTheGridAndSettingsSwitchTheShutterSound() {
		start(true);
		click(R.id.menu);
		// The popup is found through ShadowPopupMenu and its item run as if tapped.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.grid, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gridimg).getVisibility());
		click(R.id.menu);
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.more_settings, 0);
		Intent settings = nextStarted();
		assertEquals(CameraSetting.class.getName(), settings.getComponent().getClassName());
		// Robolectric does not start the next activity, so the settings screen is built from the
		// recorded intent; its only child is the switch, and a click turns the shutter sound on.
		CameraSetting setting = Robolectric.buildActivity(CameraSetting.class, settings).setup().get();
		((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0).performClick();
		click(R.id.button_capture);
		assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
	}

	@Test
	public void galleryListsThePhotosAndALongPressDeletesOne() {
		JpegCamera.jpeg = jpegOf(Color.RED, Color.RED);
		start(true);
		click(R.id.button_capture);
		// A second on the test clock between shots keeps the two time-stamped file names apart.
		idle(1);
		click(R.id.button_capture);
		click(R.id.gallery);
		CustomGallaryView view = Robolectric.buildActivity(CustomGallaryView.class, nextStarted()).setup().get();
		GridView grid = (GridView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		// The listener is called directly with position 0; it deletes that file and lists the
		// folder again.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, gallery().length);
	}

	@Test
	public void backClosesTheFilterGridThenExits() {
		start(true);
		click(R.id.filter);
		// The first Back only closes the open filter grid and starts nothing.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.menuLinearLayout).getVisibility());
		assertNull(nextStarted());
		activity.onBackPressed();
		Intent exit = nextStarted();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		// ExitActivity finishes already in onCreate.
		assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
	}

	@Test
	public void privacyPolicyOpensTheAddress() {
		start(true);
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(views, "Privacy policy", View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the end of the address is checked.
		assertTrue(intent.getDataString().endsWith("privacy-policy.html"));
	}

	@Test
	public void pauseReleasesTheCameraAndResumeReopensIt() {
		start(true);
		Camera first = camera();
		controller.pause();
		// Pausing releases the camera and clears the controller; resuming opens a new Camera and
		// starts its preview.
		assertTrue(shadowOf(first).isReleased());
		assertNull(camera());
		controller.resume();
		assertTrue(shadowOf(camera()).isPreviewing());
		assertNotEquals(first, camera());
	}
}
