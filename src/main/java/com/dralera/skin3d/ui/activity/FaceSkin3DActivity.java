/*
 * Shows one image, named by the PATH extra, as a Unity-rendered 3D skin beside a plain image view,
 * switching among three modes held in the view model. onCreate adds a MyUnityPlayer view to
 * llSkin3dParent. Each onResume resumes the player and, one second later on the main thread,
 * decodes the file and sends its size, display type, bytes and Display to the "Main Camera"
 * object. While viewModel.loading is true, touches are dropped; ProcessImageDone clears it and
 * marks the player ready. Mode 1 hides the Unity container, mode 2 uses display type 0 and mode 3
 * uses type 1.
 */
package com.dralera.skin3d.ui.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.dralera.skin3d.R;
import com.dralera.skin3d.databinding.ActivityFaceSkin3dBinding;
import com.dralera.skin3d.ui.base.BaseActivity;
import com.dralera.skin3d.ui.base.DataBindingConfig;
import com.dralera.skin3d.ui.state.FaceSkin3DViewModel;
import com.dralera.skin3d.ui.widget.MyUnityPlayer;
import com.dralera.skin3d.utils.BitmapUtil;
import com.rxjava.rxlife.RxLife;
import com.unity3d.player.UnityPlayer;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FaceSkin3DActivity extends BaseActivity<ActivityFaceSkin3dBinding> {

	private MyUnityPlayer unityPlayer;
	private FaceSkin3DViewModel viewModel;

	@Override
	protected void initViewModel() {
		viewModel = getActivityScopeViewModel(FaceSkin3DViewModel.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		unityPlayer = new MyUnityPlayer(this);
		getDataBinding().llSkin3dParent.addView(unityPlayer.getView());
		LogUtils.e("3d-------------------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Player calls here and in the other lifecycle methods swallow any exception, so a
			// player failure there does not crash the activity.
			unityPlayer.resume();
		} catch (Exception e) {
		}
		// This runs on every resume, so the image is sent again each time the activity returns;
		// the timer is dropped if the activity is destroyed first.
		Observable.timer(1,TimeUnit.SECONDS).to(RxLife.toMain(this)).subscribe(new Consumer<Long>() {
			@Override
			public void accept(Long aLong) throws Throwable {
				try {
					String PATH = getIntent().getExtras().getString("PATH");
					LogUtils.e(PATH);
					// An unreadable file gives a null bitmap, and RxJava's Observable.just rejects
					// null with a NullPointerException, which the catch turns into finish();
					// missing extras end the same way.
					Bitmap originalBitmap = BitmapFactory.decodeFile(PATH);
					start3dSkin(originalBitmap);
				}catch (Exception e){
					LogUtils.e("3d-------------------"+e.toString());
					finish();
				}
			}
		});
	}

	@Override
	protected DataBindingConfig getDataBindingConfig() {
		// Binding variable ids: 2 = view model, 1 = click proxy
		return new DataBindingConfig(R.layout.activity_face_skin3d, 2,viewModel)
				.addBindingParam(1,new ClickProxy());
	}

	@Override
	protected void initObserve() {

	}


	public class ClickProxy {
		public void close(View view) {
			FaceSkin3DActivity.this.finish();
		}

		public void selectMode(Integer value) {
			LogUtils.e(value,viewModel.currentMode.get());
			// Reselecting the current mode does nothing. Otherwise the mode is stored, and the
			// Unity container is hidden for mode 1 and shown for modes 2 and 3.
			if (viewModel.currentMode.get() == value) {
				return;
			}
			viewModel.currentMode.set(value);
			getDataBinding().llSkin3dParent.setVisibility(value==1?View.GONE:View.VISIBLE);
			switch (value) {
				// Mode 1 sends nothing to Unity; the container was already hidden above.
				case 1:
					break;
				case 2:
					UnityPlayer.UnitySendMessage("Main Camera","setDisplayType",String.valueOf(0));
					UnityPlayer.UnitySendMessage("Main Camera","Display","0.8");
					break;
				case 3:
					UnityPlayer.UnitySendMessage("Main Camera","setDisplayType",String.valueOf(1));
					UnityPlayer.UnitySendMessage("Main Camera","Display","0.8");
					break;
			}
		}
	}

	public void ProcessImageDone() {
		Observable.timer(500,TimeUnit.MILLISECONDS).to(RxLife.toMain(this)).subscribe(new Consumer<Long>() {
			@Override
			public void accept(Long aLong) throws Throwable {
				// Clearing loading lets dispatchTouchEvent pass touches through again.
				viewModel.loading.set(false);
				// The container stays shown only in the 3D and smooth modes, as after a resume. Hiding
				// it also stops key and touch events from reaching Unity, since routing depends on
				// skin3dIsGone().
				unityPlayer.setReady(true);
				getDataBinding().llSkin3dParent.setVisibility(viewModel.currentMode.get() == 1 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While loading is true, every touch is dropped before it reaches any view.
		if (viewModel.loading.get()) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void start3dSkin(Bitmap bitmap) {
		// Observable.just throws at once on a null bitmap, before any message is sent; the error
		// consumer only sees failures raised inside accept.
		Observable.just(bitmap).to(RxLife.toMain(this)).subscribe(new Consumer<Bitmap>() {
			@Override
			public void accept(Bitmap bitmap) throws Throwable {
				UnityPlayer.UnitySendMessage("Main Camera","setWidth",String.valueOf(bitmap.getWidth()));
				UnityPlayer.UnitySendMessage("Main Camera","setHeight",String.valueOf(bitmap.getHeight()));
				// Mode 3 maps to display type 1 and any other mode to 0, so a reload keeps the
				// smooth mode.
				UnityPlayer.UnitySendMessage("Main Camera","setDisplayType",String.valueOf(viewModel.currentMode.get() == 3 ? 1 : 0));
				UnityPlayer.UnitySendMessage("Main Camera","setSingleBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(bitmap)));
				UnityPlayer.UnitySendMessage("Main Camera","Display","0.8");
				// The same bitmap also fills ivOriginalImage.
				getDataBinding().ivOriginalImage.setImageBitmap(bitmap);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Throwable {
				LogUtils.e(throwable);
			}
		});

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private boolean skin3dIsGone() {
		return getDataBinding().llSkin3dParent.getVisibility() == View.GONE;
	}

	@Override
	protected void onDestroy ()
	{
		// Destroy player
		super.onDestroy();
		try {
			unityPlayer.quit();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		try {
			unityPlayer.pause();
		} catch (Exception e) {
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		try {
			unityPlayer.lowMemory();
		} catch (Exception e) {
		}
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level reaches the player.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			try {
				unityPlayer.lowMemory();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		try {
			unityPlayer.configurationChanged(newConfig);
		} catch (Exception e) {
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		try {
			unityPlayer.windowFocusChanged(hasFocus);
		} catch (Exception e) {
		}
	}

	// Notify Unity of touch and key events while the 3D view is shown
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// While the container is shown, the event goes to the player alone and its result is
		// returned; super runs only when the container is gone or the player throws.
		if (!skin3dIsGone()) {
			try {
				return unityPlayer.injectEvent(event);
			} catch (Exception e) {
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (!skin3dIsGone()) {
			try {
				return unityPlayer.injectEvent(event);
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!skin3dIsGone()) {
			try {
				return unityPlayer.injectEvent(event);
			} catch (Exception e) {
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		if (!skin3dIsGone()) {
			try {
				return unityPlayer.injectEvent(event);
			} catch (Exception e) {
			}
		}
		return super.onGenericMotionEvent(event);
	}

}
