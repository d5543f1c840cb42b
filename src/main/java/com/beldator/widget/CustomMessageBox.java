/*
 * Shows a modal popup with a message and up to seven button slots. The caller passes button
 * labels, colours and a selected index to the constructor, sets message, cancel mode, listeners
 * and orientation, then calls show, which builds a CustomDialog from those fields. The dialog
 * reports clicks and cancels through two DialogInterface adapters, which forward them as
 * CustomMessageBox callbacks to whichever listeners are set at that moment. dismiss closes the
 * dialog made by the latest show.
 */
package com.beldator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldator.sketchpro.R;

public class CustomMessageBox {
	protected Context mContext;
	protected CharSequence mTitle;
	protected CharSequence mMessage;
	protected View mView = null;
	protected int nButtonCnt;
	protected String[] mButtonText;
	protected int[] mButtonTextColor;
	protected int[] mButtonDrawId;
	/**
	 * Index of the button shown in the selected state; a value outside the button range leaves
	 * none selected.
	 */
	protected int mButtonSelect;
	/**
	 * When true, the back key cancels the dialog and the cancel reaches mOnCancelListener.
	 */
	protected boolean mCancelable = true;
	protected int mTitleDrawId;
	/**
	 * -1 matches neither LinearLayout orientation constant, so by default the vertical layout is
	 * used.
	 */
	protected int mButtonOrientation = -1;
	
	private CustomDialog mDialog;
	protected OnClickListener mOnClickListener;
	protected OnCancelListener mOnCancelListener;

	/**
	 * The arrays are copied element by element, so later changes to the caller's arrays do not
	 * reach the box; colorButtonTextColor needs at least as many entries as strButtonText.
	 */
	public CustomMessageBox(Context context, String[] strButtonText, int[] colorButtonTextColor, int nSelectIdx) {
		mContext = context;
		nButtonCnt = strButtonText.length;
		mButtonText = new String[nButtonCnt];
		mButtonTextColor = new int[nButtonCnt];
		mButtonDrawId = new int[nButtonCnt];
		for (int i=0; i<nButtonCnt; i++) {
			mButtonText[i] = strButtonText[i];
			mButtonTextColor[i] = colorButtonTextColor[i];
		}
		mButtonSelect = nSelectIdx;
	}
	
	public void setText(CharSequence message) {
		mMessage = message;
	}

	public void setCancelable(boolean mode) {
		mCancelable = mode;
	}

	// ボタン選択処理
	public void setButtonOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	// キャンセル処理
	public void setOnCancelListener(OnCancelListener listener) {
		mOnCancelListener = listener;
	}
	
	// ボタン配置
	public void setButtonOrientation(int orientation) {
		// Read in the CustomDialog constructor, so it only affects boxes shown after this call.
		mButtonOrientation = orientation;
	}
	
	public void setView(View view) {
		mView = view;
	}
	
	public void show() {
		// Each call builds a new dialog; mDialog keeps only the latest, so after two calls the
		// earlier dialog is out of reach of dismiss.
		CustomDialog dialog = new CustomDialog(mContext);
		dialog.setMessage(mMessage);
		dialog.setButtons(nButtonCnt, mButtonText, mButtonTextColor, mButtonSelect, onClickListener);
		dialog.setCancelable(mCancelable);
		dialog.setOnCancelListener(onCancelListener);
		dialog.setView(mView);
		dialog.show();
		mDialog = dialog;
	}
	
	public void dismiss() {
		// mDialog is null before show and after a dismiss, so extra calls do nothing.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	public interface OnClickListener {
		public void onClick(CustomMessageBox dialog, int which);
	}
	
	public interface OnCancelListener {
		public void onCancel(CustomMessageBox dialog);
	}
	
	/**
	 * Looks up mOnClickListener at click time, so a listener set after show still receives clicks;
	 * which is the zero-based button index.
	 */
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(mOnClickListener != null) {
				mOnClickListener.onClick(CustomMessageBox.this, which);
			}
		}
	};
	
	/**
	 * Like the click adapter, reads mOnCancelListener only when the cancel happens.
	 */
	private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if(mOnCancelListener != null) {
				mOnCancelListener.onCancel(CustomMessageBox.this);
			}
		}
	};
	
	private class CustomDialog extends Dialog {
		private FrameLayout mRootPanel;
		/**
		 * True while the opening animation runs; button clicks are ignored until it ends.
		 */
		boolean isAnimation = false;
		
		private LinearLayout customPopupBtnMainLay;
		private FrameLayout customPopupMessageTextLayout;
		private LinearLayout customPopupMargin;
		private TextView customPopupMessageText;
		/**
		 * Seven slots, matching the seven button layouts looked up by id in the inflated panel.
		 */
		private FrameLayout[] customPopupBtnLay = new FrameLayout[7];
		private Button[] customPopupBtn = new Button[7];
		private TextView[] customPopupBtnText = new TextView[7];
		
		public CustomDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Replaces the window's default background with a transparent one so only the inflated
			// panel is visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only HORIZONTAL picks the side-by-side layout; every other value, including the
			// default -1, picks the vertical one.
			if (mButtonOrientation == LinearLayout.HORIZONTAL) {
				mRootPanel = (FrameLayout)inflater.inflate(R.layout.custom_popupbox_hor, null);
			} else {
				mRootPanel = (FrameLayout)inflater.inflate(R.layout.custom_popupbox_ver, null);
			}
			customPopupBtnMainLay = (LinearLayout)mRootPanel.findViewById(R.id.customPopupBtnMainLay); 
			// The weight sum equals the button count, so the weights of the visible slots are
			// shared out over that many buttons.
			customPopupBtnMainLay.setWeightSum(nButtonCnt);
			customPopupMessageTextLayout = (FrameLayout)mRootPanel.findViewById(R.id.customPopupMessageTextLayout);
			customPopupMargin = (LinearLayout)mRootPanel.findViewById(R.id.customPopupMargin);
			customPopupMessageText = (TextView)mRootPanel.findViewById(R.id.customPopupMessageText);
			customPopupBtnLay[0] = (FrameLayout)mRootPanel.findViewById(R.id.customPopup1BtnLay);
			customPopupBtn[0] = (Button)mRootPanel.findViewById(R.id.customPopup1Btn);
			customPopupBtnText[0] = (TextView)mRootPanel.findViewById(R.id.customPopup1BtnText);
			customPopupBtnLay[1] = (FrameLayout)mRootPanel.findViewById(R.id.customPopup2BtnLay);
			customPopupBtn[1] = (Button)mRootPanel.findViewById(R.id.customPopup2Btn);
			customPopupBtnText[1] = (TextView)mRootPanel.findViewById(R.id.customPopup2BtnText);
			customPopupBtnLay[2] = (FrameLayout)mRootPanel.findViewById(R.id.customPopup3BtnLay);
			customPopupBtn[2] = (Button)mRootPanel.findViewById(R.id.customPopup3Btn);
			customPopupBtnText[2] = (TextView)mRootPanel.findViewById(R.id.customPopup3BtnText);
			customPopupBtnLay[3] = (FrameLayout)mRootPanel.findViewById(R.id.customPopup4BtnLay);
			customPopupBtn[3] = (Button)mRootPanel.findViewById(R.id.customPopup4Btn);
			customPopupBtnText[3] = (TextView)mRootPanel.findViewById(R.id.customPopup4BtnText);
			customPopupBtnLay[4] = (FrameLayout)mRootPanel.findViewById(R.id.customPopup5BtnLay);
			customPopupBtn[4] = (Button)mRootPanel.findViewById(R.id.customPopup5Btn);
			customPopupBtnText[4] = (TextView)mRootPanel.findViewById(R.id.customPopup5BtnText);
			customPopupBtnLay[5] = (FrameLayout)mRootPanel.findViewById(R.id.customPopup6BtnLay);
			customPopupBtn[5] = (Button)mRootPanel.findViewById(R.id.customPopup6Btn);
			customPopupBtnText[5] = (TextView)mRootPanel.findViewById(R.id.customPopup6BtnText);
			customPopupBtnLay[6] = (FrameLayout)mRootPanel.findViewById(R.id.customPopup7BtnLay);
			customPopupBtn[6] = (Button)mRootPanel.findViewById(R.id.customPopup7Btn);
			customPopupBtnText[6] = (TextView)mRootPanel.findViewById(R.id.customPopup7BtnText);
			
			// Hides the slots past the button count, e.g. 3 buttons hide slots 3 to 6; a count of
			// 7 or any unlisted value hides none.
			switch (nButtonCnt) {
				case 1:
					customPopupBtnLay[1].setVisibility(View.GONE);
					customPopupBtnLay[2].setVisibility(View.GONE);
					customPopupBtnLay[3].setVisibility(View.GONE);
					customPopupBtnLay[4].setVisibility(View.GONE);
					customPopupBtnLay[5].setVisibility(View.GONE);
					customPopupBtnLay[6].setVisibility(View.GONE);
					break;
				case 2:
					customPopupBtnLay[2].setVisibility(View.GONE);
					customPopupBtnLay[3].setVisibility(View.GONE);
					customPopupBtnLay[4].setVisibility(View.GONE);
					customPopupBtnLay[5].setVisibility(View.GONE);
					customPopupBtnLay[6].setVisibility(View.GONE);
					break;
				case 3:
					customPopupBtnLay[3].setVisibility(View.GONE);
					customPopupBtnLay[4].setVisibility(View.GONE);
					customPopupBtnLay[5].setVisibility(View.GONE);
					customPopupBtnLay[6].setVisibility(View.GONE);
					break;
				case 4:
					customPopupBtnLay[4].setVisibility(View.GONE);
					customPopupBtnLay[5].setVisibility(View.GONE);
					customPopupBtnLay[6].setVisibility(View.GONE);
					break;
				case 5:
					customPopupBtnLay[5].setVisibility(View.GONE);
					customPopupBtnLay[6].setVisibility(View.GONE);
					break;
				case 6:
					customPopupBtnLay[6].setVisibility(View.GONE);
					break;
			}
			
			setContentView(mRootPanel);
			
			// アニメーション開始
			isAnimation = true;
			Animation anime = AnimationUtils.loadAnimation(mContext, R.anim.show_popup_menu);
			mRootPanel.startAnimation(anime);
			anime.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					isAnimation = false;
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationStart(Animation animation) {
				}
			});
		}
		
		public void setView(View view) {
		}
		
		public void setMessage(CharSequence text) {
			// A null or empty message hides both the text area and its margin.
			if (text == null || text.toString().isEmpty()) {
				customPopupMessageText.setText("");
				customPopupMessageTextLayout.setVisibility(View.GONE);
				customPopupMargin.setVisibility(View.GONE);
			} else {
				customPopupMessageText.setText(text);
				customPopupMessageTextLayout.setVisibility(View.VISIBLE);
				customPopupMargin.setVisibility(View.VISIBLE);
			}
		}
		
		public void setButtons(int nButtonCnt, String[] strButtonText, int[] colorButtonTextColor, int nSelectIdx, DialogInterface.OnClickListener onClickListener) {
			// The parameter nButtonCnt shadows the field of the same name; the loop fills the
			// first nButtonCnt slots with label, colour, selection and click handler.
			for (int btn=0; btn<nButtonCnt; btn++) {
				customPopupBtnText[btn].setText(strButtonText[btn]);
				// ボタン文字色設定
				customPopupBtnText[btn].setTextColor(colorButtonTextColor[btn]);
				// 選択ボタン設定
				if (btn == nSelectIdx)	{
					customPopupBtn[btn].setSelected(true);
				}
				// A final copy of the loop index is captured, so each handler reports its own
				// button index.
				final int which = btn;
				customPopupBtn[btn].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Ignore clicks while the show animation runs
						if(!isAnimation) {
							// A click does not close the dialog by itself here; closing is left to
							// the listener or to dismiss.
							onClickListener.onClick(CustomDialog.this, which);
						}
					}
				});
			}
		}
	}
}
