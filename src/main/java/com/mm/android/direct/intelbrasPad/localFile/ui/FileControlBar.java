/*
 * Abstract playback control bar for one local file that maps a 0–100 seek bar onto the first time
 * slice's span and shows its begin and end as HH:mm:ss. While the user drags, a popup floats above
 * the thumb with the time at that point. Seek start and stop are forwarded to mControlListener,
 * with the position as a 0–1 fraction, and the inherited isDraging flag is toggled. setTime and
 * getTime convert between times and fractions, and both depend on setTimeSlices having supplied a
 * begin and an end.
 */
package com.mm.android.direct.intelbrasPad.localFile.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class FileControlBar extends PlayBackControlBar implements SeekBar.OnSeekBarChangeListener{
	
	// Set by initTimeBar from the super constructor, so these five take no initialiser.
	private SeekBar mSeekBar;
	private TextView mBeginTV;
	private TextView mEndTV;
	private TextView mMoveTV;
	private PopupWindow mPopWindow;
	private Calendar mBeginTime = null;
	private Calendar mEndTime = null;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss");
	
	public FileControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initTimeBar() {
		
		mSeekBar = (SeekBar) findViewById(R.id.seekbar_bar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mBeginTV = (TextView) findViewById(R.id.begin_time);
		mEndTV = (TextView) findViewById(R.id.end_time);
		mMoveTV = new TextView(getContext());
		
		mMoveTV.setBackgroundResource(R.drawable.localfile_body_timebg_n);
		mMoveTV.setGravity(Gravity.CENTER);
		mMoveTV.setText("00:00:00");
		mMoveTV.setTextColor(Color.WHITE);
		// Measuring the detached label up front gives the measured width and height that
		// onProgressChanged uses to place the popup.
		mMoveTV.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		LinearLayout contentView = new LinearLayout(getContext());
		contentView.setGravity(Gravity.CENTER);
		contentView.addView(mMoveTV);
		mPopWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopWindow.setOutsideTouchable(true);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		if(fromUser){
			int sliderRadius = getResources().getDrawable(R.drawable.localfile_body_slider_n).getIntrinsicWidth();
			
			// Puts the label's centre over the thumb's centre. E.g. bar width 500, slider 20,
			// label width 80, progress 50: 480*50/100 - 40 + 10 = 210. The y offset of minus the
			// bar height minus the label height lifts the drop-down from below the bar to above
			// it.
			int xoff = (seekBar.getWidth() - sliderRadius) * progress / 100 - mMoveTV.getMeasuredWidth() / 2 + sliderRadius / 2;
			int yoff = - seekBar.getHeight() - mMoveTV.getMeasuredHeight();
			if(mPopWindow.isShowing()){
				// Moves the popup that is already showing, keeping its size (-1, -1), instead of
				// opening another.
				mPopWindow.update(seekBar, xoff, yoff, -1, -1);
			}else{
				mPopWindow.showAsDropDown(seekBar, xoff, yoff);
			}
			
			setMoveTimeTV((float)progress / 100);
			resetHide();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		// Without a listener, a drag is neither reported nor flagged as dragging.
		if(mControlListener != null){
			mControlListener.onStartSeek();
			isDraging = true;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		if(mControlListener != null){
			// Converts the 0–100 bar position to a 0–1 fraction for the listener.
			float seek = (float)mSeekBar.getProgress() / 100;
			mControlListener.onSeekBarStop(seek);
			isDraging = false;
			mPopWindow.dismiss();
		}
	}
	
	@Override
	public void onOnrientationChanged() {
	}

	@Override
	public void setTimeProgress(float progress) {
		
		mSeekBar.setProgress((int)(progress * 100));
	}

	@Override
	public float getTimeProgress() {
		
		float pro = (float)mSeekBar.getProgress() / (float)100;
		return pro;
	}
	
	@Override
	public void setTime(Calendar time) {
		
		// Needs setTimeSlices to have been called first. E.g. begin 10:00:00, end 10:10:00 and
		// time 10:05:00 give 300000/600000 = 0.5, so the bar is set to 50.
		long total = mEndTime.getTimeInMillis() - mBeginTime.getTimeInMillis();
		long current = time.getTimeInMillis()- mBeginTime.getTimeInMillis();
		float progress = (float)current / (float)(total);
		setTimeProgress(progress);
	}
	
	@Override
	public Calendar getTime(float progress) {
        Calendar tempTime = null;
        if(mBeginTime != null && mEndTime != null){
            // Inverse of setTime: begin plus fraction times span. Returns null until a slice has
            // been set.
            long timeInMillis = mBeginTime.getTimeInMillis() + (long)((mEndTime.getTimeInMillis() - mBeginTime.getTimeInMillis()) * progress);
            tempTime = Calendar.getInstance();
            tempTime.setTimeInMillis(timeInMillis);
        }
		return tempTime;
	}
	
	@Override
	public void setTimeSlices(ArrayList<Pair<Calendar, Calendar>> timeArray) {
		
		// Only the first slice is used; any later slices are ignored.
		if(timeArray != null && timeArray.get(0) != null){
			mBeginTime = timeArray.get(0).first;
			mEndTime = timeArray.get(0).second;
			setTimeTV(mBeginTime, mEndTime);
		}
	}
	
	@Override
	public Calendar getBeginTime() {
		
		return mBeginTime;
	}
	
	@Override
	public Calendar getLastTime() {
		
		return mEndTime;
	}
	
	@Override
	public void clear() {
		super.clear();
		// After clear, getTime returns null until new slices are set, so the drag label stops
		// updating.
		mBeginTime = null;
		mEndTime = null;
		if(mBeginTV != null){
			mBeginTV.setText("");
		}
		if(mEndTV != null){
			mEndTV.setText("");
		}
	}
	
	private void setTimeTV(Calendar begin, Calendar end){
		
		if(mBeginTV != null){
			mBeginTV.setText(mDateFormat.format(begin.getTime()));
		}
		if(mEndTV != null){
			mEndTV.setText(mDateFormat.format(end.getTime()));
		}
	}
	
	/**
	 * Does nothing when no slice is set, because getTime then returns null.
	 */
	private void setMoveTimeTV(float progress){
		
		if(mMoveTV != null){
			Calendar moveTime = getTime(progress);
			if(moveTime != null){
				mMoveTV.setText(mDateFormat.format(moveTime.getTime()));
			}
		}
	}
}
