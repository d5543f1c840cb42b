/*
 * Writes a bitmap to a PNG file on a background thread through BizCom.createCaptureImage_Png, then
 * recycles that bitmap on the UI thread afterwards, so the caller must not reuse the bitmap it
 * passes in.
 */
package com.beldator.redoundo;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.beldator.common.BizCom;

import java.io.File;

public class MakeImageAsyncTask extends AsyncTask<Void, Void, Void> {

	File	targetFile;
	Bitmap	bitmap;
    
	public MakeImageAsyncTask(String target, Bitmap bitmap)
	{
    	targetFile 	= new File(target);
    	this.bitmap = bitmap;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		BizCom.createCaptureImage_Png(bitmap, targetFile);		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (bitmap != null)
			bitmap.recycle();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
