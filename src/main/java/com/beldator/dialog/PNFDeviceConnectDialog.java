/*
 * Shows a borderless, untitled, non-cancelable dialog holding a single image that plays a scale
 * animation, and closes itself when that animation ends. The constructor builds the view and wires
 * the animation listener, start() shows the dialog, and the listener's end callback calls
 * finish(), which drops the view and animation references before dismissing.
 */
package com.beldator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.beldator.sketchpro.R;

public class PNFDeviceConnectDialog extends Dialog {

	ImageView connectDialogImgView;
	Animation connectAnimation;

	public PNFDeviceConnectDialog(Context context, int drawable) {
		super(context);
		// Window setup runs before setContentView, since requestWindowFeature must be called
		// before content is added.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_device_connect_view);
		setCancelable(false);
		connectDialogImgView = (ImageView) findViewById(R.id.connectDialogImgView);
		connectAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
		// drawable is a resource id, used as the image's background.
		connectDialogImgView.setBackgroundResource(drawable);
		connectDialogImgView.setAnimation(connectAnimation);
		// Close the dialog once the connect animation has played
		connectAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
	}

	public void start() {
		show();
	}

	public void finish() {
		if (connectDialogImgView != null) {
			connectDialogImgView = null;
		}
		if (connectAnimation != null) {
			connectAnimation = null;
		}
		dismiss();
	}
}
