/*
 * Shows a full-screen comparison of two images, named by the PATHF and PATHS extras, in an
 * embedded Unity player beside plain image views. onCreate fixes the orientation from the SCREEN
 * extra, hides the system bars and adds the player's view to the parent frame. Each onResume
 * resumes the player, decodes both files on a worker thread, sends them to the "Main Camera"
 * object through setCompared and then shows them in the first and second image views. Touches are
 * dropped until ProcessImageDone hides the cover. Buttons pick original, 3D (display type 0) or
 * smooth (type 1) mode, and lifecycle and input events are forwarded to the player.
 */
package com.dralera.skin3d.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.dralera.skin3d.R;
import com.dralera.skin3d.ui.widget.MyUnityPlayer;
import com.dralera.skin3d.utils.BitmapUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.rxjava.rxlife.RxLife;
import com.unity3d.player.UnityPlayer;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * CancelAdapt opts this activity out of AndroidAutoSize's screen adaptation.
 */
public class CompareSkin3dExActivity extends AppCompatActivity implements CancelAdapt {

	private MyUnityPlayer player;

	private int screen;

	/**
	 * Immersive full-screen flags, applied in goneForNavBar and applied again by its visibility
	 * listener.
	 */
	private int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE;
	private View ll_3d_cover;
	private View switchParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.e("skin3d activity onCreate");
		// screen must be set before anything calls setRequestedOrientation, which always
		// substitutes it. The default is sensor landscape when the extra is absent.
		screen = getIntent().getIntExtra("SCREEN",ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		/**全屏显示*/
		goneForNavBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compare_export);

		player = new MyUnityPlayer(this);

		FrameLayout frameLayout = findViewById(R.id.parent);
		frameLayout.addView(player.getView());
		initView();
	}


	private void goneForNavBar() {
		// The immersive flags used here need KitKat, so older devices keep the normal bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(Color.TRANSPARENT);
			}

			// Whenever the system changes the bars, for example when they are revealed by a swipe,
			// the flags are set again with IMMERSIVE_STICKY added, so revealed bars hide again by
			// themselves.
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					int uiOptions = Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT
							? CompareSkin3dExActivity.this.uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							: CompareSkin3dExActivity.this.uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE;
					getWindow().getDecorView().setSystemUiVisibility(uiOptions);
				}
			});
		}
	}
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The argument is discarded: a request for SCREEN_ORIENTATION_PORTRAIT still applies
		// screen, for example sensor landscape by default.
		super.setRequestedOrientation(screen);
	}

	@Override
	protected void onResume(){
		super.onResume();
		player.resume();
		// This runs on every resume, not only the first, so both files are decoded and sent to
		// Unity again each time the activity returns to the front.
		showCompare();
	}





	/**
	 * After a 500 ms delay, delivered on the main thread and dropped if the activity is destroyed
	 * first, this enables touch input and removes the cover.
	 */
	public void ProcessImageDone() {
		Observable.timer(500,TimeUnit.MILLISECONDS).to(RxLife.toMain(this)).subscribe(new Consumer<Long>() {
			@Override
			public void accept(Long aLong) throws Throwable {
				touch = true;
				ll_3d_cover.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Gate for all touch input, set to true by ProcessImageDone.
	 */
	private boolean touch = false;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without calling super drops the event before any view sees it, including
		// the buttons and the player.
		if (!touch) {
			return false;
		}
		return super.dispatchTouchEvent(ev);

	}

	private void showCompare() {
		try {
			// executeBySingle runs doInBackground on a single background thread and delivers
			// onSuccess on the main thread.
			ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Bitmap[]>() {
				@Override
				public Bitmap[] doInBackground() throws Throwable {
					// getExtras() returns null for an intent without extras, which would throw
					// here instead of returning null.
					String PATHF = getIntent().getExtras().getString("PATHF");
					String PATHS = getIntent().getExtras().getString("PATHS");
					LogUtils.e(PATHF,PATHS);
					// Both paths are required; a null or empty one makes onSuccess finish the
					// activity.
					if (StringUtils.isEmpty(PATHF) || StringUtils.isEmpty(PATHS)) {
						return null;
					}
					// decodeFile returns null for an unreadable file, which finishes the activity
					// too, as Unity would never call back and the cover would stay.
					Bitmap originalBitmap = BitmapFactory.decodeFile(PATHF);
					Bitmap skin3dBitmap= BitmapFactory.decodeFile(PATHS);
					if (originalBitmap == null || skin3dBitmap == null) {
						return null;
					}
					// Sent before setCompared, so Unity gets the white background ahead of the
					// sizes, images and Display.
					UnityPlayer.UnitySendMessage("Main Camera", "setMainBackgroundColor", "#FFFFFF");
					setCompared(originalBitmap,skin3dBitmap);
					return new Bitmap[]{originalBitmap,skin3dBitmap};
				}

				@Override
				public void onSuccess(Bitmap[] result) {
					if (result==null) {
						CompareSkin3dExActivity.this.finish();
					}else {
						((AppCompatImageView)findViewById(R.id.first)).setImageBitmap(result[0]);
						((AppCompatImageView)findViewById(R.id.second)).setImageBitmap(result[1]);
					}
				}
			});
		}catch (Exception ex) {
			// Only a failure to submit the task lands here; exceptions inside doInBackground occur
			// later on the worker thread.
			LogUtils.e(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Shared debounced handler for the mode buttons; repeated taps inside the debounce window are
	 * ignored.
	 */
	ClickUtils.OnDebouncingClickListener onDebouncingClickListener = new ClickUtils.OnDebouncingClickListener() {
		@Override
		public void onDebouncingClick(View view) {
			selectImgFunction(view);
		}
	};

	private View iv_close;
	private View btn_originalimg;
	private View btn_3dimg;
	private View btn_smoothimg;
	private View ll_ori;
	/**
	 * Must run after setContentView, because every view here is looked up in that layout.
	 */
	private void initView() {
		ll_3d_cover = findViewById(R.id.ll_3d_cover);
		ll_ori = findViewById(R.id.ll_ori);
		iv_close = findViewById(R.id.iv_close);
		btn_originalimg = findViewById(R.id.btn_originalimg);
		btn_3dimg = findViewById(R.id.btn_3dimg);
		btn_smoothimg = findViewById(R.id.btn_smoothimg);
		iv_close.setOnClickListener(onDebouncingClickListener);
		btn_originalimg.setOnClickListener(onDebouncingClickListener);
		btn_3dimg.setOnClickListener(onDebouncingClickListener);
		btn_smoothimg.setOnClickListener(onDebouncingClickListener);

		// A view keeps only one click listener, so this replaces the debouncing listener set
		// above, and close taps never reach selectImgFunction.
		iv_close.setOnClickListener(v -> {
			try {
				Intent intent = new Intent();
				String PACKAGE_NAME = getIntent().getExtras().getString("ORIGIN_PACKAGE");
				String CLASS_NAME = getIntent().getExtras().getString("ORIGIN_CLASS");
				// If both ORIGIN_PACKAGE and ORIGIN_CLASS are non-empty, that activity is started
				// with "3d" set to true. Any failure, such as missing extras or an unknown class,
				// is ignored, and this activity still finishes.
				if (PACKAGE_NAME != null && CLASS_NAME != null && !PACKAGE_NAME.equals("") && !CLASS_NAME.equals("")) {
					intent.putExtra("3d",true);
					intent.setClassName(PACKAGE_NAME,CLASS_NAME);
					startActivity(intent);
				}
			} catch (Exception e) {
			}
			CompareSkin3dExActivity.this.finish();
		});

		// Original mode is the starting selection, which is why the reset switch starts hidden.
		btn_originalimg.setSelected(true);
		switchParent = findViewById(R.id.switchParent);
		switchParent.setVisibility(View.GONE);
		SwitchButton switchBtn = findViewById(R.id.switchBtn);
		switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked sends Reset "1", unchecked sends "0".
				setReset(isChecked ? 1 : 0);
			}
		});

	}

	private void selectImgFunction(View v) {
		// Tapping the already selected button does nothing, so Unity is not sent the same mode
		// twice.
		if (v.isSelected()) {
			return;
		}

		// Clears all three mode buttons before selecting v, so exactly one stays selected.
		btn_3dimg.setSelected(false);
		btn_originalimg.setSelected(false);
		btn_smoothimg.setSelected(false);
		v.setSelected(true);
		if (v.getId()==R.id.btn_3dimg) {
			ll_ori.setVisibility(View.GONE);
			switchParent.setVisibility(View.VISIBLE);
			set3dMode();
		}else if(v.getId()==R.id.btn_smoothimg){
			ll_ori.setVisibility(View.GONE);
			switchParent.setVisibility(View.VISIBLE);
			setSmoothMode();
		}else if(v.getId()==R.id.btn_originalimg) {
			ll_ori.setVisibility(View.VISIBLE);
			switchParent.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy ()
	{
		// Destroy player
		super.onDestroy();
		player.quit();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		player.pause();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		player.lowMemory();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level is passed on; lesser trim levels are ignored.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			player.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		player.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		player.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Key, touch and generic motion events go to the player and then to normal handling; the
		// return value is always super's.
		player.injectEvent(event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		player.injectEvent(event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		player.injectEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		player.injectEvent(event);
		return super.onGenericMotionEvent(event);
	}
	/**
	 * Single-image variant of setCompared: it always uses display type 0 and sends setSingleBytes
	 * instead of two byte strings.
	 */
	public void setSingle(Bitmap bitmap) {
		initUnityShow(bitmap);
		setDisplayType(0);
		UnityPlayer.UnitySendMessage("Main Camera","setSingleBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(bitmap)));
		display();
	}
	public void setCompared(Bitmap bitmap1, Bitmap bitmap2) {
		if(bitmap1==null||bitmap2==null){
			return;
		}
		// Unity gets the size of the first image only; for a 1080×1440 first image it receives
		// setWidth "1080" and setHeight "1440".
		initUnityShow(bitmap1);
		// The images are sent again on every resume, so the selected smooth mode is kept.
		setDisplayType(btn_smoothimg.isSelected() ? 1 : 0);
		UnityPlayer.UnitySendMessage("Main Camera","setFirstBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(bitmap1)));
		UnityPlayer.UnitySendMessage("Main Camera","setSecondBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(bitmap2)));
		display();
	}
	private void initUnityShow(Bitmap bitmap) {
		UnityPlayer.UnitySendMessage("Main Camera","setWidth",String.valueOf(bitmap.getWidth()));
		UnityPlayer.UnitySendMessage("Main Camera","setHeight",String.valueOf(bitmap.getHeight()));
	}
	private void setDisplayType(int displayType) {
		// 0 selects the 3D view and 1 the smooth view, the same values set3dMode and setSmoothMode
		// use.
		UnityPlayer.UnitySendMessage("Main Camera","setDisplayType",displayType+"");
	}
	private void display() {
		UnityPlayer.UnitySendMessage("Main Camera","Display","0.8");
	}

	private void setReset(int isReset) {
		UnityPlayer.UnitySendMessage("Main Camera","Reset",isReset+"");
	}

	private void setSmoothMode() {
		setDisplayType(1);
		display();
	}
	private void set3dMode() {
		setDisplayType(0);
		display();
	}


	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations turns off the window transition on close; startActivity
		// below does the same on open.
		overridePendingTransition(0,0);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(0,0);
	}
}
