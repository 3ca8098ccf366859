/*
 * Bottom navigation bar whose three radio buttons are inflated from its own layout into this view;
 * callers register one click listener per button and call checkItem to mark one tab selected.
 * Constructors inflate before initView so the lookups find the attached children, and the stored
 * context is later used by checkItem to read the colours.
 */
package com.app.pineapple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.app.pineapple.R;

public class PineBottomBar extends LinearLayout {

	private Context mContext;
	
	private RadioButton mNewButton;
	private RadioButton mHotButton;
	private RadioButton mFindButton;
	
	public PineBottomBar(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_bottom_bar, this);
		initView();
	}
	
	public PineBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_bottom_bar, this);
		initView();
	}
	
	private void initView(){
		mNewButton = (RadioButton)findViewById(R.id.new_button);
		mHotButton = (RadioButton)findViewById(R.id.hot_button);
		mFindButton = (RadioButton)findViewById(R.id.find_button);
	}
	
	public void setNewButtonListener(OnClickListener listener){
		mNewButton.setOnClickListener(listener);
	}
	
	public void setHotButtonListener(OnClickListener listener){
		mHotButton.setOnClickListener(listener);
	}
	
	public void setFindButtonListener(OnClickListener listener){
		mFindButton.setOnClickListener(listener);
	}
	
	/**
	 * A button is checked and black only when position equals its index (0 new, 1 hot, 2 find),
	 * and is otherwise unchecked and grey; checkItem(1) checks the hot button in black and greys
	 * the other two, while any value outside 0 to 2 leaves all three unchecked and grey.
	 */
	public void checkItem(int position){
		
		mNewButton.setChecked(position==0);
		mNewButton.setTextColor(position==0?mContext.getResources().getColor(R.color.default_black):mContext.getResources().getColor(R.color.default_grey));
		
		mHotButton.setChecked(position==1);
		mHotButton.setTextColor(position==1?mContext.getResources().getColor(R.color.default_black):mContext.getResources().getColor(R.color.default_grey));
		
		mFindButton.setChecked(position==2);
		mFindButton.setTextColor(position==2?mContext.getResources().getColor(R.color.default_black):mContext.getResources().getColor(R.color.default_grey));
		
		
	}
}
