package com.beldator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.beldator.gallery.GalleryActivity;
import com.beldator.sketch.FirstAppTutorialViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app as Android and a user do, hosted by Robolectric: the launcher activity first, then
 * each activity that an activity starts, each result handed back to the activity that asked for
 * it, the permissions allowed as the user would, until the gallery shows. It prints the screens it
 * went through and writes target/gallery.png. A second start goes straight to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	/** An activity on the task, with the request it was started by and the activity that asked. */
	static class Started {
		Activity activity;
		ShadowActivity.IntentForResult request;
		Activity caller;
	}

	@Test
	public void startReachesTheGallery() throws Exception {
		List<String> first = start();
		System.out.println("first start: " + first);
		assertEquals("[PermissionCheckActivity, BaseActivity, IntroActivity, FirstAppTutorialViewActivity, GalleryActivity]", first.toString());
		List<String> second = start();
		System.out.println("second start: " + second);
		assertEquals("[PermissionCheckActivity, BaseActivity, IntroActivity, GalleryActivity]", second.toString());
	}

	List<String> start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		launch.setClassName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		List<Started> task = new ArrayList<Started>();
		List<String> screens = new ArrayList<String>();
		Started top = launch(task, screens, new ShadowActivity.IntentForResult(launch, -1, null), null);
		for (int step = 0; step < 50 && !(top.activity instanceof GalleryActivity && !top.activity.isFinishing()); step++) {
			shadowOf(Looper.getMainLooper()).idle();
			PermissionsRequest asked = shadowOf(top.activity).getLastRequestedPermission();
			if (asked != null && app.checkSelfPermission(asked.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
				// the user allows what the dialog asks
				shadowOf(app).grantPermissions(asked.requestedPermissions);
				int[] granted = new int[asked.requestedPermissions.length];
				java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				top.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
				continue;
			}
			if (top.activity instanceof FirstAppTutorialViewActivity && !top.activity.isFinishing()) {
				// the user reads the tutorial and closes it
				ArrayList<View> close = new ArrayList<View>();
				top.activity.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
				close.get(0).performClick();
				continue;
			}
			// what the activity in front started (Robolectric keeps one list for the app)
			ShadowActivity.IntentForResult next = shadowOf(top.activity).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() == null) {
				// a system screen: the permission dialog, answered above, or the overlay setting,
				// which the user allows
				if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.intent.getAction())) {
					ShadowSettings.setCanDrawOverlays(true);
					shadowOf(top.activity).receiveResult(next.intent, Activity.RESULT_OK, null);
				}
				continue;
			}
			if (next != null) {
				top = launch(task, screens, next, top.activity);
				continue;
			}
			for (Started s : new ArrayList<Started>(task)) {
				if (s.activity.isFinishing()) {
					task.remove(s);
					if (s.request.requestCode >= 0 && find(task, s.caller) != null) {
						shadowOf(s.caller).receiveResult(s.request.intent, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
					}
				}
			}
			top = task.get(task.size() - 1);
		}
		assertEquals(GalleryActivity.class, top.activity.getClass());
		View root = top.activity.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/gallery.png");
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return screens;
	}

	static Started find(List<Started> task, Activity activity) {
		for (Started s : task) {
			if (s.activity == activity) {
				return s;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static Started launch(List<Started> task, List<String> screens, ShadowActivity.IntentForResult request, Activity caller) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
		Started s = new Started();
		s.activity = Robolectric.buildActivity(cls, request.intent).setup().get();
		s.request = request;
		s.caller = caller;
		task.add(s);
		screens.add(cls.getSimpleName());
		return s;
	}
}
