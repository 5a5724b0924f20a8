/*
 * Builds a header bar by inflating a layout into this LinearLayout and keeping references to its
 * title, separator and action image. The XML constructor inflates first and then applies the title
 * attribute, so setTitle already has views to update. setAction makes the action image visible and
 * sets its click listener.
 */
package com.solrevia.prez.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrevia.prez.R;

public class HeaderView extends LinearLayout{
	
	private View rootView;
	private TextView titleTextView;
	private ImageView actionImageView;
	private View separator;

	public HeaderView(Context context) {
		super(context);
		initView(context);
	}
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		
		initAttrs(attrs);
	}
	
	private void initView(Context context) {
		rootView = View.inflate(context, R.layout.header, this);
		titleTextView = (TextView) rootView.findViewById(R.id.title_textView);
		actionImageView = (ImageView) rootView.findViewById(R.id.action);
		separator = rootView.findViewById(R.id.separator_title);
	}
	
	private void initAttrs(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView);
		
		// The title attribute is not applied in the layout editor preview, so the inflated
		// defaults stay.
		if (!rootView.isInEditMode()) {
			setTitle(a.getString(R.styleable.HeaderView_title));
		}
		// The TypedArray is recycled only after the title has been read from it.
		a.recycle();
	}
	
	public void setTitle(String title) {
		// A null or empty title hides both the title and its separator, and GONE takes no space.
		if (title != null && !"".equals(title))	{
			titleTextView.setText(title);
			titleTextView.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
		} else {
			titleTextView.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		}
	}
	
	public void setActionImageView(int res) {
		// The drawable is set as the background, not as the image content.
		actionImageView.setBackgroundDrawable(getResources().getDrawable(res));
	}
	
	public void setAction(OnClickListener listener) {
		actionImageView.setVisibility(View.VISIBLE);
		actionImageView.setOnClickListener(listener);
	}
}
