/*
 * Top title bar that inflates its own layout into this RelativeLayout and exposes a title plus a
 * left and a right clickable area, each able to show either a text or an image. Constructors
 * inflate before initView so the lookups find the attached children. The side setters share one
 * pattern: make the area visible, show one child and hide the other with GONE, then put the
 * listener on the whole area so a tap anywhere on it fires.
 */
package com.app.pineapple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pineapple.R;

public class PineTopBar extends RelativeLayout{

	private Context mContext;
	
	private TextView mTitle;
	private TextView mLeftText;
	private TextView mRightText;
	
	private ImageView mLeftImage;
	private ImageView mRightImage;
	
	private RelativeLayout mLeftRelativeLayout;
	private RelativeLayout mRightRelativeLayout;
	
	public PineTopBar(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_topbar, this);
		initView();
	}
	
	public PineTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_topbar, this);
		initView();
	}
	
	private void initView(){
		
		mTitle = (TextView)findViewById(R.id.top_bar_title);
		mLeftText = (TextView)findViewById(R.id.top_bar_left_text);
		mRightText = (TextView)findViewById(R.id.top_bar_right_text);
		mLeftImage = (ImageView)findViewById(R.id.top_bar_left_image);
		mRightImage = (ImageView)findViewById(R.id.top_bar_right_image);
		mLeftRelativeLayout = (RelativeLayout)findViewById(R.id.top_bar_left_layout);
		mRightRelativeLayout = (RelativeLayout)findViewById(R.id.top_bar_right_layout);
		
	}
	
	
	/***
	 *	设置顶部标题
	 * @param title
	 */
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	public void setTitle(int strResId){
		mTitle.setText(strResId);
	}
	
	
	/***
	 *	设置顶部左上的文本
	 * @param strResId
	 * @param listener
	 */
	public void setLeftShowText(int strResId, OnClickListener listener){
		 // strResId is a string resource id, not literal text; setting the listener replaces any
		 // one set by an earlier text or image call, so only the last one stays active.
		 mLeftRelativeLayout.setVisibility(View.VISIBLE);
		 mLeftText.setText(strResId);
		 mLeftText.setVisibility(View.VISIBLE);
		 mLeftImage.setVisibility(View.GONE);
		 mLeftRelativeLayout.setOnClickListener(listener);
	}
	
	public void setLeftShowImage(int imageResId, OnClickListener listener){
		mLeftRelativeLayout.setVisibility(View.VISIBLE);
		mLeftText.setVisibility(View.GONE);
	    mLeftImage.setVisibility(View.VISIBLE);
	    mLeftImage.setImageResource(imageResId);
	    mLeftRelativeLayout.setOnClickListener(listener);
	}
	
	public void setLeftGone(){
		// INVISIBLE keeps the area's space in the layout and only stops drawing it; setLeftVisible
		// shows it again with its content and listener unchanged.
		mLeftRelativeLayout.setVisibility(View.INVISIBLE);
	}
	
	public void setLeftVisible(){
		mLeftRelativeLayout.setVisibility(View.VISIBLE);
	}
	
	public void setLeftTextColor(int resource){
		// The int goes straight to setTextColor, which reads it as a packed colour value, so a
		// colour resource must be resolved before it is passed; the right text and title colour
		// setters work the same way.
		mLeftText.setTextColor(resource);
	}
	
	public void setRightShowText(int strResId, OnClickListener listener){
		mRightRelativeLayout.setVisibility(View.VISIBLE);
		mRightText.setText(strResId);
		mRightText.setVisibility(View.VISIBLE);
		mRightImage.setVisibility(View.GONE);
		mRightRelativeLayout.setOnClickListener(listener);
	}
	
	public void setRightShowImage(int imageResId, OnClickListener listener){
		mRightRelativeLayout.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.GONE);
		mRightImage.setVisibility(View.VISIBLE);
		mRightImage.setImageResource(imageResId);
		mRightRelativeLayout.setOnClickListener(listener);
	}
	
	public void setRightGone(){
		mRightRelativeLayout.setVisibility(View.INVISIBLE);
	}
	
	public void setRightVisible(){
		mRightRelativeLayout.setVisibility(View.VISIBLE);
	}
	
	public void setRightTextColor(int resource){
		mRightText.setTextColor(resource);
	}
	
	public void setTitleColor(int resource){
		mTitle.setTextColor(resource);
	}
	
	public TextView getTitle(){
		// Returns the live title view, so callers can change it beyond what these setters offer.
		return mTitle;
	}
}
