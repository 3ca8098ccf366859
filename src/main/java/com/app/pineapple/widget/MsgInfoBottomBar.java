/*
 * Horizontal bar that inflates its own layout into itself, then looks up three radio buttons and a
 * count label so callers can attach click listeners and show a number. Each constructor inflates
 * before calling initView, because the lookups only find children once the layout is attached to
 * this view, and the setters rely on that having run.
 */
package com.app.pineapple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.pineapple.R;

public class MsgInfoBottomBar extends LinearLayout {

	private Context mContext;
	
	private RadioButton mNewButton;
	private RadioButton mHotButton;
	private RadioButton mFindButton;
	
	private TextView mSupportCount;
	
	public MsgInfoBottomBar(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_msg_info_bottom_bar, this);
		initView();
	}
	
	public MsgInfoBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_msg_info_bottom_bar, this);
		initView();
	}
	
	public MsgInfoBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_msg_info_bottom_bar, this);
		initView();
	}
	
	/**
	 * Each lookup assumes the inflated layout holds these ids; a missing id leaves the field null
	 * and the matching setter would then throw.
	 */
	private void initView(){
		mNewButton = (RadioButton)findViewById(R.id.new_button);
		mHotButton = (RadioButton)findViewById(R.id.hot_button);
		mFindButton = (RadioButton)findViewById(R.id.find_button);
		mSupportCount = (TextView)findViewById(R.id.support_count);
	}
	
	/**
	 * Converts the number to a string first, because TextView.setText(int) treats an int as a
	 * string resource id; a count of 5 is shown as the text 5.
	 */
	public void setSupportCount(int count){
		mSupportCount.setText(String.valueOf(count));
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
}
