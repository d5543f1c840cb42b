/*
 * Builds the gallery grid cells, each showing a thumbnail decoded from a file path and sized from
 * the display dimensions in BizCom. The constructor copies the path list and computes two layout
 * params once, and every cell reuses them. getView reuses or inflates a cell, applies the params,
 * and decodes each thumbnail on first request. It stores the bitmap in an ImageCache keyed by
 * "img" plus the position, so later scrolling reuses it. dealloc clears and nulls both the list
 * and the cache.
 */
package com.beldator.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldator.common.BizCom;
import com.beldator.redoundo.ImageCache;
import com.beldator.sketchpro.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class GalleryImageGridViewAdapter extends BaseAdapter {
	Context 								context;
	CopyOnWriteArrayList<String>			imagePathList = new CopyOnWriteArrayList<String>();
	FrameLayout.LayoutParams				coverParams = null;
	FrameLayout.LayoutParams				thumbParams = null;
	ImageCache 								imageCache = null;				// 갤러리 이미지들을 ImageCache를 이용하여 연결한다...
	
	
	public GalleryImageGridViewAdapter(Context context, CopyOnWriteArrayList<String> imgPathArr){
		float	rate = (float)BizCom.iDisGetHeight/BizCom.iDisGetWidth ;			// 높이 비율...
		int		coverParamsWidth = 0, coverParamsHeight = 0;
		int		thumbParamsWidth = 0, thumbParamsHeight = 0;
		
		this.context = context;
		imagePathList.addAll(imgPathArr);
		imageCache = new ImageCache();
		
		// Starts from the grid column width (half the display width minus 30) and takes off 8 on
		// each side. With a 1080x1920 display this gives 540-30-16 = 494 wide and 494*1.777 ≈ 878
		// high. The thumbnail is then 494*0.87 ≈ 429 by 878*0.89 ≈ 781.
		coverParamsWidth = (BizCom.iDisGetWidth/2 - 30) - 8 - 8;
		coverParamsHeight = (int)(coverParamsWidth*rate);
		thumbParamsWidth = (int)(coverParamsWidth*0.87f);
		thumbParamsHeight = (int)(coverParamsHeight*0.89f);
		
		coverParams = new FrameLayout.LayoutParams(coverParamsWidth, coverParamsHeight);
		thumbParams = new FrameLayout.LayoutParams(thumbParamsWidth, thumbParamsHeight);
	}
	
	/**
	 * Leaves imagePathList and imageCache null, so getView and getCount must not run after this
	 * call.
	 */
	protected void dealloc(){
		if(imagePathList != null){
			imagePathList.clear();
			imagePathList = null;
		}
		if(imageCache != null){
			imageCache.clear();
			imageCache = null;
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View								view = convertView;
		FrameLayout							thumbLayout = null;
		ImageView							thumbView = null;
		LayoutInflater						inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView == null){
			view = new View(context);
			view = inflater.inflate(R.layout.galleryimage_gridview_adapter, null);
		}
		
		thumbLayout = (FrameLayout)view.findViewById(R.id.galleryThumbLayout);
		thumbView = (ImageView)view.findViewById(R.id.galleryThumbView);
		thumbLayout.setLayoutParams(coverParams);
		thumbView.setLayoutParams(thumbParams);
		thumbView.setBackgroundColor(0x96FAFAF8);
		
		// A key can be present while its bitmap comes back null; in that case the file is decoded
		// again and stored back under the same key.
		if(imageCache.hasImage("img"+position)){
			Bitmap			imageData = imageCache.getImage("img"+position);
			if(imageData == null){
				imageData = BitmapFactory.decodeFile(imagePathList.get(position));
				imageCache.setImage("img"+position, imageData);
			}
			thumbView.setImageBitmap(imageData);
		}
		else{
			Bitmap			imageData = BitmapFactory.decodeFile(imagePathList.get(position));
			imageCache.setImage("img"+position, imageData);
			thumbView.setImageBitmap(imageData);
		}
		
		return view;
	}

	public int getCount() {
		return imagePathList.size();
	}
	
	public Object getItem(int position) {
		return imagePathList.get(position);
	}

	/**
	 * Every item reports id 0; callers get the path from getItem(position) instead.
	 */
	public long getItemId(int position) {
		return 0;
	}

}
