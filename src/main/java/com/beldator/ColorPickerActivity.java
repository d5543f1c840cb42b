/*
 * Runs a color picker screen. Touching a bitmap image picks a pixel color, and a seek bar darkens
 * that color into a preview view. Dragging the preview onto one of twelve palette buttons stores
 * it in that slot. onCreate loads the saved palette and the last color from the "ColorsData"
 * preferences and attaches listeners, and the first window-focus event builds the palette image
 * views and paints every swatch. The fields m_colorValue, seekbarProgress and color_r/g/b carry
 * the base color, the darkening level and its channels between the listeners and helpers. Pressing
 * complete saves and returns the previewed color in the "color" extra.
 */
package com.beldator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.beldator.common.BizCom;
import com.beldator.common.Define;
import com.beldator.showact.AnimActivityData;
import com.beldator.sketch.PNFActivityManager;
import com.beldator.sketchpro.R;

public class ColorPickerActivity extends Activity {

	/**
	 * Registered in onCreate's setup and removed in onDestroy.
	 */
	private PNFActivityManager am = PNFActivityManager.getInstance();

	ImageView imgView_ColorPicker;	
	SeekBar seekbar_brightness;
	
	/**
	 * Shows the base color at the restored brightness when the screen opens; the seek bar and
	 * picker only repaint changeColorView.
	 */
	View curColorView;
	View changeColorView;
	
    int m_colorValue=0;    
    int seekbarProgress = 0;
    /**
     * Channels of m_colorValue, set by initProgressBrightness; getBrightnessColor darkens from
     * these, so they must be refreshed whenever m_colorValue changes.
     */
    int color_r, color_g, color_b;    
    /**
     * Separate channel set for palette swatches, so redrawing the palette does not overwrite the
     * main color's channels.
     */
    int color_r_temp, color_g_temp, color_b_temp;
    int color_rgb;
    int color_rgb_temp;
    
    FrameLayout[] saveColorBtnLay = new FrameLayout[12];
    Button[] saveColorBtn = new Button[12];
    ImageView[] saveColorImgView = new ImageView[12];
    
    int intersect_count = 0;
    
    /**
     * Base color per palette slot, where -2 marks an empty slot; index i maps to preference keys
     * "color" plus (i+1).
     */
    int [] customColorList = new int[12];
    /**
     * Brightness progress stored with each slot, applied on top of its base color when swatches
     * are painted.
     */
    int [] customProgressList = new int[12];
    
    /**
     * Stays zero until the palette is built; a nonzero width or height makes colorUiUpdate return
     * at once.
     */
    int customColorWidth = 0;
    int customColorHeight = 0;
    
    FrameLayout equilColorPickerDragLayout;
    ImageView equilColorPickerDragBgImgView;
    
    int showActivityMode = 0;
    
    boolean isStartActivity=false;
    boolean isAnimation=false;
    boolean isShowMessageBox=false;    
    boolean isShowProgress=false;
    boolean isFirstActivitFocus=true;
    boolean isHasFocus=false;
    boolean isDestroy=false;
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Sets the three result-object hooks to null while this screen is in front, but only when
    	// a pen controller exists.
    	if(BizCom.penController!=null){
			BizCom.penController.SetRetObj(null);
			BizCom.penController.SetRetObjForEnv(null);
			BizCom.SetRetObjForMsg(null);
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	
    }

    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        
        isDestroy=true;
    
        am.removeActivity(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    	super.onUserLeaveHint();
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		isHasFocus=hasFocus;

		// Back presses are ignored until this first focus event has cleared the flag.
		if(isFirstActivitFocus){
			isFirstActivitFocus=false;
		}
		
		colorUiUpdate();
	}
    
    
    @Override
    public void onBackPressed() {
    	// Each guard below drops the press, so back closes the screen only when it has focus and
    	// nothing else is in progress.
    	if(isStartActivity==true){
    		return;
    	}
    	if(isAnimation==true){
    		return;
    	}
    	
    	if(isHasFocus==false){
    		return;
    	}
    	
    	if(isFirstActivitFocus){
			return;
		}
    	
    	finishActivityAnim(Activity.RESULT_CANCELED,null);    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	// Consumes the menu key so it has no effect here.
    	if(keyCode==KeyEvent.KEYCODE_MENU){
			return true;
		}
    	
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isStartActivity=false;
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A recreated instance closes itself instead of rebuilding its state.
		if(savedInstanceState!=null){
			finish();
			return;
		}
		activityInitData();
	}
	
	void activityInitData(){
		am.addActivity(this);		
		
		Intent intent = getIntent();
		// Picks the closing animation used later by finishActivityAnim.
		showActivityMode = Define.getIntExtras(intent,"showAnimMode",0);
		
		setContentView(R.layout.colorpickerlayout);
		
		imgView_ColorPicker = (ImageView) findViewById(R.id.imgview_colorpicker);
			
		curColorView = findViewById(R.id.curColorView);
		changeColorView = findViewById(R.id.changeColorView);
		
		seekbar_brightness = (SeekBar) findViewById(R.id.seekbar_brightness);
		
		for(int i=0;i<saveColorBtnLay.length;i++){
			// Slot views are looked up by name, so index 0 resolves "equilsave1ColorBtnLay" and
			// index 11 resolves "equilsave12ColorBtnLay".
			String layName = "equilsave"+(i+1)+"ColorBtnLay";
			int resourceId = Define.ResourcesIdNameToId(this, layName);
			saveColorBtnLay[i] = (FrameLayout)findViewById(resourceId);
		}
		for(int i=0;i<saveColorBtn.length;i++){
			String btnName = "equilsave"+(i+1)+"ColorBtn";
			int resourceId = Define.ResourcesIdNameToId(this, btnName);
			saveColorBtn[i] = (Button)findViewById(resourceId);
		}
		
		equilColorPickerDragLayout = (FrameLayout)findViewById(R.id.equilColorPickerDragLayout);
		equilColorPickerDragBgImgView = (ImageView)findViewById(R.id.equilColorPickerDragBgImgView);
		
		// Preferences are read before the listeners are attached and before colorUiUpdate paints
		// swatches from customColorList.
		loadColorData();
		setDataListener();
	}
	
	/**
	 * Builds the palette image views and paints the screen, once the first button reports a
	 * laid-out size.
	 */
	void colorUiUpdate(){
		
		if(customColorWidth>0 || customColorHeight>0){
			return;
		}

		saveColorBtn[0].measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
	    		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    // Reads the button's current laid-out size, which is nonzero only after the window has
	    // been laid out.
	    customColorWidth = saveColorBtn[0].getWidth();
	    customColorHeight = saveColorBtn[0].getHeight();
	    
	    // Each swatch image is 12dp smaller than its button in both directions and centered,
	    // leaving the button's frame visible around it.
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(customColorWidth-Define.DpToPixel(12), customColorHeight-Define.DpToPixel(12));
	    params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		for(int i=0;i<saveColorBtnLay.length;i++){
			saveColorImgView[i] = new ImageView(getApplicationContext());
			// An empty slot keeps the empty-slot button background and gets no color here.
			if(customColorList[i]==-2){
				saveColorBtn[i].setBackgroundResource(R.drawable.selector_e04_bt_08);
			} else {
				saveColorImgView[i].setBackgroundColor(customColorList[i]);
			}
			// Inserted at child index 0 so the swatch is drawn beneath the layout's other
			// children.
			saveColorBtnLay[i].addView(saveColorImgView[i],0, params);			
		}
		
		equilColorPickerDragBgImgView.setLayoutParams(params);
		
		setGradientColor();
		// setColor runs after this so both preview views end up showing m_colorValue at the
		// restored progress, whatever the listener painted.
		seekbar_brightness.setProgress(seekbarProgress);
		setColor();		
	}
	
	void setDataListener(){
		seekbar_brightness.setOnSeekBarChangeListener(brightness_listener);
		imgView_ColorPicker.setOnTouchListener(mTouchListener);
		changeColorView.setOnTouchListener(colorTouchListener);
	}
	
	/**
	 * Builds a rounded rectangle with a light fill, a 15px corner radius and a 5px dark border.
	 */
	GradientDrawable shapeCorner(){
	    int frameColor = Color.parseColor("#2E3135");
	    int innerColor = Color.parseColor("#DFDFE0");
	    GradientDrawable gd = new GradientDrawable();
	    gd.setColor(innerColor);
	    gd.setCornerRadius(15);
	    gd.setStroke(5, frameColor);
	    return gd;
	}
	
	private SeekBar.OnSeekBarChangeListener brightness_listener = new SeekBar.OnSeekBarChangeListener() 
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
               boolean fromUser) 
        {        	        	
        	// Only the change preview is repainted; curColorView keeps the color the screen opened
        	// with.
        	seekbarProgress = progress;
        	int color = getBrightnessColor(progress);
        	changeColorView.setBackgroundColor(color);        	
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) 
        {
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
	 };
	 
	 /**
	  * Makes the seek bar track run from the base color on the left to black on the right,
	  * matching the darkening direction.
	  */
	 void setGradientColor(){
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {m_colorValue,Color.BLACK});        
	    gradientDrawable.setCornerRadius(30f);
	    gradientDrawable.setBounds(60 ,100, 30, 100);
	    seekbar_brightness.setProgressDrawable(gradientDrawable);
	 }
	 
	 void initProgressBrightness(int color){
		 color_r = Color.red(color);
	     color_g = Color.green(color);
	     color_b = Color.blue(color);
	 }
	 
	 /**
	  * Reads the channels from the 8-digit hex form, skipping the two alpha digits. The form is
	  * zero-padded, so a color with an alpha below 0x10 reads the same way. The empty-slot value
	  * -2 parses as 255, 255, 254.
	  */
	 void initProgressBrightnessForPallet(int color){
		 String hexString = String.format("%08x", color);
		 String r = hexString.substring(2,4);
		 String g = hexString.substring(4,6);
		 String b = hexString.substring(6,8);
		 
		 color_r_temp = Integer.parseInt(r,16);
		 color_g_temp = Integer.parseInt(g,16);
		 color_b_temp = Integer.parseInt(b,16);
	 }
	 
	 /**
	  * Subtracts floor(2.5 × progress) from each channel and clamps at 0; for example base
	  * (200,120,40) at progress 40 gives delta 100 and (100,20,0). Progress 100 forces black,
	  * since delta 250 would leave channels above 250 slightly lit. A negative progress is held at
	  * the base by the upper clamp. Alpha is dropped, so the result is always opaque. The result
	  * is also stored in color_rgb.
	  */
	 int getBrightnessColor(int progress){
		double ratio = 2.5;
        int delta = (int)(ratio*progress);
        int r = color_r - delta;
        int g = color_g - delta;
        int b = color_b - delta;
        if(r>color_r) r = color_r;
        if(g>color_g) g = color_g;
        if(b>color_b) b = color_b;

        if(r<0) r = 0;
        if(g<0) g = 0;
        if(b<0) b = 0;
        
        if(progress==100){
        	r=0;
        	g=0;
        	b=0;
        }
        
        color_rgb = Color.rgb(r, g, b);
        return color_rgb;
	 }
	 
	 /**
	  * Same darkening as getBrightnessColor but from the palette channel set, storing into
	  * color_rgb_temp.
	  */
	 int getBrightnessColorForPallet(int progress){
		double ratio = 2.5;
        int delta = (int)(ratio*progress);
        int r = color_r_temp - delta;
        int g = color_g_temp - delta;
        int b = color_b_temp - delta;
        if(r>color_r_temp) r = color_r_temp;
        if(g>color_g_temp) g = color_g_temp;
        if(b>color_b_temp) b = color_b_temp;

        if(r<0) r = 0;
        if(g<0) g = 0;
        if(b<0) b = 0;
        
        if(progress==100){
        	r=0;
        	g=0;
        	b=0;        	
        }
        
        color_rgb_temp = Color.rgb(r, g, b);
        return color_rgb_temp;
	 }
	 
	 /**
	  * Same darkening as getBrightnessColor, returned as {r, g, b}, without touching color_rgb.
	  */
	 int[] getBrightnessColorIntArray(int progress){
		 double ratio = 2.5;
	     int delta = (int)(ratio*progress);
	     int r = color_r - delta;
	     int g = color_g - delta;
	     int b = color_b - delta;
	     if(r>color_r) r = color_r;
	     if(g>color_g) g = color_g;
	     if(b>color_b) b = color_b;

	     if(r<0) r = 0;
	     if(g<0) g = 0;
	     if(b<0) b = 0;
	     
	     if(progress==100){
	     	r=0;
	     	g=0;
	     	b=0;
	     }
	     
	     int[] rgb = new int[3];
	     rgb[0] = r;
	     rgb[1] = g;
	     rgb[2] = b;
	     
	     return rgb;
	    }
	 
	 void changeColor(int color){
		changeColorView.setBackgroundColor(color);
		changeColorView.invalidate();
	}
	 
	 // set current color
	public void setColor(){
		// saveColorImgView entries are created in colorUiUpdate, so this must run after that.
		initProgressBrightness(m_colorValue);
		int color = getBrightnessColor(seekbarProgress);		
		curColorView.setBackgroundColor(color);
		changeColorView.setBackgroundColor(color);
		
		for(int i=0;i<saveColorBtn.length;i++){
			// Each swatch shows its slot's base color darkened by that slot's own stored progress.
			initProgressBrightnessForPallet(customColorList[i]);
        	int pallet_color = getBrightnessColorForPallet(customProgressList[i]);       	
        	saveColorImgView[i].setBackgroundColor(pallet_color);
		}
	}
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float totalx=event.getX();
	        float totaly=event.getY();
	        switch(action){     
	           case MotionEvent.ACTION_MOVE:
	           case MotionEvent.ACTION_DOWN:
	        	   try {
	        		   // A touch outside the bitmap, or a drawable that is not a BitmapDrawable,
	        		   // throws; the catch leaves the color unchanged.
	        		   int color = ((BitmapDrawable)imgView_ColorPicker.getDrawable()).getBitmap().getPixel((int)totalx, (int)totaly);
		        	   // A fully transparent pixel reads as 0 and is treated as white.
		        	   if(color == 0){
		        		   color = Color.WHITE;
		        	   }
		        	   m_colorValue = color;
		        	   // Picking a new color on down or move resets brightness to 0; on up the
		        	   // current progress is kept.
		        	   seekbarProgress=0;
		        	   seekbar_brightness.setProgress(seekbarProgress);
		    		   initProgressBrightness(m_colorValue);
		    		   color = getBrightnessColor(seekbarProgress);
		    		   changeColorView.setBackgroundColor(color);	    
		    		   setGradientColor();
				    } catch (Exception e) {
				    	
				    }
	        	   break;
	           case MotionEvent.ACTION_UP:		           
	        	   try {
	        		   int color = ((BitmapDrawable)imgView_ColorPicker.getDrawable()).getBitmap().getPixel((int)totalx, (int)totaly);
		        	   if(color == 0){
		        		   color = Color.WHITE;
		        	   }
		        	   m_colorValue = color;
		    		   initProgressBrightness(m_colorValue);
		    		   color = getBrightnessColor(seekbarProgress);
		    		   changeColorView.setBackgroundColor(color);	    
		    		   setGradientColor();
				    } catch (Exception e) {
				    	
				    }
	        	   break;
	        }

	        return true;
		}
	};
	
	View.OnTouchListener colorTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Uses raw screen coordinates, and the drag overlay is placed 30px left of and 90px
			// above the finger.
			int x = (int)event.getRawX();
			int y = (int)event.getRawY();
			
			int left = x-30;
			int top = y-90;
			
			switch (action) {
            	case MotionEvent.ACTION_DOWN:
            		intersect_count=0;
            		
            		ColorDrawable colorDrawable = new ColorDrawable();
            		// Relies on changeColorView's background being a ColorDrawable, which the
            		// setBackgroundColor calls elsewhere ensure.
            		colorDrawable = (ColorDrawable)changeColorView.getBackground();
            		int color = colorDrawable.getColor();
            		
            		equilColorPickerDragBgImgView.setBackgroundResource(R.drawable.e04_bt_07);
            		equilColorPickerDragBgImgView.setBackgroundColor(color);
            		
            		
					equilColorPickerDragLayout.setVisibility(View.VISIBLE);					
					equilColorPickerDragLayout.setX(left);
					equilColorPickerDragLayout.setY(top);
            		break;
            	case MotionEvent.ACTION_UP:
            		equilColorPickerDragLayout.setVisibility(View.GONE);
            		equilColorPickerDragLayout.setX(0);
            		equilColorPickerDragLayout.setY(0);
            		
            		int r_x = left+equilColorPickerDragLayout.getWidth();
            		int r_y = top+equilColorPickerDragLayout.getHeight();
            		// The stored color is the brightness-adjusted one, taken before saveColor
            		// copies it into the chosen slot. It becomes the base color at progress 0, so
            		// the darkening is not applied again when the slot or the screen is loaded.
            		m_colorValue = getBrightnessColor(seekbarProgress);
            		initProgressBrightness(m_colorValue);
            		// This setProgress fires brightness_listener, which sets seekbarProgress to 0
            		// before saveColor and saveColorData read it.
            		seekbar_brightness.setProgress(0);
            		setGradientColor();
            		
            		Rect v_rect = new Rect(left, top, r_x, r_y);
            		// saveColor leaves the target button selected, and saveColorData then writes
            		// that slot.
            		saveColor(v_rect);
            		saveColorData();
            		break;
            	case MotionEvent.ACTION_MOVE:
            		equilColorPickerDragLayout.setX(left);
            		equilColorPickerDragLayout.setY(top);
            		
            		r_x = left+equilColorPickerDragLayout.getWidth();
            		r_y = top+equilColorPickerDragLayout.getHeight();
            		
            		v_rect = new Rect(left, top, r_x, r_y);
            		// Highlights every button the overlay overlaps while dragging.
            		checkIfPositionContainsButton(v_rect);
            		break;
			}

			return true;
		}
	};
	
	void checkIfPositionContainsButton(Rect v_rect){
		for(int i=0;i<saveColorBtn.length;i++){
			Rect r_rect = Define.getGlobalVisibleRect(saveColorBtn[i]);
        	// Rect.intersect shrinks v_rect to the overlap on a hit, so later buttons are tested
        	// against that smaller rectangle.
        	if(v_rect.intersect(r_rect)){
        		saveColorBtn[i].setSelected(true);
        	} else {
        		saveColorBtn[i].setSelected(false);
        	}
		}
	}
	
	public void colorCancelClicked(View v){
		Define.viewClickedDelay(v);
		finishActivityAnim(Activity.RESULT_CANCELED,null);    	
	}
	
	public void colorCompleteClicked(View v){
		Define.viewClickedDelay(v);
		// Saves before m_colorValue is replaced below, so the stored current color is the base
		// plus progress, while the returned color is the darkened preview.
		saveColorData();
		
		ColorDrawable colorDrawable = new ColorDrawable();
		colorDrawable = (ColorDrawable)changeColorView.getBackground();
		m_colorValue =  colorDrawable.getColor();
		
		Intent intentData = new Intent();		
		intentData.putExtra("color", m_colorValue);		
		finishActivityAnim(Activity.RESULT_OK,intentData);
	}
	
	public void colorBtnClicked(View v){
		Define.viewClickedDelay(v);
		// The tag must be a decimal slot index; for example tag "3" acts on the fourth button and
		// keys "color4"/"progress4". A non-numeric tag makes parseInt throw.
		String tag = (String)v.getTag();
		int tagInt = Integer.parseInt(tag);

		int i=0;
		for(Button btn : saveColorBtn){
			
			if(tagInt==i){
				// Resets this slot's brightness in memory only; it reaches preferences when
				// saveColorData runs.
				customProgressList[i] = 0;
				seekbar_brightness.setProgress(customProgressList[i]);
				
				// An empty slot is not selected and loads no color, and a slot holding 0 is
				// selected but loads no color.
				if(customColorList[i]!=-2){
					btn.setSelected(true);
					
					if(customColorList[i]!=0){
						m_colorValue = customColorList[i];
						initProgressBrightness(m_colorValue);
						int color = getBrightnessColor(customProgressList[i]);
		        		changeColorView.setBackgroundColor(color);
			    		setGradientColor();
					}
				}
			} else {
				btn.setSelected(false);
			}
			
			i++;
		}
	}
	
	/**
	 * Stores the color only when exactly one button intersects the drop rectangle; no hit or
	 * several hits deselect every button.
	 */
	void saveColor(Rect v_rect){
		int i=0;
		int totalCount = 0;
		int index = 0;
		for(;i<saveColorBtn.length;i++){			
			Rect r_rect = Define.getGlobalVisibleRect(saveColorBtn[i]);
			if(v_rect.intersect(r_rect)){
        		totalCount++;
        		index = i;
        	}
		}
		
		
		if(totalCount==1){
			for(int j=0;j<saveColorBtn.length;j++){
				if(j==index){
					// Stores the base color and progress; the swatch paint below uses color_r/g/b,
					// which the caller set from m_colorValue just before.
					customColorList[j] = m_colorValue;
					customProgressList[j] = seekbarProgress;
					int pallet_color = getBrightnessColor(customProgressList[j]);
					saveColorBtn[j].setSelected(true);
					saveColorBtn[j].setBackgroundResource(R.drawable.selector_e04_bt_06);
	        		saveColorImgView[j].setBackgroundColor(pallet_color);	        			        		
				} else {
					saveColorBtn[j].setSelected(false);
				}
	        }
			return;
		}
		
		for(int j=0;j<saveColorBtn.length;j++){
			saveColorBtn[j].setSelected(false);
		}
	}
	
	/**
	 * Offsets the button's bounds by its parent FrameLayout's position, giving a rectangle in the
	 * grandparent's coordinates; a parent of any other type makes the cast throw.
	 */
	RectF getRectFromView(Button buttonView){
		int devidePosX = ((FrameLayout)buttonView.getParent()).getLeft();
		int devidePosY = ((FrameLayout)buttonView.getParent()).getTop();
		int left = devidePosX+buttonView.getLeft();
		int right = devidePosX+buttonView.getRight();
		int top = devidePosY + buttonView.getTop();
		int bottom = devidePosY + buttonView.getBottom();
		
		return new RectF(left,top,right,bottom);
	}
	
	void loadColorData(){
		SharedPreferences spref = getSharedPreferences("ColorsData", Activity.MODE_PRIVATE);
		
		// Missing slots default to the empty marker -2, missing progresses to 0, and the current
		// color to black.
		customColorList[0] = spref.getInt("color1", -2);
		customColorList[1] = spref.getInt("color2", -2);
		customColorList[2] = spref.getInt("color3", -2);
		customColorList[3] = spref.getInt("color4", -2);
		customColorList[4] = spref.getInt("color5", -2);
		customColorList[5] = spref.getInt("color6", -2);
		customColorList[6] = spref.getInt("color7", -2);
		customColorList[7] = spref.getInt("color8", -2);
		customColorList[8] = spref.getInt("color9", -2);
		customColorList[9] = spref.getInt("color10", -2);
		customColorList[10] = spref.getInt("color11", -2);
		customColorList[11] = spref.getInt("color12", -2);
		
		customProgressList[0] = spref.getInt("progress1", 0);
		customProgressList[1] = spref.getInt("progress2", 0);
		customProgressList[2] = spref.getInt("progress3", 0);
		customProgressList[3] = spref.getInt("progress4", 0);
		customProgressList[4] = spref.getInt("progress5", 0);
		customProgressList[5] = spref.getInt("progress6", 0);
		customProgressList[6] = spref.getInt("progress7", 0);
		customProgressList[7] = spref.getInt("progress8", 0);
		customProgressList[8] = spref.getInt("progress9", 0);
		customProgressList[9] = spref.getInt("progress10", 0);
		customProgressList[10] = spref.getInt("progress11", 0);
		customProgressList[11] = spref.getInt("progress12", 0);
		
		m_colorValue = spref.getInt("currentColor", Color.BLACK);
		seekbarProgress = spref.getInt("progress", 0);
	}
	
	void saveColorData(){
		SharedPreferences spref = getSharedPreferences("ColorsData", Activity.MODE_PRIVATE);
		SharedPreferences.Editor spreEditor = spref.edit();
		// Only the first selected button in index order is written; with none selected, only the
		// current color and progress are saved.
		if(saveColorBtn[0].isSelected()){
			spreEditor.putInt("color1", m_colorValue);
			spreEditor.putInt("progress1", seekbarProgress);
		} else if(saveColorBtn[1].isSelected()){
			spreEditor.putInt("color2", m_colorValue);
			spreEditor.putInt("progress2", seekbarProgress);
		} else if(saveColorBtn[2].isSelected()){
			spreEditor.putInt("color3", m_colorValue);
			spreEditor.putInt("progress3", seekbarProgress);
		} else if(saveColorBtn[3].isSelected()){
			spreEditor.putInt("color4", m_colorValue);
			spreEditor.putInt("progress4", seekbarProgress);
		} else if(saveColorBtn[4].isSelected()){
			spreEditor.putInt("color5", m_colorValue);
			spreEditor.putInt("progress5", seekbarProgress);
		} else if(saveColorBtn[5].isSelected()){
			spreEditor.putInt("color6", m_colorValue);
			spreEditor.putInt("progress6", seekbarProgress);
		} else if(saveColorBtn[6].isSelected()){
			spreEditor.putInt("color7", m_colorValue);
			spreEditor.putInt("progress7", seekbarProgress);
		} else if(saveColorBtn[7].isSelected()){
			spreEditor.putInt("color8", m_colorValue);
			spreEditor.putInt("progress8", seekbarProgress);
		} else if(saveColorBtn[8].isSelected()){
			spreEditor.putInt("color9", m_colorValue);
			spreEditor.putInt("progress9", seekbarProgress);
		} else if(saveColorBtn[9].isSelected()){
			spreEditor.putInt("color10", m_colorValue);
			spreEditor.putInt("progress10", seekbarProgress);
		} else if(saveColorBtn[10].isSelected()){
			spreEditor.putInt("color11", m_colorValue);
			spreEditor.putInt("progress11", seekbarProgress);
		} else if(saveColorBtn[11].isSelected()){
			spreEditor.putInt("color12", m_colorValue);
			spreEditor.putInt("progress12", seekbarProgress);
		}		
		
		spreEditor.putInt("currentColor", m_colorValue);
		spreEditor.putInt("progress", seekbarProgress);		
		// commit writes synchronously, so the data is stored before the screen finishes.
		spreEditor.commit();
	}
	
	void finishActivityAnim(int resultCode, Intent data){
		AnimActivityData animData = Define.getFinishActivityAnim(showActivityMode);		
		setResult(resultCode,data);
		finish();		
		// Called after finish so the chosen transition applies to this screen closing.
		overridePendingTransition(animData.enterAnim, animData.exitAnim);
	}
	
}
