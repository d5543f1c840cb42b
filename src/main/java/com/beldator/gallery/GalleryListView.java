/*
 * A two-column GridView for the gallery. Each constructor runs init, so views built in code or
 * inflated from XML get the same sizing and spacing. Column width comes from the shared display
 * width in BizCom. The file also declares the listener interface that the adapter uses to report
 * taps.
 */
package com.beldator.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.beldator.common.BizCom;

public class GalleryListView extends GridView {

    private OnDataListener onDataListener = null;



// コンストラクタ-----------------------------------------------------------------------
    public GalleryListView(Context context) {
        super(context);
        init(context);
    }
    
    public GalleryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
   
    public GalleryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    
    // クラス生成時の初期処理
    public void init(Context context) {   
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Half the display width minus 16, using integer division. For example, a width of 1080
        // gives 540 - 16 = 524 pixels per column.
        setColumnWidth(BizCom.iDisGetWidth / 2 - 16);
        setNumColumns(2);
        setVerticalSpacing(4);
        setHorizontalSpacing(4);
        setGravity(Gravity.CENTER);
        setPadding(4, 4, 4, 4);
    }
    

    // カラム数を取得
    private int getColumnCount() {
        return this.getNumColumns();
    }
    
    // アダプタをセット
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }
    
    
    /**
     * The adapter calls onResultSelectItem with a fixed position of 2 and the index of the tapped
     * row.
     */
    public interface OnDataListener {
    	public void onResultSelectItem(int position, int selectindex,View v);
    	public void onResultReset();
    }

    public void setOnDataListener(OnDataListener listener) {
    	onDataListener = listener;
    }
}
