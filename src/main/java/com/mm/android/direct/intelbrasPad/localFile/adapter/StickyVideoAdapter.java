/*
 * Fills each grid cell for a recorded video with its cover image, a time label and, in edit mode,
 * a check mark. The label is taken from the full path, while the image comes from getItem, which
 * may be a thumbnail. A recycled cell is reset before loading only when its image path changes.
 */
package com.mm.android.direct.intelbrasPad.localFile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseImageLoader;
import com.mm.android.direct.intelbrasPad.utility.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class StickyVideoAdapter extends StickyLocalAdapter {

	Context mContext;
	DisplayImageOptions mDefaultOptions;
    DisplayImageOptions mResetOptions;

	public StickyVideoAdapter(Context context, ArrayList<String> data, ArrayList<String> thumbData) {
	    super(context, data,thumbData);
		mContext = context;
        // A failed load shows the video placeholder drawable instead of an empty cell.
        mDefaultOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.localfile_body_dav_n).cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
        mResetOptions = new DisplayImageOptions.Builder().cloneFrom(mDefaultOptions).resetViewBeforeLoading().build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        boolean needReset = false;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the item layout's params without
			// adding the view to the grid here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.localfile_video_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (getEditMode()) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setSelected(isItemSelected(position));
			// The label's selected state mirrors the check mark for the same position.
			holder.text.setSelected(isItemSelected(position));
		} else {
			holder.check.setVisibility(View.GONE);
			// Outside edit mode the label is forced unselected, since a recycled cell may still
			// carry an earlier item's state.
			holder.text.setSelected(false);
		}
		
		// The time comes from the cover's own name; a thumbnail from getItem may not carry it.
		String path = getItemPath(position);
		path = TimeUtils.getTimeFromPath(path);
		holder.text.setText(path);

        // A new holder's url is null, so its first load always resets the view.
        if (!getItem(position).equals(holder.url)) {
            needReset = true;
        }
        holder.url = getItem(position);
		try {
            BaseImageLoader.display(holder.image, getItem(position), needReset ? mResetOptions : mDefaultOptions);
        } catch (OutOfMemoryError e) {
            Log.e("localfile", "OutOfMemoryError");
        }
		

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		ImageView check;
		TextView text;
		String url;
	}
}
