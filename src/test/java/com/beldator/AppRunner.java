/*
 * Keeps its own task stack of Started entries, with the top last, alongside Robolectric's
 * activities. Each settle idles the main looper in 100 ms slices and calls step, which does one
 * thing in priority order: answer a pending permission request, launch or record a new intent,
 * finish one finishing activity, or resume the top one. Results flow from finish back to the
 * caller through receiveResult, and screens records each launched class name.
 */
package com.beldator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.beldator.common.BizCom;
import com.beldator.gallery.GalleryActivity;
import com.beldator.sketch.FirstAppTutorialViewActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSettings;

/**
 * Runs the app as Android and a user do, hosted by Robolectric: it starts the launcher activity,
 * starts each activity that the activity in front starts, hands each result back to the activity
 * that asked for it, moves the lifecycle and window focus along, and allows the permissions as
 * the user would. Tests drive the app through it: start() brings the gallery up, then a test taps
 * views of top() and calls settle().
 */
public class AppRunner {

	/** An activity on the task, with the request it was started by and the activity that asked. */
	static class Started {
		ActivityController<? extends Activity> controller;
		ShadowActivity.IntentForResult request;
		/**
		 * The entry that launched this one, or null for the launcher activity; this activity's
		 * result goes to it.
		 */
		Started caller;
		/**
		 * Whether the runner last moved this activity to resumed; step and finish read it so they
		 * neither pause twice nor skip a resume.
		 */
		boolean resumed;
	}

	public final List<String> screens = new ArrayList<String>();
	final List<Started> task = new ArrayList<Started>();
	final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app from its launcher until the gallery shows; a first-run tutorial is read and closed. */
	public static AppRunner start() {
		// A new process has none of the statics an earlier run left: the pen controller, and
		// FileProvider's paths, which name the earlier run's folders; and none of its timers,
		// whose pending work (the drawing view's snapshot, 3 s after a stroke) would reach
		// BizCom's layers.
		long deadline = System.currentTimeMillis() + 4000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) {
				try {
					// Each timer thread gets at most the time left before the shared 4 s deadline,
					// and at least 1 ms, because join(0) would wait forever.
					t.join(Math.max(1, deadline - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		BizCom.penController = null;
		try {
			// The cache is a private static field, so it is reached by reflection and then
			// emptied.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		AppRunner runner = new AppRunner();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(runner.app.getPackageName());
		// Resolves this package's launcher activity and names it explicitly, because launch loads
		// the class named by the component.
		launch.setClassName(runner.app, runner.app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		// Request code -1 means no result is wanted, so finish hands nothing back for this
		// activity.
		runner.launch(new ShadowActivity.IntentForResult(launch, -1, null), null);
		for (int i = 0; i < 20 && !(runner.top() instanceof GalleryActivity); i++) {
			runner.settle();
			if (runner.top() instanceof FirstAppTutorialViewActivity) {
				runner.clickText("Close");	// the user reads the tutorial and closes it
			}
		}
		return runner;
	}

	/** The activity in front. */
	public Activity top() {
		return task.get(task.size() - 1).controller.get();
	}

	/** Taps the view of the activity in front that shows this text, then lets the app settle. */
	public void clickText(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// The first view found is tapped; if none is found, get(0) throws
		// IndexOutOfBoundsException.
		top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		settle();
	}

	/** Taps a view of the activity in front, then lets the app settle. */
	public void click(int id) {
		top().findViewById(id).performClick();
		settle();
	}

	/**
	 * Runs the app until it is quiet: posted work (and the time it waits for), background work
	 * that posts back, started activities, finished ones and their results.
	 */
	public void settle() {
		// Stops after five quiet steps in a row, but never while BizCom.progressView is set, and
		// gives up after 600 rounds, about a minute of idled time.
		for (int quiet = 0, i = 0; i < 600 && (quiet < 5 || BizCom.progressView != null); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			quiet = step() ? 0 : quiet + 1;
			try {
				// The short real sleep lets background threads run and post back before the next
				// idle.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app settle until the condition holds; the app works on its own threads meanwhile. */
	public void waitFor(Callable<Boolean> done) throws Exception {
		// Makes up to 60 checks 250 ms apart, each followed by a settle. A condition that never
		// holds just ends the loop, so the caller must check again.
		for (int i = 0; i < 60 && !done.call(); i++) {
			Thread.sleep(250);
			settle();
		}
	}

	/** One step of what Android does; false when there was nothing to do. */
	boolean step() {
		Started top = task.get(task.size() - 1);
		Activity front = top.controller.get();
		PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
		// Only a request that is not yet granted counts, so the same last request is not answered
		// again on every step.
		if (asked != null && app.checkSelfPermission(asked.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
			// the user allows what the dialog asks
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			int[] granted = new int[asked.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			return true;
		}
		// what the activity in front started (Robolectric keeps one list for the app)
		ShadowActivity.IntentForResult next = shadowOf(front).getNextStartedActivityForResult();
		if (next != null) {
			if (next.intent.getComponent() == null || !next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
				// a system screen: the permission dialog, answered above, or the overlay setting,
				// which the user allows; other apps' screens stay with the test
				if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.intent.getAction())) {
					ShadowSettings.setCanDrawOverlays(true);
					shadowOf(front).receiveResult(next.intent, Activity.RESULT_OK, null);
				}
				// Every outside intent is recorded here, the allowed overlay setting included, and
				// no activity is launched for it.
				started.add(next.intent);
				return true;
			}
			launch(next, top);
			return true;
		}
		// Iterates over a copy because finish removes from task; only one activity is finished per
		// step.
		for (Started s : new ArrayList<Started>(task)) {
			if (s.controller.get().isFinishing()) {
				finish(s);
				return true;
			}
		}
		if (!top.resumed) {
			top.controller.restart().resume().windowFocusChanged(true);
			top.resumed = true;
			return true;
		}
		return false;
	}

	/** Intents to screens outside the app (send, share, camera, album, browser), in order. */
	public final List<Intent> started = new ArrayList<Intent>();

	@SuppressWarnings("unchecked")
	void launch(ShadowActivity.IntentForResult request, Started caller) {
		// The caller is paused before the new activity starts and stopped only after that activity
		// has resumed.
		if (caller != null && caller.resumed) {
			caller.controller.windowFocusChanged(false).pause();
			caller.resumed = false;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		Started s = new Started();
		// setup() runs create, start, post-create, resume and visible, and window focus is given
		// after that.
		s.controller = Robolectric.buildActivity(cls, request.intent).setup().windowFocusChanged(true);
		s.request = request;
		s.caller = caller;
		s.resumed = true;
		task.add(s);
		screens.add(cls.getSimpleName());
		// A caller that is already finishing is not stopped here; it is left for finish to
		// destroy.
		if (caller != null && !caller.controller.get().isFinishing()) {
			caller.controller.stop();
		}
	}

	void finish(Started s) {
		boolean wasTop = task.get(task.size() - 1) == s;
		task.remove(s);
		if (s.resumed) {
			s.controller.windowFocusChanged(false).pause();
		}
		// A result goes back only when one was asked for and the caller is still on the task.
		if (s.request.requestCode >= 0 && task.contains(s.caller)) {
			shadowOf(s.caller.controller.get()).receiveResult(s.request.intent, shadowOf(s.controller.get()).getResultCode(), shadowOf(s.controller.get()).getResultIntent());
		}
		// The activity now in front is resumed before the finished one stops, as when returning
		// with Back.
		if (wasTop && !task.isEmpty() && !task.get(task.size() - 1).resumed) {
			Started back = task.get(task.size() - 1);
			back.controller.restart().resume().windowFocusChanged(true);
			back.resumed = true;
		}
		if (s.resumed) {
			s.controller.stop();
		}
		s.controller.destroy();
	}
}
