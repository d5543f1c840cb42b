/*
 * Runs a caller-supplied job in roopCnt steps on a background thread while a non-cancelable dialog
 * is shown. Each step calls onResultBackground and then polls until the caller signals success()
 * or fail(). On success it posts onResultUpdate to the UI thread and waits for a second signal
 * before the next step. onResultPostExecute runs on the UI thread when all steps end, and the
 * dialog stays up until dismiss() or cancel() is called.
 */
package com.beldator.progress;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.beldator.sketchpro.R;

public class LoadingProgressView extends AsyncTask<Integer, Integer, Integer>
{
	Dialog mDialog = null;
    /**
     * success, fail and cancel set these from other threads while WAIT_THREAD polls them, so they
     * are volatile.
     */
    volatile boolean isSuccess, isFail;
    int roopCnt, count;
    boolean isAnim;							// 애니매이션 표시 온/오프
    /**
     * This is the poll interval in milliseconds for WAIT_THREAD.
     */
    int delay;
	private OnDataListener onDataListener = null;
	Context mContext;

	public LoadingProgressView(Context context)
	{
		this.mContext = context;
		isAnim = true;
		roopCnt = 1;
		count = 0;
		delay = 30;
	}

	public LoadingProgressView(Context context, int roop)
	{
		this.mContext = context;
		isAnim = true;
		roopCnt = roop;
		count = 0;
		delay = 30;
	}

	public LoadingProgressView(Context context, boolean anim)
	{
		this.mContext = context;
		isAnim = anim;
		roopCnt = 1;
		count = 0;
		delay = 30;
	}

	@Override
	protected void onPreExecute()
	{
		isSuccess = false;
		isFail = false;

        if (isAnim)
        {
            // isAnimation
            mDialog = new Dialog(mContext, R.style.NewDialog);
            mDialog.setCancelable(false);
            mDialog.addContentView(new ProgressBar(mContext), new ActionBar.LayoutParams(
            		ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            mDialog.show();
        }
        else
        {
            // Without animation the dialog has no dim and a transparent background, so nothing
            // visible appears, but the dialog is still shown and cannot be cancelled.
            mDialog = new Dialog(mContext);
            mDialog.setCancelable(false);
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        	mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00ffffff));
            mDialog.show();
        }
	}

	@Override
    protected Integer doInBackground(Integer... params)
    {
		// count runs from 0 to roopCnt-1; with roopCnt 3 the listener sees 0, 1 and 2.
		// onDataListener must be set before execute, because it is called without a null check.
		while (count < roopCnt)
		{
			isSuccess = false;
			isFail = false;
			onDataListener.onResultBackground(count);
			WAIT_THREAD();

	        if (isSuccess)
	        {
				// Both flags are cleared before the second wait, so the caller must signal again
				// after onResultUpdate before the next step starts.
				isSuccess = false;
				isFail = false;
	        	publishProgress();
				WAIT_THREAD();
	        }

	        // count rises only after both waits, so onResultUpdate reads the same index that
	        // onResultBackground received.
	        count++;
		}

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
    	onDataListener.onResultUpdate(count);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
    	onDataListener.onResultPostExecute();
    }

    @Override
    protected void onCancelled()
    {
    }

    /**
     * It sleeps in steps of delay milliseconds until either flag is set, and treats an interrupt
     * as a failure.
     */
    private void WAIT_THREAD()
    {
        try
        {
			do
			{
				Thread.sleep(delay);
	    	} while (!isSuccess && !isFail);
        }
        catch (InterruptedException e)
        {
        	isFail = true;
        }
    }

    // 성공처리
    public void success()
    {
    	isSuccess = true;
    }

    // 실패처리
    public void fail()
    {
    	isFail = true;
    }

    // 취소 처리
    public void cancel()
    {
    	// This ends only the current wait. The next step clears both flags, so the remaining steps
    	// still run.
    	isFail = true;
    	dismiss();
    }

    // 다이얼로그 닫기
    public void dismiss()
    {
        // Setting the dialog to null makes repeated calls do nothing.
        if (mDialog != null)
        {
        	mDialog.cancel();
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void setOnDataListener(OnDataListener listener)
    {
        this.onDataListener = listener;
    }

    public interface OnDataListener
    {
    	void onResultBackground(int count);
    	void onResultUpdate(int count);
    	void onResultPostExecute();
    }
}
