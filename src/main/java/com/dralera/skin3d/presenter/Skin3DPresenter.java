/*
 * Drives a Unity-based 3D skin view for the view this presenter is attached to. create3dSkinView
 * lazily builds one MyUnityPlayer from the attached view's context and returns its view.
 * start3dskin then sends the "Main Camera" object the bitmap's size, display type 0 and byte
 * string, ending with Display. setSmoothMode and set3dMode switch the display type to 1 or 0 and
 * finish with the same Display message. saveFile keeps a side copy of an existing file.
 */
package com.dralera.skin3d.presenter;

import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dralera.skin3d.base.BasePresenter;
import com.dralera.skin3d.ui.widget.MyUnityPlayer;
import com.dralera.skin3d.utils.BitmapUtil;
import com.dralera.skin3d.view.Iskin3DView;
import com.rxjava.rxlife.RxLife;
import com.unity3d.player.UnityPlayer;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;

public class Skin3DPresenter extends BasePresenter<Iskin3DView> {

	private MyUnityPlayer unityPlayer;
	private boolean isFirst = false;

	public View create3dSkinView(){
		// Only the first call creates the player, and later calls return the same view. The
		// attached view's context must be an AppCompatActivity, or the cast fails.
		if (unityPlayer==null) {
			unityPlayer = new MyUnityPlayer((AppCompatActivity)getView().getContext());
		}
		return unityPlayer.getView();
	}

	public boolean start3dskin(Bitmap bitmap) {
		if (getView() == null) {
			return isFirst;
		}
		// RxLife.toMain delivers on the main thread and ties the subscription to the activity's
		// lifecycle; errors raised while sending are only logged.
		Observable.just(bitmap).to(RxLife.toMain((AppCompatActivity) getView().getContext())).subscribe(new Consumer<Bitmap>() {
			@Override
			public void accept(Bitmap bitmap) throws Throwable {
				UnityPlayer.UnitySendMessage("Main Camera", "setMainBackgroundColor", "#E8E8E8");
				UnityPlayer.UnitySendMessage("Main Camera","setWidth",String.valueOf(bitmap.getWidth()));
				UnityPlayer.UnitySendMessage("Main Camera","setHeight",String.valueOf(bitmap.getHeight()));
				UnityPlayer.UnitySendMessage("Main Camera","setDisplayType",String.valueOf(0));
				UnityPlayer.UnitySendMessage("Main Camera","setSingleBytes", BitmapUtil.BytesToString(BitmapUtil.BitmapToByte(bitmap)));
				UnityPlayer.UnitySendMessage("Main Camera","Display","0.8");
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Throwable {
				LogUtils.e(throwable);
			}
		});

		return isFirst;
	}

	public MyUnityPlayer getUnityPlayer() {
		return unityPlayer;
	}


	public void saveImage(Bitmap bitmap){
	}

	public void setSmoothMode() {
		UnityPlayer.UnitySendMessage("Main Camera","setDisplayType",String.valueOf(1));
		UnityPlayer.UnitySendMessage("Main Camera","Display","0.8");
	}

	public void set3dMode() {
		UnityPlayer.UnitySendMessage("Main Camera","setDisplayType",String.valueOf(0));
		UnityPlayer.UnitySendMessage("Main Camera","Display","0.8");
	}

	public void saveFile(String pathSrc) {
		if (getView() == null) {
			return;
		}

		File file = new File(pathSrc);
		LogUtils.e("save  "+file.getPath());
		if (!file.exists()) {
			return;
		}
		// Copy once to "<name>.save" next to the original
		File newFile = new File(file.getParent() + "/"  + file.getName()+".save");
		// An existing .save file is never overwritten, so later calls keep the first copy; copy
		// failures are printed and otherwise ignored.
		if (!newFile.exists()) {
			try {
				FileUtils.copy(file, newFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
