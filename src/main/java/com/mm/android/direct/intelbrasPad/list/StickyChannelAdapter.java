/*
 * Grid adapter for channel rows under sticky parent headers. Each row shows the channel's name and
 * a check mark from its select state. It also shows a thumbnail decoded from the external-storage
 * file snapshot/.chnthumb/<parent>_<id>.jpg and scaled to 100 by 100, or the app icon when that
 * file does not exist. Rows of collapsed parents stay in the data but are set to GONE.
 */
package com.mm.android.direct.intelbrasPad.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.ListElement;
import com.mm.android.direct.intelbrasPad.R;

import java.io.File;
import java.util.ArrayList;

public class StickyChannelAdapter extends StickyBaseAdapter {
  
    private Context mContext;
    /**
     * Shared by all rows, so settings from one decode carry into the next. inSampleSize keeps its
     * last value unless a later image is wider than 100 pixels.
     */
    private BitmapFactory.Options mOptions;
    /**
     * Holds only the most recently decoded bitmap; each row's bitmap stays referenced by its
     * ImageView.
     */
    private Bitmap                mBitmap;
    private final static String PICTUREPATH = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";
    private static final String CHNPICTURE_THM = PICTUREPATH + ".chnthumb/";
    public StickyChannelAdapter(Context context, ArrayList<ListElement> data, ArrayList<ListElement> parentList) {
        super(context, data, parentList);
        mContext = context;
        mOptions = new BitmapFactory.Options();
    }
    
    class ViewHolder{     
        ImageView image;
        TextView name;
        ImageView check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder; 
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cameralist_grid_channel_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.channel_image);
            holder.check = (ImageView)convertView.findViewById(R.id.channel_checked);
            holder.name = (TextView)convertView.findViewById(R.id.channel_name);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Collapsed groups hide their rows with GONE instead of removing them, so positions still
        // match mData.
        ListElement parentElement = getParentById(getItem(position).getParent());
        if(!parentElement.isExpanded()){
            convertView.setVisibility(View.GONE);
        }else{
            convertView.setVisibility(View.VISIBLE);
        }
        ListElement childElement = getItem(position);
        holder.name.setText(childElement.getName());
        if(childElement.isSelect()){
            holder.check.setImageResource(R.drawable.cameralist_body_check_h);
        }else{
            holder.check.setImageResource(R.drawable.cameralist_body_check_n); 
        }
        // For a child with parent 2 and id 5, this gives .../snapshot/.chnthumb/2_5.jpg.
        String filePath = CHNPICTURE_THM + childElement.getParent() + "_" + childElement.getId() + ".jpg";
        File   file      = new File(filePath);
        if (file.exists()){
            try{
                // The first pass only reads the image size and returns no pixels.
                mOptions.inJustDecodeBounds = true;
                mBitmap = BitmapFactory.decodeFile(filePath, mOptions);
                if (mOptions.outWidth > 100){
                    // Integer division: a 704-pixel-wide image gives 7 and a 150-pixel one gives
                    // 1. The decoder may round this value down further to a power of two.
                    mOptions.inSampleSize = mOptions.outWidth / 100;
                }
                mOptions.inJustDecodeBounds = false;
                mBitmap = BitmapFactory.decodeFile(filePath, mOptions);
                if (null != mBitmap){
                    // The result is stretched to exactly 100 by 100 without filtering, so the
                    // aspect ratio is not kept.
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, 100, 100, false);
                    holder.image.setImageBitmap(mBitmap);
                }
            }catch (OutOfMemoryError e){
                // On running out of memory, it retries with a fixed factor of 10, which decodes
                // about a tenth of each side.
                mOptions.inSampleSize = 10;
                mBitmap = BitmapFactory.decodeFile(filePath, mOptions);
                if (null != mBitmap){
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, 100, 100, false);
                    holder.image.setImageBitmap(mBitmap);
                }                
            }
        }else{
            holder.image.setImageResource(R.drawable.icon);
        }

        return convertView;
    }

}
