/*
 * Hosts the pen tutorial pages in a flipper view and closes with a slide animation. Creation
 * registers with the activity manager and starts a LoadingProgressView whose callbacks build three
 * tutorial layouts, bind them to the flipper, and then have each layout place its guide texts. The
 * tutorial test buttons cycle the resource locale through a fixed language list and refill one
 * page in that language. Back and close are ignored until the window first gains focus, and while
 * the started-activity or animation flags are set.
 */
package com.beldator.option;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.progress.LoadingProgressView;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.ui.widget.TutoFlipperView;

public class Pen2TutorialViewActivity extends Activity {
	private PNFActivityManager am = PNFActivityManager.getInstance();
	LoadingProgressView progressView;
	TutoFlipperView flipperView;

	/**
	 * Order matters: the update callback and penTutorialTestClicked cast entries 0, 1 and 2 to
	 * specific layout classes by position.
	 */
	CopyOnWriteArrayList<LinearLayout> tutoList = new CopyOnWriteArrayList<LinearLayout>();
	/**
	 * Index into both langList and langFullList. It advances after every test click and wraps to
	 * 0.
	 */
	int langOffset = 0;
    String langList[] = { "ko", "en", "de", "es", "fr", "it", "ja", "zh_CN", "zh_TW" };
    String langFullList[] = { "korea", "english", "germany", "spaish", "french", "italian", "japanes", "chinese sim", "chinese tra" };

	// Activity Show/Hide Variable
	int showActivityMode = 0;
	boolean isStartActivity = false, isAnimation = false, isShowMessageBox = false, isShowProgress = false;
	boolean isFirstActivitFocus = true;
	boolean isHasFocus = false;
	boolean isDestroy = false;

	@Override
	protected void onResume() {
		super.onResume();

		// 다른 액티비티 결과 처리용 객체 클리어
		if (BizCom.penController != null) {
			BizCom.penController.SetRetObj(null);
			BizCom.penController.SetRetObjForEnv(null);
		}
		
		BizCom.SetRetObjForMsg(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isDestroy = true;
		// Undoes the registration made in activityInitData.
		am.removeActivity(this);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		isHasFocus = hasFocus;
		// The first focus change clears isFirstActivitFocus; back and close do nothing until it
		// does.
		if (isFirstActivitFocus == true)
			isFirstActivitFocus = false;
	}
	
	@Override
	public void onBackPressed() {
		// 백버튼 동작 처리함(제외처리)
		if (isStartActivity == true)return;
		if (isAnimation == true)return;
		if (isHasFocus == false)return;
		if (isFirstActivitFocus == true)return;
		
		// Reached only when every guard passes, and closes with RESULT_CANCELED and no result
		// data.
		finishActivityAnim(RESULT_CANCELED, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed, so it has no effect here.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the flag that blocks back while another activity is open.
		isStartActivity = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 종료처리
		if (savedInstanceState != null){
			// A restored instance closes itself instead of rebuilding the tutorial pages.
			finish(); 
			return;	
		}

		activityInitData();
	}

	void activityInitData() {
		am.addActivity(this);

		Intent i = getIntent();
		// Read from the "showAnimMode" extra, or 0 when the extra is absent.
		showActivityMode = Define.getIntExtras(i, "showAnimMode", 0);

		setContentView(R.layout.tutorialview_pen);
		flipperView = (TutoFlipperView)findViewById(R.id.flipperView);
		
		uiUpdate();
	}

	void uiUpdate() {
		// In onResultBackground, status 0 builds the pages. In onResultUpdate, 0 binds the list to
		// the flipper and 1 positions each page's texts. Each step ends by reporting success() to
		// the progress view.
		progressView = new LoadingProgressView(Pen2TutorialViewActivity.this, 2);
		progressView.setOnDataListener(new LoadingProgressView.OnDataListener() {
			@Override
			public void onResultBackground(int status) {
				if (status == 0) {
					tutoList.add(new Pen2Tutorial1Layout(Pen2TutorialViewActivity.this));
					tutoList.add(new Pen2Tutorial2Layout(Pen2TutorialViewActivity.this));
					tutoList.add(new Pen2Tutorial3Layout(Pen2TutorialViewActivity.this));
				}
				progressView.success();
			}

			@Override
			public void onResultUpdate(int status) {
				if (status == 0) {
					// base
					flipperView.initViewData(Pen2TutorialViewActivity.this, tutoList);
				} else if (status == 1) {
					// last
					((Pen2Tutorial1Layout)tutoList.get(0)).uiUpdate();
					((Pen2Tutorial2Layout)tutoList.get(1)).uiUpdate();
					((Pen2Tutorial3Layout)tutoList.get(2)).uiUpdate();
				}
				progressView.success();
			}

			@Override
			public void onResultPostExecute() {
				progressView.dismiss();
				// Dropped after dismissal so the finished progress view is not kept.
				progressView = null;
			}
		});
		progressView.execute();
	}

	public void tutorialCloseClicked(View v) {
		if (isFirstActivitFocus == true)
			return;
		if (isAnimation == true)
			return;
		Define.viewClickedDelay(v);

		finishActivityAnim(RESULT_CANCELED, null);
	}

	public void penTutorialTestClicked(View v) {
		if (isFirstActivitFocus == true)
			return;
		if (isAnimation == true)
			return;
		Define.viewClickedDelay(v);
		
		// The view's tag must be a String holding the page index as digits, otherwise the cast or
		// the parse throws.
		penTutorialTestClicked(Integer.parseInt((String)v.getTag()));
	}

	
	public void penTutorialTestClicked(int index) {
        Locale locale;
        // zh_CN and zh_TW are split into language and country because Locale takes those as
        // separate arguments. Other codes are used as the language alone.
        if (langList[langOffset].equals("zh_CN")) {
            locale = new Locale("zh", "CN");
        } else {
            if (langList[langOffset].equals("zh_TW")) {
                locale = new Locale("zh", "TW");
            } else {
                locale = new Locale(langList[langOffset]);
            }
        }
        
        // Sets both the JVM default locale and the resource configuration, so resources resolved
        // afterwards use that language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        
		// An index other than 0 to 2 changes the locale but refills no page.
		switch (index) {
		case 0:
			((Pen2Tutorial1Layout)tutoList.get(0)).testClicked(langFullList[langOffset]);
			break;
		case 1:
			((Pen2Tutorial2Layout)tutoList.get(1)).testClicked(langFullList[langOffset]);
			break;
		case 2:
			((Pen2Tutorial3Layout)tutoList.get(2)).testClicked(langFullList[langOffset]);
			break;
		}
		// For example, after zh_TW at offset 8 the offset becomes 9, which equals the list length,
		// so it wraps to 0 (ko).
		if ((++langOffset) == langList.length) {
			langOffset = 0;
		}
	}

	void finishActivityAnim(int resultCode, Intent setResultIntent) {
		setResult(resultCode, setResultIntent);
		finish();
		// The transition override follows finish() so the closing uses the slide animations.
		overridePendingTransition(R.anim.push_right_in_fast, R.anim.push_right_out);
	}
}
