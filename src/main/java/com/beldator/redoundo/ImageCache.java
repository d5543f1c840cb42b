package com.beldator.redoundo;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Bitmaps are held softly, so the collector may drop them while their keys remain.
 */
public class ImageCache {
	private HashMap<String, SoftReference<Bitmap>> cache  = null;
	
	public ImageCache() {
		cache  = new HashMap<String, SoftReference<Bitmap>>();
	}
	

	// memory cache에서 이미지 얻어오기
	public Bitmap getImage(String key) {
		if(cache.containsKey(key)){
			SoftReference<Bitmap> sr = cache.get(key);
			if( sr != null ) {
				return sr.get();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	// memory cache에 이미지 저장하기
	public void setImage(String key, Bitmap bmp) {
		cache.put(key, new SoftReference<Bitmap>(bmp));
	}
	
	// memory cache에 이미지 있는 경우 true
	public boolean hasImage(String key) {
		// True does not guarantee that getImage returns a non-null bitmap.
		return cache.containsKey(key);
	}

	// cache 초기화
	public void clear() {
		cache.clear();
	}
}
