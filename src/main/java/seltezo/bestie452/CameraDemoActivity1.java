/*
 * Runs a camera screen over a live GL preview with photo, square and video modes, a filter grid, a
 * self-timer, a flash setting, tap-to-focus and a gallery button that shows the newest saved item.
 * Buttons set shared fields (timerMode, countdownSeconds, flashMode, currentFilterConfig) that
 * later clicks read before they call into cameraView. A photo goes from the capture click through
 * showCountdown and a delayed captureRunnable, while video goes through RecordClickListener and
 * recordTimer. lockControls and unlockControls wrap each photo capture, recording and filter-grid
 * visit, and touchBlocked stops dispatchTouchEvent from feeding flings while the controls are
 * locked. The static refreshGalleryThumb reads static fields that onCreate and onResume fill in.
 */
package seltezo.bestie452;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import seltezo.bestie452.view.CameraRecordGLSurfaceView;

import unnamed.BaseActivity;
import unnamed.CameraController;
import unnamed.CameraSurfaceView;
import unnamed.FileUtil;
import unnamed.FilterConfigs;
import unnamed.GalleryUtil;
import unnamed.OptionsPopup;
import unnamed.ToastUtil;

/**
 * Also receives the options popup's menu clicks through onMenuItemClick, since showPopup registers
 * this activity as the popup's listener.
 */
public class CameraDemoActivity1 extends BaseActivity
		implements OptionsPopup.OnItemClickListener {

	private CameraRecordGLSurfaceView cameraView;
	/**
	 * Started only when a recording starts successfully, and cancelled when the recording stops or
	 * fails to start; recordedSeconds counts its ticks.
	 */
	CountDownTimer recordTimer;
	ImageButton captureButton,recordButton,videoShotButton;
	/**
	 * Static so the static refreshGalleryThumb can set its image; it holds the button found by the
	 * latest onCreate.
	 */
	static ImageButton galleryButton;
	TextView videoLabel,rectangleLabel,squareLabel,videoTimer;
	InterstitialAd interstitialAd;
	RelativeLayout videoLayout,rectangleLayout,squareLayout,bottomLayout;
	LinearLayout filterLayout,hideLayout;
	
	ImageButton timerButton,flashButton,filterButton,switchCameraButton,menuButton,hideButton;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	/**
	 * Read again from the "sound_enable" preference on each shot, with false as the default, so a
	 * settings change applies to the next shot.
	 */
	Boolean soundEnabled;
	/** One shutter sound for both shot buttons, released at destroy. */
	private final MediaActionSound mediaActionSound = new MediaActionSound();
	/**
	 * A new Handler is made on each photo click, and captureRunnable is posted on it after the
	 * countdown delay.
	 */
	Handler handler;
	/**
	 * Checked again on every flash click; without flash hardware the click does nothing, so
	 * flashMode stays 0 and shots use "auto".
	 */
	private boolean hasFlash;
	TextView countdownText = null;
	TextView timeSetText;
	Animation countdownAnimation;

	/**
	 * Cycles 0, 1, 2, 0 on each timer click, paired with countdownSeconds of 0, 3 and 5.
	 */
	private int timerMode = 0;
	private int countdownSeconds = 0;
	/**
	 * 0 means auto, 1 on and 2 off, turned into the strings "auto", "on" and "off" before each
	 * shot and when a recording starts.
	 */
	private int flashMode = 0;
	/**
	 * The FilterConfigs entry picked last in the grid. It is null until the first pick and is
	 * passed to the capture in captureRunnable.
	 */
	private String currentFilterConfig;
	public static CameraDemoActivity1 activeInstance = null;
	GridView filterGrid;
	/**
	 * 1 while the controls are locked and 0 otherwise; dispatchTouchEvent reads it to decide
	 * whether flings can switch modes.
	 */
	private int touchBlocked = 0;
	private int lastCountdownValue = 0;
	private int recordedSeconds = 0;
	private ViewFlipper modeFlipper = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Page indexes shown after the last right fling and the last left fling, respectively.
	 */
	int lastPrevPage = 1;
	int lastNextPage = 1;

	/**
	 * Set in both onCreate and onResume; refreshGalleryThumb passes it to loadThumbnail to open
	 * image files.
	 */
	public static Context appContext;
	ImageView gridImage;
	/**
	 * Each time a recording starts successfully, the text file at this path is given that
	 * recording's path.
	 */
	public static String lastVideoPath = FileUtil.getRootPath()
			+ "/lastVideoPath.txt";


	/**
	 * Posting through cameraView puts the toast on the UI thread, so camera callbacks can call
	 * this from any thread.
	 */
	private void showToast(final String info) {
		this.cameraView.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(CameraDemoActivity1.this, info);
			}
		});
	}

	/**
	 * Makes a new ad object on each call. The ad-close listeners call it again so the next click
	 * has a fresh ad to show.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(this.getString(R.string.inst_placement));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("").build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Releases the shutter sound that both shot buttons share; it must not be played after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaActionSound.release();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		preferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		appContext = this;

		loadInterstitialAd();

		captureButton = findViewById(R.id.button_capture);
		recordButton = findViewById(R.id.button_record);
		galleryButton=findViewById(R.id.gallery);
		gridImage=findViewById(R.id.gridimg);

		filterGrid = findViewById(R.id.menuLinearLayout);
		filterLayout = findViewById(R.id.fil_layout);
		hideLayout = findViewById(R.id.hide_layout);
		bottomLayout=findViewById(R.id.bottom);	

		filterButton=findViewById(R.id.filter);
		hideButton=findViewById(R.id.hide);
		switchCameraButton=findViewById(R.id.img_switch_camera);
		flashButton=findViewById(R.id.flash);
		videoShotButton=findViewById(R.id.video_tack_shot);
		timerButton=findViewById(R.id.timer);
		videoTimer = findViewById(R.id.videotimer);
		menuButton=findViewById(R.id.menu);

		squareLayout=findViewById(R.id.Square);
		rectangleLayout=findViewById(R.id.Rectangle);
		videoLayout=findViewById(R.id.video);

		videoLabel = findViewById(R.id.txtvideo);
		squareLabel = findViewById(R.id.txtSquare);
		rectangleLabel = findViewById(R.id.txtRectangle);
		timeSetText = findViewById(R.id.time_set);

		this.modeFlipper = findViewById(R.id.flipper);
		// Page 1 is photo mode, which the screen starts in.
		modeFlipper.setDisplayedChild(1);


		// Receives only the events that dispatchTouchEvent forwards while the controls are
		// unlocked.
		this.gestureDetector = new GestureDetector(new FlingGestureListener());


		this.cameraView = findViewById(R.id.myGLSurfaceView);
		this.cameraView.a(false);

		refreshGalleryThumb();
		showPhotoMode();

		// Grid position n shows thumbResIds[n], and a click on it applies
		// FilterConfigs.configs[n], so both arrays must list filters in the same order.
		ThumbAdapter adapter = new ThumbAdapter(thumbResIds);
		filterGrid.setAdapter(adapter);
		
		// With Long.MAX_VALUE as the length this is an open-ended 1 s ticker that ends only
		// through cancel(). Its first tick comes at the start, so tick n shows n - 1 seconds:
		// for example, 3726 ticks display "1:02:05".
		recordTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				recordedSeconds++;
				int shownSeconds = recordedSeconds - 1;
				int hours = shownSeconds / 3600;
		        int minutes = (shownSeconds % 3600) / 60;
		        int seconds = shownSeconds % 60;
		        String time = String.format("%d:%02d:%02d", hours, minutes, seconds);
				videoTimer.setText(time);
			}

			@Override
			public void onFinish() {
				videoTimer.setText("00:00");
				recordedSeconds = 0;
			}
		};

		// Three clicks from the start give 3 s, then 5 s, then no delay, and the icon changes to
		// match each step.
		timerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (timerMode == 0) {
					timerMode++;
					countdownSeconds = 3;
					timerButton.setImageResource(R.drawable.camera_selector_time_3s);
				} else if (timerMode == 1) {
					timerMode++;
					countdownSeconds = 5;
					timerButton.setImageResource(R.drawable.camera_selector_time_5s);
				} else {
					timerMode = 0;
					countdownSeconds = 0;
					timerButton.setImageResource(R.drawable.camera_selector_time_none);
				}
			}
		});

		flashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hasFlash = CameraDemoActivity1.this.getPackageManager()
						.hasSystemFeature("android.hardware.camera.flash");
				if (hasFlash) {			
					if(flashMode == 0){
						flashMode = 1;
						flashButton.setImageResource(R.drawable.camera_selector_flash_light_on);
					}else if(flashMode == 1){
						flashMode = 2;
						flashButton.setImageResource(R.drawable.camera_selector_flash_light_off);
					}else{
						flashMode = 0;
						flashButton.setImageResource(R.drawable.camera_selector_flash_light_auto);
					}					
				}
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				showPopup(v);
			}
		});

		//by click filter button show filters
		filterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// When an ad is loaded, the grid opens only after the ad is closed, and the
				// listener is set again on each click. With no ad ready, the grid opens at once.
				if (interstitialAd.isLoaded()) 
				{
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadInterstitialAd();
							showFilterGrid();
						}
					});
					interstitialAd.show();
				} else {
					showFilterGrid();
				}
			}
		});
		
		//by click hide button hide filters
		hideButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Works like the filter button: the ad comes first if one is ready, then the
				// bottom controls come back.
				if (interstitialAd.isLoaded()) 
				{
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadInterstitialAd();
							showBottomControls();
						}
					});
					interstitialAd.show();
				} else {
					showBottomControls();
				}
			}
		});
		
		
		activeInstance = this;

		switchCameraButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (interstitialAd.isLoaded()) {
					//if interstitial ad available show ad first then switch camera


					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							
							super.onAdClosed();
							loadInterstitialAd();
							cameraView.b();
						}
					});
					interstitialAd.show();


				} else {
					//else simply switch camera
					cameraView.b();
				}
			} 
		});

		this.cameraView.a(480, 640);
		this.cameraView.setZOrderOnTop(false);
		this.cameraView.setZOrderMediaOverlay(true);
		// The callback only logs whether view creation succeeded; nothing else depends on it.
		this.cameraView.setOnCreateCallback(new CameraSurfaceView.OnCreateCallback() {
			@Override
			public void onCreated(boolean v) {
				if (v) {
					Log.i("camerademo==>", "view success");
				} else {
					Log.e("camerademo==>", "view unsuccess");
				}
			}
		});


		// Locks the controls at once, and only captureRunnable's picture callback unlocks them.
		// The shutter sound plays at the click, before any countdown.
		captureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showToast("Taking Picture...");		
				lockControls();

				soundEnabled = preferences.getBoolean("sound_enable",
						false);
				if (soundEnabled) {
					mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
				}

				if (flashMode == 1)
					cameraView.a("on");
				else if (flashMode == 2)
					cameraView.a("off");
				else
					cameraView.a("auto");

				// With countdownSeconds 3, the label fades through "3", "2" and "1" over about 3 s
				// while the capture is posted 3000 ms later. With 0, the label is cleared and the
				// capture is posted with no delay.
				showCountdown(timeSetText, countdownSeconds);
				handler = new Handler();
				handler.postDelayed(captureRunnable, countdownSeconds*1000);
				
			}
		});

		// One listener instance keeps the recording flag and path from one click to the next.
		recordButton.setOnClickListener( new RecordClickListener());


		videoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showVideoMode();			
			}
		});
		squareLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSquareMode();	
			}
		});
		rectangleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPhotoMode();
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing gallery screen in this task and
				// ends the activities above it, instead of stacking another one.
				Intent intent = new Intent(CameraDemoActivity1.this, CustomGallaryView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}

		});



		// Unlike the capture button, this one neither locks the controls nor waits for a
		// countdown. It takes a shot while video mode is shown.
		videoShotButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showToast("Taking Shot...");
				soundEnabled = preferences.getBoolean("sound_enable",
						false);
				if (soundEnabled) 
				{
					mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
				}

				if (flashMode == 1)
					cameraView.a("on");
				else if (flashMode == 2)
					cameraView.a("off");
				else
					cameraView.a("auto");

				cameraView.a(new CameraSurfaceView.PictureCallback() {
					@Override
					public void onPicture(final Bitmap bmp) {
						// The save and the thumbnail refresh run on the UI thread. A null bitmap
						// only gives a failure toast.
						if (bmp != null) {
							runOnUiThread(new Runnable() {
								public void run() {
									GalleryUtil.saveBitmap(bmp, CameraDemoActivity1.this);
									refreshGalleryThumb();
								}
							});
							showToast("Take Shot success!");
						} else {
							showToast("Take Shot failed!");
						}
					}
				}, false);
			}
		});


		cameraView.setOnTouchListener(new View.OnTouchListener() {

			/** Handle as a single view touch event. */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:

					Log.i("camerademo==>", String.format("Tap to focus: %g, %g",  event.getX(), event.getY()));
					// normalized to [0,1] over the view size
					final float posX = event.getX() / cameraView.getWidth();
					final float posY = event.getY() / cameraView.getHeight();


					// Coordinates are fractions of the view size: on a 1080x1920 view, a tap at
					// (540, 480) sends (0.5, 0.25).
					cameraView.a(posX, posY, new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (!success) {
								Log.e("camerademo==>", String.format("Focus failed, pos: %g, %g",  posX, posY));
								cameraView.a().a(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
							} else {
								Log.e("camerademo==>", String.format("Focus OK, pos: %g, %g",  posX, posY));
							}
						}
					});
				default:
					break;
				}

				// Returns true for every event, so this view consumes all the touches it gets, not
				// only ACTION_DOWN.
				return true;
			}
		});
		this.cameraView.a(600, 800, true);
}

	/**
	 * Takes a View so it fits the signature of a layout click handler; it opens the policy page
	 * with an ACTION_VIEW intent.
	 */
	public void privacy_policy(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/2017/02/privacy-policy.html"));
		startActivity(intent);

	}

	@Override
	public void onPause() {
		super.onPause();
		CameraController.getInstance().stopCamera();

		Log.i("camerademo==>", "activity onPause...");

		this.cameraView.a((CameraSurfaceView.ReleaseCallback) null);
		this.cameraView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		appContext = this;

		this.cameraView.onResume();

		refreshGalleryThumb();
	}

	/**
	 * Reflection looks for a field named "mPopup" and calls setForceShowIcon(true) on its value,
	 * so the menu shows icons. Any failure only prints the stack trace, and the popup then shows
	 * without forced icons.
	 */
	public void showPopup(View v) {
		OptionsPopup popup = new OptionsPopup(this, v);
		try {
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					@SuppressWarnings("unchecked")
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", new Class[] { boolean.class });
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MenuInflater inflater = popup.getInflater();
		popup.setOnItemClickListener(this);

		inflater.inflate(R.menu.setting, popup.getMenu());
		// The first item's icon mirrors whether the grid overlay is shown.
		if(gridImage.getVisibility() == View.VISIBLE){
			popup.getMenu().getItem(0)
					.setIcon(R.drawable.carema_index_menu_dialog_btn_switch_on);
		} else {
			popup.getMenu()
					.getItem(0)
					.setIcon(R.drawable.carema_index_menu_dialog_btn_switch_off);
		}

		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		boolean eventConsumed = false;
		switch (item.getItemId()) {

			case R.id.grid:
				
				toggleGrid(item);
				eventConsumed = true;
				break;

			case R.id.more_settings:

				Intent i = new Intent(CameraDemoActivity1.this, CameraSetting.class);
				startActivity(i);
				eventConsumed = true;
				break;
		}
		
		return eventConsumed;
	}

	/**
	 * Uses GONE, so the grid overlay takes no layout space while hidden; the item icon is switched
	 * to match.
	 */
	public void toggleGrid(MenuItem item) {
		Log.i("5==>", gridImage.getVisibility()+"");
		if(gridImage.getVisibility() == View.VISIBLE) {
			item.setIcon(R.drawable.carema_index_menu_dialog_btn_switch_off);
			gridImage.setVisibility(View.GONE);
		} else {
			item.setIcon(R.drawable.carema_index_menu_dialog_btn_switch_on);
			gridImage.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void showCountdown(TextView countdownText, int countdownSeconds) {
		this.countdownText = countdownText;
		if (countdownSeconds == 0) {
			countdownText.setText("");
		} else {
			countdownText.setText(String.valueOf(countdownSeconds));
			this.countdownAnimation = new AlphaAnimation(1, 0);
			countdownAnimation.setDuration(1000);
			lastCountdownValue = countdownSeconds;
			countdownAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					showCountdown(CameraDemoActivity1.this.countdownText, countdownSeconds - 1);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			countdownText.startAnimation(countdownAnimation);
		}
	}

	/**
	 * The flag flips before the branch, so odd clicks start a recording and even clicks stop it.
	 * Controls are locked on every click, and the stop branch unlocks them.
	 */
	class RecordClickListener implements View.OnClickListener {
		boolean recording = false;
		String recordPath;

		@Override
		public void onClick(View v) {

			lockControls();

			recording = !recording;

			if (recording) {
				Log.i("camerademo==>", "Start recording...");

				cameraView.a(1.0f, 0.0f, 0.0f, 0.3f);

				// The file name is "rec_" plus the current time in milliseconds, placed in the
				// gallery folder, so each recording gets a new file.
				recordPath = GalleryUtil.getFolderPath()
						+ "/rec_" + System.currentTimeMillis() + ".mp4";

				cameraView.a(recordPath, new CameraRecordGLSurfaceView.c() {

					@Override
					public void a(boolean success) {
						// On success, the timer starts and the flash setting and recording icon
						// are applied through runOnUiThread; then the path is saved to
						// lastVideoPath.
						if (success) {
							recordTimer.start();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									
									if (flashMode == 1)
										cameraView.a("on");
									else if (flashMode == 2)
										cameraView.a("off");
									else
										cameraView.a("auto");
									recordButton.setImageResource(R.drawable.camera_selector_video_recording);
								}
							});

							FileUtil.writeText(recordPath, lastVideoPath);

						} else {
							// A failed start restores the same idle state as a normal stop: timer
							// reset, controls unlocked, normal icon, and the next click starts.
							recording = false;
							unlockControls();
							recordedSeconds = 0;
							recordTimer.cancel();
							videoTimer.setText("00:00");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									recordButton.setImageResource(R.drawable.camera_selector_video_normal);
								}
							});

							showToast("Error");
						}
					}
				});
			} else {	
				// Stopping clears the timer display and count and restores the normal icon before
				// the recording is ended.
				unlockControls();
				recordedSeconds = 0;
				recordTimer.cancel();
				videoTimer.setText("00:00");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						recordButton.setImageResource(R.drawable.camera_selector_video_normal);
					}
				});

				// recordPath still holds the path set by the click that started this recording.
				showToast("Recording is complete and stored as " + recordPath);
				Log.i("camerademo==>", "End recording...");
				cameraView.a(0.0f, 0.0f, 0.0f, 0.0f);
				// The callback passed here only logs when the recording has ended.
				cameraView.a(new CameraRecordGLSurfaceView.b() {

					@Override
					public void a() {
						Log.i("camerademo==>", "End recording OK");
					}
				});
			}
		}
	}

/**
 * Runs after the countdown delay. unlockControls is called after both a saved picture and a
 * failure, which ends the lock taken at the capture click.
 */
private Runnable captureRunnable=new Runnable() {

	@Override
	public void run() {
		
		cameraView.a(new CameraSurfaceView.PictureCallback() {
			@Override
			public void onPicture(Bitmap bmp) {
				if (bmp != null) {		

					GalleryUtil.saveBitmap(bmp, CameraDemoActivity1.this);
					refreshGalleryThumb();
				} else {
					showToast("Take picture failed!");
				}
				unlockControls();
			}
		}, null, currentFilterConfig, 1.0f, true);
	}
};

	/**
	 * A fling counts only if it drifts at most 250 px vertically, moves more than 120 px
	 * horizontally and has |velocityX| above 200. For example, a fling from x 600 to x 400 with 50
	 * px vertical drift and velocityX -900 is a left fling and shows the next page. onFling always
	 * returns false, and any exception is logged and the gesture is ignored.
	 */
	class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{
				if (Math.abs(e1.getY() - e2.getY()) <= 250.0F)
				{
					//If fling left
					if ((e1.getX() - e2.getX() > 120.0F) && (Math.abs(velocityX) > 200.0F))
					{
						// The page index is read after showNext, so the mode follows the page
						// that the flip shows.
						modeFlipper.setInAnimation(slideInFromRight());
						modeFlipper.setOutAnimation(slideOutToLeft());
						modeFlipper.showNext();
						lastNextPage = modeFlipper.getDisplayedChild();
						onFlipperNext(lastNextPage);
					}
					//If fling right
					else if ((e2.getX() - e1.getX() > 120.0F) && (Math.abs(velocityX) > 200.0F))
					{
						modeFlipper.setInAnimation(slideInFromLeft());
						modeFlipper.setOutAnimation(slideOutToRight());
						modeFlipper.showPrevious();
						lastPrevPage = modeFlipper.getDisplayedChild();
						onFlipperPrevious(lastPrevPage);
					}
				}
			}
			catch (Exception e)
			{
				Log.w("TAG", FilterConfigs.class.getSimpleName() + ": " + "onFling(): unexpected exception, gesture ignored: ", e);
			}
			return false;
		}
	}

	//for transitions between the camera mode pages
	public void onFlipperPrevious(int currentPage)
	{
		if (currentPage == 0)
		{
			Log.i("flipper==>", currentPage+" --right0");
			showVideoMode();
		}
		else if (currentPage == 1)
		{
			Log.i("flipper==>", currentPage+" --right1");
			showPhotoMode();
		}
		else if(currentPage == 2)
		{
			Log.i("flipper==>", currentPage+" --right2");
			showSquareMode();
		}
	}

	/**
	 * Keeps the buttons and labels in step with the page that the fling has just brought into
	 * view.
	 */
	public void onFlipperNext(int currentPage)
	{
		if(currentPage == 0) {
			showVideoMode();			
			
		} else if(currentPage == 1) {
			showPhotoMode();
			
		} else if(currentPage == 2) {
			showSquareMode();
			
		}	
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		super.dispatchTouchEvent(event);
		if(touchBlocked == 0) {
			return this.gestureDetector.onTouchEvent(event);
		} else {
			return false;
		}	
	}

	/**
	 * Values are fractions of the parent width: this slides from one full width to the right to 0
	 * over 500 ms.
	 */
	private Animation slideInFromRight()
	{
		Animation slideInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		slideInFromRight.setDuration(500L);
		slideInFromRight.setInterpolator(new AccelerateInterpolator());
		return slideInFromRight;
	}

	/**
	 * Moves the outgoing page from 0 to one full parent width to the left over 500 ms, paired with
	 * slideInFromRight.
	 */
	private Animation slideOutToLeft()
	{
		Animation slideOutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		slideOutToLeft.setDuration(500L);
		slideOutToLeft.setInterpolator(new AccelerateInterpolator());
		return slideOutToLeft;
	}

	/**
	 * Brings a page in from one full width to the left, paired with slideOutToRight for a right
	 * fling.
	 */
	private Animation slideInFromLeft()
	{
		Animation slideInFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		slideInFromLeft.setDuration(500L);
		slideInFromLeft.setInterpolator(new AccelerateInterpolator());
		return slideInFromLeft;
	}

	private Animation slideOutToRight()
	{
		Animation slideOutToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		slideOutToRight.setDuration(500L);
		slideOutToRight.setInterpolator(new AccelerateInterpolator());
		return slideOutToRight;
	}
	
	/**
	 * Swaps the capture button for the record and video-shot buttons and hides the timer and menu.
	 * It marks the video label with the red dot and accent color.
	 */
	public void showVideoMode()
	{
		videoTimer.setVisibility(View.VISIBLE);
		timerButton.setVisibility(View.GONE);
		menuButton.setVisibility(View.GONE);
		captureButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		videoShotButton.setVisibility(View.VISIBLE);
		cameraView.setFitFullView(true);
		videoLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.carema_video_icon_point_red , 0,0);
		rectangleLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_selector_filter_page_point, 0,0);
		squareLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_selector_filter_page_point , 0,0);
		
		videoLabel.setTextColor(Color.parseColor("#ec8566"));
		rectangleLabel.setTextColor(Color.WHITE);
		squareLabel.setTextColor(Color.WHITE);
		refreshGalleryThumb();
		
	}
	
	/**
	 * Shows capture, timer and menu, hides the video controls and fits the preview to the full
	 * view.
	 */
	public void showPhotoMode()
	{
		videoTimer.setVisibility(View.GONE);
		timerButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		captureButton.setVisibility(View.VISIBLE);
		videoShotButton.setVisibility(View.GONE);
		cameraView.setFitFullView(true);
		rectangleLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.carema_video_icon_point_red , 0,0);
		squareLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_selector_filter_page_point , 0,0);
		videoLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_selector_filter_page_point , 0,0);
		
		videoLabel.setTextColor(Color.WHITE);
		rectangleLabel.setTextColor(Color.parseColor("#ec8566"));
		squareLabel.setTextColor(Color.WHITE);
		refreshGalleryThumb();
		
	}
	
	/**
	 * Has the same controls as photo mode; the only change to the preview is
	 * setFitFullView(false).
	 */
	public void showSquareMode()
	{
		videoTimer.setVisibility(View.GONE);
		timerButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		captureButton.setVisibility(View.VISIBLE);
		videoShotButton.setVisibility(View.GONE);
		cameraView.setFitFullView(false);
		squareLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.carema_video_icon_point_red , 0,0);
		rectangleLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_selector_filter_page_point , 0,0);
		videoLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera_selector_filter_page_point , 0,0);
		
		videoLabel.setTextColor(Color.WHITE);
		rectangleLabel.setTextColor(Color.WHITE);
		squareLabel.setTextColor(Color.parseColor("#ec8566"));
		refreshGalleryThumb();
	}

	/**
	 * Locks the controls so flings and mode buttons do nothing while the grid is open.
	 * showBottomControls reverses each visibility change made here and unlocks.
	 */
	public void showFilterGrid()
	{
		lockControls();
		videoLayout.setVisibility(View.GONE);
		squareLayout.setVisibility(View.GONE);
		rectangleLayout.setVisibility(View.GONE);
		filterGrid.setVisibility(View.VISIBLE);
		filterLayout.setVisibility(View.VISIBLE);
		hideLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
	}
	
	public void showBottomControls()
	{ 	
		unlockControls();
		videoLayout.setVisibility(View.VISIBLE);
		squareLayout.setVisibility(View.VISIBLE);
		rectangleLayout.setVisibility(View.VISIBLE);
		filterGrid.setVisibility(View.GONE);
		filterLayout.setVisibility(View.GONE);
		hideLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
	}
	
	public static Bitmap getVideoThumbnail(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.MICRO_KIND);
	}

	/**
	 * Returns null if the file cannot be opened or decoded, or memory runs out. Scaling ignores
	 * aspect ratio, so a 4000x3000 image becomes a 100x100 square.
	 */
	private static Bitmap loadThumbnail(Uri fileUri, Context context) {
		Bitmap bitmap = null;

		// try-with-resources closes the descriptor after decoding, and also when decoding fails.
		try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r")) {
			//decode the file and scale it to a 100x100 thumbnail
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

			Bitmap decoded = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			// A decode that returns null leaves bitmap null, so the caller sets a null image.
			if (decoded != null)
				bitmap = Bitmap.createScaledBitmap(decoded,100,100,true);

		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	
	
	
	/**
	 * Static so other screens can call it. It reads the static galleryButton and appContext, so it
	 * needs an onCreate to have run first. The last entry from listFiles is used; if its extension
	 * is not mp4, jpg or jpeg and there is one, the entry before it is used instead.
	 */
	public static void refreshGalleryThumb() {
		File dir = new File(GalleryUtil.getFolderPath());
		File[] files = dir.listFiles();
		Log.i("1==>", files.length +"");
		if(files.length > 0)
		{
			File file = files[files.length-1];

			String path = file.getPath();
			Log.i("2==>", path+"");
			// The extension is taken from the last 3 or 4 characters. For [a.jpg, b.tmp], b.tmp
			// matches none, so a.jpg is used. With a single file, no fallback is tried.
			if(files.length > 1 && !(path.substring(path.length() - 3, path.length()).equalsIgnoreCase("mp4") ||
					path.substring(path.length() - 3, path.length()).equalsIgnoreCase("jpg") ||
					path.substring(path.length() - 4, path.length()).equalsIgnoreCase("jpeg"))){
				file = files[files.length-2];
				path = file.getPath();
			}
			Log.i("3==>", path+"");
			// An mp4 gets a video frame thumbnail and a jpg or jpeg gets a scaled image. Any other
			// extension leaves the button image unchanged.
			if((path.substring(path.length() - 3, path.length()).equalsIgnoreCase("mp4"))){
				
				galleryButton.setImageBitmap(getVideoThumbnail(path));
				
			} else if ((path.substring(path.length() - 3, path.length()).equalsIgnoreCase("jpg") ||
					path.substring(path.length() - 4, path.length()).equalsIgnoreCase("jpeg"))){

				galleryButton.setImageBitmap(loadThumbnail(Uri.parse("file://" + path), appContext));

			}
			Log.i("1==>", file.getName());
		}
	}
	//locks the controls while capturing, recording or choosing a filter
	public void lockControls() {

		// recordButton and videoShotButton are not in this list, so they stay clickable; this lets
		// the second record click stop a recording.
		touchBlocked = 1;
		switchCameraButton.setEnabled(false);
		captureButton.setEnabled(false);
		timerButton.setEnabled(false);
		filterButton.setEnabled(false);
		galleryButton.setEnabled(false);
		menuButton.setEnabled(false);
		videoLayout.setEnabled(false);
		squareLayout.setEnabled(false);
		rectangleLayout.setEnabled(false);
	}

	//unlocks the controls again
	public void unlockControls() {

		// Setting touchBlocked back to 0 lets dispatchTouchEvent feed flings to the gesture
		// detector again.
		touchBlocked = 0;

		switchCameraButton.setEnabled(true);
		captureButton.setEnabled(true);
		timerButton.setEnabled(true);
		filterButton.setEnabled(true);
		galleryButton.setEnabled(true);
		menuButton.setEnabled(true);
		videoLayout.setEnabled(true);
		squareLayout.setEnabled(true);
		rectangleLayout.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		
		if(filterGrid.getVisibility()==View.VISIBLE)
		{
			showBottomControls();
		}
		else
		{
			Intent intent = new Intent(CameraDemoActivity1.this,ExitActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

//adapter for the filter thumbnails
	public class ThumbAdapter extends BaseAdapter {

		public ThumbAdapter(Integer[] ids) {
			this.filterIds = ids;
		}

		@Override
		public View getView(int position, View thumbView, ViewGroup parent) {
			if (thumbView == null) {
				thumbView = ViewGroup
						.inflate(parent.getContext(), R.layout.item_image, null);
			}

			ImageView imgView = thumbView.findViewById(R.id.img_thumb);
			imgView.setImageResource(this.getItemResId(position));

			imgView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The config is stored as well as applied, so the picture from captureRunnable
					// gets the filter that the preview shows.
					cameraView.setFilterWithConfig(FilterConfigs.configs[position]);
					currentFilterConfig = FilterConfigs.configs[position];

					showBottomControls();
				}
			});

			return thumbView;
		}

		private int getItemResId(int position) {
			return this.filterIds[position];
		}

		@Override
		public int getCount() {
			return this.filterIds.length;
		}

		@Override
		public Object getItem(int position) {
			return this.filterIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private final Integer[] filterIds;
	}
	/**
	 * Drawable IDs for the grid thumbnails, in the same index order as FilterConfigs.configs.
	 */
	Integer[] thumbResIds = {
			R.drawable.thumb_filter_1,
			R.drawable.thumb_filter_2,
			R.drawable.thumb_filter_9,
			R.drawable.thumb_filter_10,
			R.drawable.thumb_filter_11,
			R.drawable.thumb_filter_12,
			R.drawable.thumb_filter_13,
			R.drawable.thumb_filter_14,
			R.drawable.thumb_filter_19,
			R.drawable.thumb_filter_20,
			R.drawable.thumb_filter_21,
			R.drawable.thumb_filter_22,
			R.drawable.thumb_filter_23,
			R.drawable.thumb_filter_24,
			R.drawable.thumb_filter_25,
			R.drawable.thumb_filter_26,
			R.drawable.thumb_filter_27,
			R.drawable.thumb_filter_28,
			R.drawable.thumb_filter_29,
			R.drawable.thumb_filter_30,
			R.drawable.thumb_filter_31,
			R.drawable.thumb_filter_32,
			R.drawable.thumb_filter_33,
			R.drawable.thumb_filter_34,
			R.drawable.thumb_filter_35,
			R.drawable.thumb_filter_36,
			R.drawable.thumb_filter_37,
			R.drawable.thumb_filter_38,
			R.drawable.thumb_filter_39,
			R.drawable.thumb_filter_40,
			R.drawable.thumb_filter_41,
			R.drawable.thumb_filter_42,
			R.drawable.thumb_filter_43,
			R.drawable.thumb_filter_44,
			R.drawable.thumb_filter_45,
			R.drawable.thumb_filter_46,
			R.drawable.thumb_filter_47,
			R.drawable.thumb_filter_48,
			R.drawable.thumb_filter_49,
			R.drawable.thumb_filter_50,
			R.drawable.thumb_filter_51,
			R.drawable.thumb_filter_52,
			R.drawable.thumb_filter_53,
			R.drawable.thumb_filter_54,
			R.drawable.thumb_filter_55,
			R.drawable.thumb_filter_56,
			R.drawable.thumb_filter_57,
			R.drawable.thumb_filter_58,
			R.drawable.thumb_filter_59,
			R.drawable.thumb_filter_60,
			R.drawable.thumb_filter_61,
			R.drawable.thumb_filter_62,
			R.drawable.thumb_filter_63,
			R.drawable.thumb_filter_64,
			R.drawable.thumb_filter_65,
			R.drawable.thumb_filter_66,
			R.drawable.thumb_filter_67,
			R.drawable.thumb_filter_68,
			R.drawable.thumb_filter_69,
			R.drawable.thumb_filter_70,
			R.drawable.thumb_filter_71,
			R.drawable.thumb_filter_72,
			R.drawable.thumb_filter_73,
			R.drawable.thumb_filter_74,
			R.drawable.thumb_filter_75,
			R.drawable.thumb_filter_76,
			R.drawable.thumb_filter_77,
			R.drawable.thumb_filter_78,
			R.drawable.thumb_filter_79,
			R.drawable.thumb_filter_80,
			R.drawable.thumb_filter_81,
			R.drawable.thumb_filter_82,
			R.drawable.thumb_filter_83,
			R.drawable.thumb_filter_84,
			R.drawable.thumb_filter_85,
			R.drawable.thumb_filter_86,
			R.drawable.thumb_filter_87,
			R.drawable.thumb_filter_88,
			R.drawable.thumb_filter_89,
			R.drawable.thumb_filter_90,
			R.drawable.thumb_filter_91,
			R.drawable.thumb_filter_92,
			R.drawable.thumb_filter_93,
			R.drawable.thumb_filter_94,
			R.drawable.thumb_filter_95,
			R.drawable.thumb_filter_96,
			R.drawable.thumb_filter_97,
			R.drawable.thumb_filter_98,
			R.drawable.thumb_filter_99,
			R.drawable.thumb_filter_100,
			R.drawable.thumb_filter_101,
			R.drawable.thumb_filter_102,
			R.drawable.thumb_filter_103,
			R.drawable.thumb_filter_104
	};
	
	
}
