/*
 * Full-screen translucent popup that shows overall export progress as a seek bar and as percentage
 * text that names the output folder. It forwards taps on its close button to a listener. The
 * arguments of update match those of ExportListener.onExportProgress, so export progress can be
 * passed straight in.
 */
package com.mm.android.direct.intelbrasPad.localFile.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.config.OEMConfig;
import com.mm.android.direct.intelbrasPad.localFile.LocalFileManager;

public class ExportPopWindow extends PopupWindow {
	
	private onCloseClickListener mListener = null;
	private Context mContext = null;
	private SeekBar mSeek = null;
	private TextView mText = null;
	private ImageView mClose = null;
	private String mPath = "";
	
	public ExportPopWindow(Context context){
		super(context);
		mContext = context;
		
        // If the OEM flag is the string "false", the folder shown is MP4_PATH. Otherwise it is a
        // DCIM subfolder named after the app name, with spaces turned into hyphens.
        if(OEMConfig.instance().getIsOSVersion().equals("false")){
        	mPath = LocalFileManager.MP4_PATH;
        }
        else{
        	String relatepath = mContext.getResources().getString(R.string.app_name).replace(" ", "-");
        	mPath = LocalFileManager.DCIM + "/" + relatepath +"/";
        }
        
        View contentView = LayoutInflater.from(context).inflate(R.layout.localfile_export_pop, null);
		mSeek = (SeekBar) contentView.findViewById(R.id.seekbar);
		mText = (TextView) contentView.findViewById(R.id.text);
		mClose = (ImageView) contentView.findViewById(R.id.close);
		setContentView(contentView);
		setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0x88000000));
		setFocusable(false);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(mListener != null){
					mListener.onCloseClick();
				}
			}
		});
	}
	
	public void setOnCloseClickListener(onCloseClickListener listener){
		
		mListener = listener;
	}
	
	public void update(float singleProgress,int total,int finished,int failed){
		
		// Completed files plus the fraction of the current one, over the total. E.g. total 4,
		// finished 1, failed 1, single 0.5 gives 2.5/4 = 0.625, shown as 62%.
		float progress = (float)(finished + failed + singleProgress) / total;
        mSeek.setProgress((int)(progress * 100));
        String text = mContext.getString(R.string.mp4_converting) + "(" + mPath + ") " + (int)(progress * 100) + "%";
        mText.setText(text);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Resetting the bar on dismiss makes the next showing start from zero.
		mSeek.setProgress(0);
	}
	
	public interface onCloseClickListener{
		
		public void onCloseClick();
	}
}
