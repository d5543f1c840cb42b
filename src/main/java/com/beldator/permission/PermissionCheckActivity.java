/*
 * Gates entry to BaseActivity on storage permissions and, from Android M on, on the
 * draw-over-other-apps permission. onCreate requests any missing storage permission. Each outcome
 * is posted as a message to FinishHandler, which calls back into handleMessage; the outcome may be
 * known at once, come from onRequestPermissionsResult, or come from the overlay settings screen
 * through onActivityResult. handleMessage runs the steps in order: a storage grant leads to the
 * overlay check, and an overlay grant starts BaseActivity. Either a grant or a denial ends this
 * activity with a "mode" extra in its result.
 */
package com.beldator.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.beldator.sketch.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PermissionCheckActivity extends Activity {

    // 퍼미션 체크 결과
    // 퍼미션 부여 받음
    public final int PERMISSION_CHECK_GRANTED = 0;
    // 퍼미션 거부 또는 팝업 다시 안보기
    public final int PERMISSION_CHECK_DENIED = 1;

    /**
     * These are the what codes for FinishHandler: 0 starts the overlay check, 1 launches the
     * target and 10 ends as denied. They are compared only with each other in handleMessage, so
     * their values need only differ.
     */
    private final int HANDLE_MESSAGE_PERMISSION_GRANTED = 0;
    private final int HANDLE_MESSAGE_OVERLAY_GRANTED = 1;
    private final int HANDLE_MESSAGE_DENIED = 10;

    /**
     * Both request codes are 0. One is matched in onRequestPermissionsResult and the other in
     * onActivityResult, which are separate callbacks.
     */
    private final int eBeam_NOTE_PERMISSIONS_REQUEST = 0;
    private final int REQUEST_OVERLAY_PERMISSION = 0;

    // 이쪽으로 진행예정인 액티비티
    private Intent targetIntent = null;

    /**
     * It is created while the activity is constructed on the main thread, so its messages run
     * there after the current callback returns.
     */
    private final FinishHandler mFinishHandler = new FinishHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // A launch that only brings an existing task forward ends here, without repeating the
        // permission flow or starting another target.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // The target defaults to BaseActivity; nothing else in this class sets it.
        if (targetIntent == null) {
            targetIntent = new Intent(this, BaseActivity.class);
        }

        // True means a system request was shown and the answer arrives in
        // onRequestPermissionsResult. False means both permissions were already held, so the flow
        // goes straight on to the overlay step.
        boolean grant = checkRequestPermission(
                eBeam_NOTE_PERMISSIONS_REQUEST,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        );

        if (!grant) {
            mFinishHandler.sendEmptyMessage(HANDLE_MESSAGE_PERMISSION_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        if (requestCode == eBeam_NOTE_PERMISSIONS_REQUEST) {
            // 결과가 비어 있으면 거부로 처리
            int result = PERMISSION_CHECK_DENIED;

            if (grantResults.length > 0) {
                result = PERMISSION_CHECK_GRANTED;
                // One entry other than PERMISSION_GRANTED makes the whole request denied; for
                // example {GRANTED, DENIED} breaks at index 1 with DENIED.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }

                    result = PERMISSION_CHECK_DENIED;
                    break;
                }
            }

            mFinishHandler.sendEmptyMessage(result==PERMISSION_CHECK_GRANTED?HANDLE_MESSAGE_PERMISSION_GRANTED:HANDLE_MESSAGE_DENIED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // It starts true so that devices below M, which have no overlay permission, count as
            // granted. On M and up the decision rests on canDrawOverlays, not on resultCode.
            boolean isGrantedOverlay = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    isGrantedOverlay = false;
                }
            }

            mFinishHandler.sendEmptyMessage(isGrantedOverlay?HANDLE_MESSAGE_OVERLAY_GRANTED:HANDLE_MESSAGE_DENIED);
        }
    }

    /**
     * It is called only through FinishHandler. A false from checkDrawOverlayPermission sends
     * nothing further, because the settings screen was opened and onActivityResult will post the
     * next message.
     */
    private void  handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_MESSAGE_PERMISSION_GRANTED:
                if (checkDrawOverlayPermission()) {
                    mFinishHandler.sendEmptyMessage(HANDLE_MESSAGE_OVERLAY_GRANTED);
                }
                break;
            case HANDLE_MESSAGE_OVERLAY_GRANTED:
                startActivity(targetIntent);
                // The caller that started this activity for a result receives mode
                // PERMISSION_CHECK_GRANTED.
                finishActivity(RESULT_OK, PERMISSION_CHECK_GRANTED);
                break;
            case HANDLE_MESSAGE_DENIED:
                // Denial still returns RESULT_OK, so callers can tell the two cases apart only by
                // the mode extra.
                finishActivity(RESULT_OK, PERMISSION_CHECK_DENIED);
                break;
            default:
                break;
        }
    }

    /**
     * It holds the activity weakly so that a queued message does not keep a finished activity
     * alive. If the activity has been collected, the message is dropped.
     */
    private static class FinishHandler extends Handler {
        private final WeakReference<PermissionCheckActivity> mActivity;

        public FinishHandler(PermissionCheckActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PermissionCheckActivity activity = mActivity.get();

            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * 퍼미션 체크하여 없는경우 해당 권한 리스트들을 요청함
     * @param requestCode
     * @param permissions    체크 및 요청할 권한 리스트
     * @return 미승인 권한이 있는 경우 true,  모두 승인 상태면 false(바로 다음프로세스 진행 가능한 상태)
     */
    private boolean checkRequestPermission(
            int requestCode,
            String ...permissions
    ) {
        // Only permissions not yet held are requested, so grantResults later covers just those;
        // with WRITE granted and READ missing, only READ is requested.
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionList.toArray(new String[permissionList.size()]),
                    requestCode
            );
            return true;
        } else {
            return false;
        }
    }

    /**
     * It returns true when overlays may be drawn now or the API level is below M. When the
     * permission is missing, it opens the settings screen for this package and returns false, so
     * the caller waits for onActivityResult. An exception leaves the flag as it stood, so a
     * failure before the flag is cleared counts as granted.
     */
    private boolean checkDrawOverlayPermission() {
        boolean isGrantedOverlay = true;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    startActivityForResult(
                            new Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())
                            ),
                            REQUEST_OVERLAY_PERMISSION
                    );

                    isGrantedOverlay = false;
                }
            }
        } catch (Exception e) {}

        return isGrantedOverlay;
    }

    /**
     * 전달된 결과를 포함하고 종료
     * @param resultCode
     * @param mode
     */
    private void finishActivity(int resultCode, int mode) {
        // 결과 전달
        Intent i = new Intent();
        // The mode is PERMISSION_CHECK_GRANTED (0) or PERMISSION_CHECK_DENIED (1).
        i.putExtra("mode", mode);

        // 현재 액티비티 종료
        setResult(resultCode, i);
        finish();
    }
}
