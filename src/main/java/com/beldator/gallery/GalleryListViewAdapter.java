/*
 * Backs the gallery grid with four parallel lists: thumbnail path, item id, folder name and
 * checked flag. Each add or remove changes all four lists at the same index. getView decodes each
 * thumbnail, caches it in ImageCache by folder name, and shows a spinner while a download runs. In
 * edit mode, rows also show a checkbox. Sync-button taps go to the listener from
 * setOnDataListener. addCelldata and BeforeaddCelldata build folder names from GetUniqNumber and
 * then insert or refresh a cell. Only reorderItems and addCelldata call notifyDataSetChanged;
 * after the other mutators, the caller must refresh the grid.
 */
package com.beldator.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldator.common.BaseCom;
import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.redoundo.ImageCache;
import com.beldator.sketchpro.R;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class GalleryListViewAdapter extends BaseAdapter {

	/**
	 * getView reads this only while binding rows, so a change shows only after the grid redraws.
	 */
	public boolean isEditMode = false;
	/**
	 * While true, a row whose thumbnail cannot be decoded shows the rotating LoadingImg.
	 */
	boolean bDownloading = false;

	/**
	 * CopyOnWriteArrayList copies its array on every write, so reading during a concurrent change
	 * does not throw ConcurrentModificationException.
	 */
	CopyOnWriteArrayList<String> cellThumbnailArr = new CopyOnWriteArrayList<String>();
	/**
	 * After most mutations these are renumbered to 0..n-1. getView uses them as row tags, and
	 * getItemId returns them.
	 */
	CopyOnWriteArrayList<Integer> cellItemIdArr = new CopyOnWriteArrayList<Integer>();
	CopyOnWriteArrayList<String> cellFolderNameArr = new CopyOnWriteArrayList<String>();
	CopyOnWriteArrayList<Boolean> cellCheckArr = new CopyOnWriteArrayList<Boolean>();

	/**
	 * Both are computed once in the constructor and shared by every row.
	 */
	FrameLayout.LayoutParams coverParams = null;
	FrameLayout.LayoutParams thumbParams = null;
	ImageCache imageCache = null;
	private GalleryListView.OnDataListener mDataListener = null;
	
	/**
	 * The tag is the row position set in getView. It is passed as selectindex to the listener,
	 * which must be set before a sync button is tapped.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Define.viewClickedDelay(v);
			int selectidx = (Integer) v.getTag();
			mDataListener.onResultSelectItem(2, selectidx,v);
		}
	};
	SharedPreferences syncPref;
	SharedPreferences.Editor syncEdit;

	private Context context;

	/**
	 * addCelldata inserts new folders here. It starts at 0 (the top) and moves to the index of the
	 * last existing folder seen.
	 */
	int lastchangeidx = 0;

	/**
	 * addAll copies the elements, so later changes to the caller's lists do not reach the adapter.
	 * Ids and checks are sized by thumbnailArr, so folder_name needs the same length to keep the
	 * lists aligned.
	 */
	public GalleryListViewAdapter(Context context, CopyOnWriteArrayList<String> thumbnailArr, CopyOnWriteArrayList<String> folder_name) {

		this.context = context;
		imageCache = new ImageCache();

		this.cellThumbnailArr.addAll(thumbnailArr);
		this.cellFolderNameArr.addAll(folder_name);

		for (int i = 0; i < cellThumbnailArr.size(); i++) {
			cellCheckArr.add(false);
			cellItemIdArr.add(i);
		}

		syncPref = this.context.getSharedPreferences("sync", Context.MODE_PRIVATE);
		syncEdit = syncPref.edit();
		
		// For a 1080x1920 display: ratio 1.7778, thumb_width 540 - 32 = 508, cover height 903, and
		// the inner thumbnail is 441 x 803 (87% and 89%).
		float fAspectRatio = (float) BizCom.iDisGetHeight / BizCom.iDisGetWidth;
        int thumb_width = BizCom.iDisGetWidth / 2 - 16 - 8 - 8;
        float screen_size = (float) thumb_width;
        int bookcover_height = (int)(fAspectRatio * screen_size);
        coverParams = new FrameLayout.LayoutParams(thumb_width, bookcover_height);
        thumbParams = new FrameLayout.LayoutParams((int)(screen_size * 0.87f), (int)(bookcover_height * 0.89f));

	}
	
	// 削除処理
	void dealloc() {
	
		// Clears and nulls every list and the cache, so getCount and getView cannot be used
		// afterwards.
		if (cellThumbnailArr != null) {
			cellThumbnailArr.clear();
			cellThumbnailArr = null;
		}

		if (cellItemIdArr != null) {
			cellItemIdArr.clear();
			cellItemIdArr = null;
		}

		if (cellCheckArr != null) {
			cellCheckArr.clear();
			cellCheckArr = null;
		}

		if (cellFolderNameArr != null) {
			cellFolderNameArr.clear();
			cellFolderNameArr = null;
		}

		if (imageCache != null) {
			imageCache.clear();
			imageCache = null;
		}
	}	
	
	/**
	 * Unchecks every cell and renumbers ids to positions, without notifying the grid.
	 */
	public void checkInit(){

		for(int i=0;i<cellCheckArr.size();i++){
			cellCheckArr.set(i,false);
		}
		for(int i=0;i<cellItemIdArr.size();i++){
			cellItemIdArr.set(i,i);
		}
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View row_view;
		// リサイクル
        if (convertView == null) {
            View dumyView = new View(context);
            convertView = inflater.inflate(R.layout.gallery_listview_row_layout, null);
        }
        row_view = convertView;

		FrameLayout container = (FrameLayout) row_view.findViewById(R.id.galleryMainLayout);
		FrameLayout thumb_container = (FrameLayout) row_view.findViewById(R.id.galleryThumbLayout);
		ImageView thumbBtn = (ImageView) row_view.findViewById(R.id.galleryThumbBtn);
		LinearLayout cbox_container = (LinearLayout) row_view.findViewById(R.id.galleryCopyDeleteCboxLayout);
		CheckBox cbox = (CheckBox) row_view.findViewById(R.id.galleryCopyDeleteCbox);
		ImageButton btSync = (ImageButton) row_view.findViewById(R.id.book_sync_checkbox);
		ImageView LoadingImg = (ImageView) row_view.findViewById(R.id.LoadingImg);
		Animation animation;
		thumb_container.setLayoutParams(coverParams);
		
		Bitmap thumb = null;
		String folder_name = cellFolderNameArr.get(position);
		// A key can be present with a null image. This happens because a failed decodeFile
		// (missing or unreadable file) is stored too, so such a key is decoded again from the
		// path.
		if(imageCache.hasImage(folder_name)) {
			thumb = imageCache.getImage(folder_name);
			if (thumb == null) {
				thumb = BitmapFactory.decodeFile(cellThumbnailArr.get(position)) ;
				imageCache.setImage(folder_name, thumb);
			}
		}else{
			thumb = BitmapFactory.decodeFile(cellThumbnailArr.get(position)) ;
			imageCache.setImage(folder_name, thumb);
		}

		if (thumb == null && bDownloading) {

			LoadingImg.setVisibility(View.VISIBLE);

			// The animation is attached only once, so binding the same row again does not restart
			// it.
			if(LoadingImg.getAnimation() == null){
				animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
				LoadingImg.setAnimation(animation);
			}

		} else {

			// Once a bitmap exists or the download has ended, stop and detach the spinner so a
			// recycled row does not keep spinning.
			animation = LoadingImg.getAnimation();
			if (animation != null) {
				animation.cancel();
				LoadingImg.setAnimation(null);
			}

			LoadingImg.setVisibility(View.GONE);
		}

		thumbBtn.setLayoutParams(thumbParams);
		// The ARGB colour has alpha 0x96, so a translucent near-white shows behind the bitmap.
		thumbBtn.setBackgroundColor(0x96FAFAF8);
		thumbBtn.setImageBitmap(thumb);


		// 　チェック状態を設定
		row_view.setTag(cellItemIdArr.get(position));

		// The row tag set just above is the cell's id. setSelectItem matches against it.
		if (isEditMode) {
			cbox_container.setVisibility(View.VISIBLE);
			cbox.setChecked(cellCheckArr.get(position));
		} else {
			cbox_container.setVisibility(View.GONE);
		}

		// mClickListener reads this tag as the selected index.
		btSync.setTag(position);
		btSync.setOnClickListener(mClickListener);
		String[] checkSuffixStr = cellFolderNameArr.get(position).split("_");
		String FolderSuffix = checkSuffixStr[checkSuffixStr.length-1];
		if (isEditMode) {
			cbox_container.setVisibility(View.VISIBLE);
			
		} else {
			cbox_container.setVisibility(View.GONE);
		}

		// Focusable children inside a grid row would take the row's item clicks, so both are made
		// non-focusable.
		cbox.setFocusable(false);
		btSync.setFocusable(false);

		return row_view;

	}

	@Override
	public int getCount() {
		return cellFolderNameArr.size();
	}

	@Override
	public Object getItem(int position) {
		return cellFolderNameArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions return -1; in-range positions return the stored id.
		if (position < 0 || position >= cellThumbnailArr.size()) {
			return -1;
		} else {
			return cellItemIdArr.get(position);
		}
	}

	public String getFoldername(int position) {
		return cellFolderNameArr.get(position);
	}

	public void reorderItems(int origin, int target) {
		// Only target is bounds-checked. The swap is followed by a refresh.
		if (target < getCount()) {
			this.reorder(origin, target);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * cellItemIdArr is not swapped, so ids stay equal to positions. For example, swapping 0 and 2
	 * in [a,b,c] gives [c,b,a] with ids still [0,1,2].
	 */
	public void reorder(int origin, int target) {
		Collections.swap(cellThumbnailArr, origin, target);
		Collections.swap(cellFolderNameArr, origin, target);
		Collections.swap(cellCheckArr, origin, target);
	}

	public void addNoteCell(String cover, String pagedata) {
		// Only the assignment belongs to the if. The appends below run every time, and all ids are
		// then renumbered.
		if (pagedata == null)
			pagedata = "";
			cellThumbnailArr.add(cover);
			cellItemIdArr.add(cellThumbnailArr.size() - 1);
		for (int i = 0; i < cellItemIdArr.size(); i++) {
			cellItemIdArr.set(i, i);
		}
		cellFolderNameArr.add(pagedata);
		cellCheckArr.add(false);
	}

	public void deleteNoteCell() {

		// Runs backwards so removals do not shift indexes still to be visited. For example, checks
		// [T,F,T] remove index 2, then 0, leaving the old cell 1.
		for (int i = cellCheckArr.size() - 1; i >= 0; i--) {
			if (cellCheckArr.get(i)) {
				cellThumbnailArr.remove(i);
				cellItemIdArr.remove(i);
				cellFolderNameArr.remove(i);
				cellCheckArr.remove(i);
			}
		}

		for (int i = 0; i < cellItemIdArr.size(); i++) {
			cellItemIdArr.set(i, i);
		}
	}

	/**
	 * Ids are not renumbered here. For example, removing 0 from ids [0,1,2] leaves [1,2].
	 */
	public void deleteNoteCell(int id) {

		cellThumbnailArr.remove(id);
		cellItemIdArr.remove(id);
		cellFolderNameArr.remove(id);
		cellCheckArr.remove(id);

	}

	/**
	 * Only visible children are searched, so an id whose row is scrolled off changes nothing. id
	 * serves both as the tag match and as the list index, which relies on ids equalling positions.
	 */
	public void setSelectItem(AdapterView<?> parent, int id) {
		ViewGroup owner;
		CheckBox cbox;

		for (int i = 0; i < parent.getChildCount(); i++) {

			owner = (ViewGroup) parent.getChildAt(i);
			// Every child must carry an Integer tag, which getView always sets.
			if ((Integer) owner.getTag() == id) {
				cbox = (CheckBox) owner.findViewById(R.id.galleryCopyDeleteCbox);

				boolean b = cbox.isChecked();

				cbox.setChecked(!cbox.isChecked());
				cellCheckArr.set(id, !b);
				break;
			}

		}

	}

	public int getEditCheckCount() {
		int totalcheck = 0;
		for (int i = 0; i < cellCheckArr.size(); i++) {
			if (cellCheckArr.get(i))
				totalcheck++;
		}
		return totalcheck;
	}
	
	public void setOnDataListener(GalleryListView.OnDataListener listener) {
    	mDataListener = listener;
    }

	public interface OnDataListener {
    	public void onResultSelectItem(int position, int selectindex,View v);
    }
	/**
	 * Builds the folder name from GetUniqNumber(dir + folder) and the thumbnail path under
	 * Define.getSketchPathDir(). It inserts a new cell or refreshes an existing one, then always
	 * notifies the grid.
	 */
	public void addCelldata(String dir,String folder){
		String folder_name = "sketch_layer_" + String.valueOf(BaseCom.GetUniqNumber(dir + folder));
		String srcimg = Define.getSketchPathDir() + "/" + folder_name + "/screenshot_thumb.png";


		if (cellFolderNameArr.indexOf(folder_name) == -1) {
			// cells removed since it was set may leave it past the end
			lastchangeidx = Math.min(lastchangeidx, cellFolderNameArr.size());
			cellThumbnailArr.add(lastchangeidx,srcimg);
			// A placeholder id of 0 is inserted so the loop below can renumber everything to
			// positions.
			cellItemIdArr.add(lastchangeidx,0);
			for (int i = 0; i < cellItemIdArr.size(); i++) {
				cellItemIdArr.set(i, i);
			}
			cellFolderNameArr.add(lastchangeidx,folder_name);
			cellCheckArr.add(lastchangeidx,false);
		}else{

			// For an existing folder, remember its index for the next insertion. Keep the cell if
			// the thumbnail file exists; otherwise delete its folder and drop the cell.
			int arridx = cellFolderNameArr.indexOf(folder_name);
			lastchangeidx = arridx;
			File checkFIle = new File(srcimg);
			if (checkFIle.exists()) {
				cellThumbnailArr.set(arridx,srcimg);
				cellFolderNameArr.set(arridx,folder_name);
			}else{
				BizCom.DeleteDir(checkFIle.getParent());
				cellThumbnailArr.remove(arridx);
				cellItemIdArr.remove(arridx);
				cellFolderNameArr.remove(arridx);
				cellCheckArr.remove(arridx);
			}

		}

		notifyDataSetChanged();
	}
	/**
	 * Works like addCelldata, but a new cell goes to the front with an empty thumbnail path. It
	 * checks the folder rather than the thumbnail file, leaves lastchangeidx alone and does not
	 * notify the grid.
	 */
	public void BeforeaddCelldata(String dir,String folder){
		String folder_name = "sketch_layer_" + String.valueOf(BaseCom.GetUniqNumber(dir + folder));


		if (cellFolderNameArr.indexOf(folder_name) == -1) {

			cellThumbnailArr.add(0,"");
			cellItemIdArr.add(0,0);
			for (int i = 0; i < cellItemIdArr.size(); i++) {
				cellItemIdArr.set(i, i);
			}
			cellFolderNameArr.add(0,folder_name);
			cellCheckArr.add(0,false);
		}else{

			int arridx = cellFolderNameArr.indexOf(folder_name);
			// The existence check here is on the folder itself, not on screenshot_thumb.png inside
			// it.
			File checkFIle = new File(Define.getSketchPathDir(), folder_name);
			if (checkFIle.exists()) {
				cellThumbnailArr.set(arridx,"");
				cellFolderNameArr.set(arridx,folder_name);
			}else{
				BizCom.DeleteDir(checkFIle.getPath());
				cellThumbnailArr.remove(arridx);
				cellItemIdArr.remove(arridx);
				cellFolderNameArr.remove(arridx);
				cellCheckArr.remove(arridx);
			}

		}

	}
	/**
	 * Drops every cell whose thumbnail file is missing and deletes its folder. Runs
	 * backwards so removals do not shift unvisited indexes.
	 */
	public void deleteTempCelldata(){

			for (int i = cellThumbnailArr.size() - 1; i >= 0; i--) {
				File checkFIle = new File(cellThumbnailArr.get(i));
				if (!checkFIle.exists()) {

					// The folder is resolved under the sketch directory by the cell's name. Ids
					// are not renumbered after the removals.
					File delFIle = new File(Define.getSketchPathDir(), cellFolderNameArr.get(i));
					BizCom.DeleteDir(delFIle.getPath());
					cellThumbnailArr.remove(i);
					cellItemIdArr.remove(i);
					cellFolderNameArr.remove(i);
					cellCheckArr.remove(i);
				}
			}

	}
	
}
