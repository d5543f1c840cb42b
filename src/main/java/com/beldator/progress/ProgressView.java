/*
 * Shows a non-cancelable ProgressDialog with a localized message and runs the listener's
 * onResultBackground on a background thread. It then posts onResultUpdate to the UI thread and,
 * after a one-second pause, calls onResultPostExecute. The dialog is not closed here. The caller
 * closes it with dismiss(), which needs onPreExecute to have run first because the dialog is
 * created there.
 */
package com.beldator.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.beldator.common.Define;
import com.beldator.sketchpro.R;

public class ProgressView extends AsyncTask<Integer, Integer, Integer>
{
	private ProgressDialog mProgress = null;
	private OnDataListener onDataListener = null;
	private Context mContext;
	
	public ProgressView(Context context)
	{
		this.mContext = context;
	}
	
	@Override
	protected void onPreExecute()
	{
		mProgress = new ProgressDialog(mContext);
		
		mProgress.setMessage(Define.getLangString(R.string.DROPBOX_IMPORT_MSG_2));
		mProgress.setCancelable(false);
		mProgress.setProgress(0);
		mProgress.show();
	}

	@Override
    protected Integer doInBackground(Integer... params)
    {
		try
		{
	    	if (onDataListener != null)
	    		onDataListener.onResultBackground();
	    	
			// The sleep holds back onPostExecute for a second after the update is posted.
			publishProgress();
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			Log.e("error", "ProgressView Err~" + e);
		}
        
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
    	if (onDataListener != null)
    		onDataListener.onResultUpdate();
    }

    @Override
    protected void onPostExecute(Integer result)
    {
    	if (onDataListener != null)
    		onDataListener.onResultPostExecute();
    }
    
    public void dismiss()
    {
    	mProgress.dismiss();
    }
    
    public void setOnDataListener(OnDataListener listener)
    {
        this.onDataListener = listener;
    }

    public interface OnDataListener
    {
    	void onResultBackground();
    	void onResultUpdate();
    	void onResultPostExecute();
    }
}
