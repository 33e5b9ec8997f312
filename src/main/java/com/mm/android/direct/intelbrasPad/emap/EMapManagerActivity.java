/*
 * Rebuilds the editor from UIUtility's shared fields or from the launching intent, then keeps
 * three things in step: mElements with one ImageView each, their pixel positions inside
 * mMapLayout, and the desc string, which is rewritten into UIUtility.mDesc after each finished
 * change. Positions are kept as fractions, so layoutMap can refit the picture on every size change
 * and re-place each point. Touches on mMapLayout drive selecting, dragging and adding, and the
 * picture, name and channel choices come back through onActivityResult. save writes through
 * EMapManager, and back deletes a new picture that was never saved.
 */
package com.mm.android.direct.intelbrasPad.emap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.AppDefine;
import com.mm.android.direct.intelbrasPad.DeviceListActivity;
import com.mm.android.direct.intelbrasPad.DialogActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.baseclass.BaseActivity;
import com.mm.android.direct.intelbrasPad.db.Channel;
import com.mm.android.direct.intelbrasPad.db.ChannelManager;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.db.EMap;
import com.mm.android.direct.intelbrasPad.db.EMapManager;
import com.mm.android.direct.intelbrasPad.localFile.BasePlayerListener;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.android.direct.intelbrasPad.utility.UIUtility;
import com.mm.android.direct.intelbrasPad.widget.devTitle.CommonTitle;
import com.mm.android.direct.intelbrasPad.widget.devTitle.TitleClickListener;
import com.mm.pc.camera.DirectRealTimeCamera;
import com.mm.pc.component.PlayerComponent;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.player.Player;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The e-map editor EMapFragment opens: a map's picture with its channels placed on it. In edit
 * mode the picture is chosen, the map named, channels placed (a tap on the map adds a point and
 * asks for its channel) and dragged, then saved; outside edit mode a tap on a placed channel opens
 * its live video in a popup. The editor's state is kept in UIUtility's e-map fields (mId,
 * mCurrentId = index of the selected point, mName, mPathName, mDesc, mBEdit, mIsChangeBg), which
 * MainActivity clears when a notification brings it back.
 * The placements are kept in the map's desc column as "channelId,x,y;..." with x and y the icon's
 * centre as a fraction of the picture's width and height.
 */
public class EMapManagerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * The channel request reuses the device list's open-device code, and its answer is matched
     * against OPEN_DEVICE_RESULT_CODE.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_NAME = 2;
    private static final int REQUEST_CHANNEL = AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_REQUEST_CODE;
    // Longest side a chosen picture is kept at.
    private static final int MAX_PICTURE_SIZE = 2048;

    private CommonTitle mTitle;
    private View mMapParent;
    private RelativeLayout mMapLayout;
    private ImageView mMapImage;
    private View mToolLayout;
    private Button mChannelBtn;
    private Button mDeleteBtn;

    /**
     * The decoded map picture. Null means there is no picture: save refuses, and a tap in edit
     * mode asks for a picture.
     */
    private Bitmap mBitmap;
    /**
     * Order matters: a position in this list is the selection index stored in
     * UIUtility.mCurrentId, the order of entries in desc, and the drawing order, since views are
     * added in the same order.
     */
    private ArrayList<EmapChannelElement> mElements = new ArrayList<EmapChannelElement>();
    /**
     * Size of the fitted picture in pixels, 0 until layoutMap first runs; point fractions are
     * multiplied by these values.
     */
    private int mMapWidth;
    private int mMapHeight;
    /**
     * Side of a point icon in pixels, set from 40dp in onCreate.
     */
    private int mIconSize;
    /**
     * Distance a finger must travel before a press counts as a drag rather than a tap.
     */
    private float mTouchSlop;

    /**
     * State of the current gesture: the point under the finger at ACTION_DOWN, where the press
     * started, and whether it has become a drag.
     */
    private EmapChannelElement mTouchElement;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    // Set once anything was saved, so the list reloads.
    private boolean mSaved;
    // Save runs again once the name asked for by save comes back.
    private boolean mSaveAfterName;

    /**
     * The live-video popup and its player, both null while no video is open.
     */
    private PopupWindow mPlayPopup;
    private PlayerComponent mPlayerComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emap_manager_layout);

        // A recreated editor goes on from the state kept in UIUtility.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // With no "add" extra the editor opens a new map.
            boolean add = intent.getBooleanExtra("add", true);
            // This runs before the extras are copied in, so it cannot overwrite them.
            UIUtility.initData();
            if (!add) {
                // A missing id stays -1, which makes save insert a new map instead of updating
                // one.
                UIUtility.mId = intent.getIntExtra("id", -1);
                UIUtility.mName = intent.getStringExtra("name");
                UIUtility.mPathName = intent.getStringExtra("path");
                UIUtility.mDesc = intent.getStringExtra("desc");
            }
            // A new map starts in edit mode, an existing one shows its channels.
            UIUtility.mBEdit = add;
        }

        mIconSize = UIUtility.dip2px(this, 40);
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        initViews();
        // A null path gives a null bitmap, leaving the image empty until a picture is chosen.
        mBitmap = decodePicture(UIUtility.mPathName == null ? null : Uri.fromFile(new File(UIUtility.mPathName)));
        if (mBitmap != null) {
            mMapImage.setImageBitmap(mBitmap);
        }
        // Points are parsed before selectElement so the stored index can be matched. While
        // mMapWidth is still 0 they all sit at the corner; the first layout change moves them into
        // place.
        parsePlacements(UIUtility.mDesc);
        selectElement(UIUtility.mCurrentId);
        refreshMode();
    }

    private void initViews() {
        mTitle = (CommonTitle) findViewById(R.id.emap_title);
        mTitle.setTheme(CommonTitle.NORMAL);
        mTitle.setLeftVisibility(View.VISIBLE);
        mTitle.setLeftIcon(R.drawable.common_title_back);
        mTitle.setLeftListener(new TitleClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitle.setRightVisibility(View.VISIBLE);
        mTitle.setRightListener(new TitleClickListener() {
            @Override
            public void onClick(View v) {
                // The right button is save in edit mode and "enter edit mode" otherwise.
                if (UIUtility.mBEdit) {
                    save();
                } else {
                    UIUtility.mBEdit = true;
                    refreshMode();
                }
            }
        });
        mTitle.setRightExVisibility(View.INVISIBLE);

        mMapParent = findViewById(R.id.emap_map_parent);
        mMapLayout = (RelativeLayout) findViewById(R.id.emap_map_layout);
        mMapImage = (ImageView) findViewById(R.id.emap_image);
        // Touches are taken on the map layout itself, so event coordinates share the frame of the
        // icons' margins.
        mMapLayout.setOnTouchListener(this);
        // The map is fitted again whenever its room changes, e.g. on rotation.
        mMapParent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a real change of size refits the map. The first layout counts, because the
                // old size is then 0.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    // Posted so the map's new layout params are set after the current layout pass,
                    // not inside it.
                    mMapParent.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutMap();
                        }
                    });
                }
            }
        });

        mToolLayout = findViewById(R.id.emap_tool_layout);
        findViewById(R.id.emap_picture_btn).setOnClickListener(this);
        findViewById(R.id.emap_name_btn).setOnClickListener(this);
        mChannelBtn = (Button) findViewById(R.id.emap_channel_btn);
        mChannelBtn.setOnClickListener(this);
        mDeleteBtn = (Button) findViewById(R.id.emap_delete_btn);
        mDeleteBtn.setOnClickListener(this);
    }

    /**
     * Edit mode shows the tool bar and the save button; otherwise the edit button.
     */
    private void refreshMode() {
        if (UIUtility.mBEdit) {
            mToolLayout.setVisibility(View.VISIBLE);
            mTitle.setRightIcon(R.drawable.emap_save);
        } else {
            mToolLayout.setVisibility(View.GONE);
            mTitle.setRightIcon(R.drawable.common_title_edit);
            // Leaving edit mode clears the selection, so no point stays highlighted and the
            // channel and delete buttons are disabled.
            selectElement(-1);
        }
        refreshTitle();
    }

    private void refreshTitle() {
        // A null or empty name shows the "unnamed" text.
        mTitle.setTitleText(TextUtils.isEmpty(UIUtility.mName) ? getString(R.string.emap_unnamed) : UIUtility.mName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emap_picture_btn:
                choosePicture();
                break;
            case R.id.emap_name_btn:
                openNameDialog();
                break;
            case R.id.emap_channel_btn:
                bindChannel();
                break;
            case R.id.emap_delete_btn:
                deleteElement();
                break;
            default:
                break;
        }
    }

    private void choosePicture() {
        // The gallery answers with a content uri, which openPicture reads through the content
        // resolver.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * Dialog type 6 names a new map, 7 renames one; the current name is allowed back.
     */
    private void openNameDialog() {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", TextUtils.isEmpty(UIUtility.mName) ? 6 : 7);
        // The dialog returns the name in the same "viewname" extra, which onActivityResult reads.
        intent.putExtra("viewname", UIUtility.mName);
        startActivityForResult(intent, REQUEST_NAME);
    }

    /**
     * Picks the channel of the selected point from the device list.
     */
    private void bindChannel() {
        // Does nothing while no point is selected.
        if (getSelected() == null) {
            return;
        }
        Intent intent = new Intent(this, DeviceListActivity.class);
        intent.putExtra("type", "emap");
        // Channels already on the map are refused here with emap_chn_already_bind.
        intent.putIntegerArrayListExtra("openChannels", new ArrayList<Integer>());
        startActivityForResult(intent, REQUEST_CHANNEL);
    }

    private void deleteElement() {
        EmapChannelElement element = getSelected();
        if (element == null) {
            return;
        }
        // The view and the list entry are removed together, so positions in mElements keep
        // matching the views.
        mMapLayout.removeView(element.channelView);
        mElements.remove(element);
        // The selection is cleared because every index after the removed point has shifted down by
        // one.
        selectElement(-1);
        // desc is rewritten at once, so a recreated editor does not bring the deleted point back.
        UIUtility.mDesc = formatPlacements();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE) {
            // A cancelled pick or a result without a uri leaves the picture as it was.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                setPicture(data.getData());
            }
        } else if (requestCode == REQUEST_NAME) {
            if (resultCode == RESULT_OK && data != null) {
                UIUtility.mName = data.getStringExtra("viewname");
                refreshTitle();
                // The flag is cleared before save runs, because save sets it again if the name is
                // still empty.
                if (mSaveAfterName) {
                    mSaveAfterName = false;
                    save();
                }
            } else {
                // A cancelled name dialog also drops a save that was waiting for the name.
                mSaveAfterName = false;
            }
        } else if (requestCode == REQUEST_CHANNEL
                && resultCode == AppDefine.IntentDefine.IntentCode.OPEN_DEVICE_RESULT_CODE && data != null) {
            // A missing channel comes back as -1 and is ignored.
            int channelId = data.getIntExtra("channelId", -1);
            EmapChannelElement selected = getSelected();
            if (selected == null || channelId == -1) {
                return;
            }
            // Another point already showing this channel makes the choice refused; the selected
            // point may pick its own channel again.
            for (EmapChannelElement element : mElements) {
                if (element != selected && element.channelId == channelId) {
                    showToast(R.string.emap_chn_already_bind);
                    return;
                }
            }
            selected.channelId = channelId;
            // Placing it again swaps the icon to the bound one.
            placeElement(selected);
            UIUtility.mDesc = formatPlacements();
        }
    }

    /**
     * The chosen picture is written at once as the map's new picture file; the file it replaces
     * goes when the map is saved, the new one when the editor is left unsaved.
     */
    private void setPicture(Uri uri) {
        Bitmap bitmap = decodePicture(uri);
        if (bitmap == null) {
            showToast(R.string.emap_image_invalid);
            return;
        }
        // Each chosen picture gets a new file named by the current time in milliseconds, so it
        // never overwrites the file the saved map still uses.
        String path = UIUtility.getSDCardPath() + "/emap/" + System.currentTimeMillis() + ".jpg";
        if (!writePicture(bitmap, path)) {
            showToast(R.string.emap_save_failed);
            return;
        }
        // If the current file was also picked in this session and never saved, no map refers to
        // it, so it is deleted now.
        if (UIUtility.mIsChangeBg) {
            UIUtility.DeleteFolder(UIUtility.mPathName);
        }
        UIUtility.mPathName = path;
        // Marks the new file as unsaved, so back deletes it unless save runs first.
        UIUtility.mIsChangeBg = true;
        mBitmap = bitmap;
        mMapImage.setImageBitmap(bitmap);
        // The map is refitted to the new picture's shape, and points keep their fractional places
        // on it.
        layoutMap();
    }

    /**
     * Reads a picture from a file or content uri, scaled down by powers of two to at most
     * MAX_PICTURE_SIZE a side; null if it is no picture.
     */
    private Bitmap decodePicture(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size, so a huge picture is never fully loaded.
            options.inJustDecodeBounds = true;
            in = openPicture(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The stream cannot be rewound, so it is closed here and opened again for the real
            // decode.
            in.close();
            // A size of 0 or less means the data is no picture, and null is returned.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = 1;
            // Integer division with doubling steps: a 5000x3000 picture gives 5000 > 2048, then
            // 2500 > 2048, then 1250, so inSampleSize ends at 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PICTURE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = openPicture(uri);
            // The finally block closes this second stream.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private InputStream openPicture(Uri uri) throws IOException {
        // File uris, such as the stored path, are read directly; every other scheme goes through
        // the content resolver.
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return getContentResolver().openInputStream(uri);
    }

    private boolean writePicture(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90. Returning from inside the try still runs finally, so the stream
            // is closed on success too.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on any failure: the partial file is deleted before reporting false.
        file.delete();
        return false;
    }

    /**
     * Needs a picture, a channel on every point and a name (asked for first if missing). A new
     * map is inserted, an existing one updated; a replaced picture file is deleted after.
     */
    private void save() {
        if (TextUtils.isEmpty(UIUtility.mPathName) || mBitmap == null) {
            showToast(R.string.emap_image_invalid);
            return;
        }
        // The first point with no channel is selected, so it shows which one blocks the save.
        for (int i = 0; i < mElements.size(); i++) {
            if (mElements.get(i).channelId == -1) {
                selectElement(i);
                showToast(R.string.emap_channel_notbind);
                return;
            }
        }
        // The name dialog's result runs save again through mSaveAfterName.
        if (TextUtils.isEmpty(UIUtility.mName)) {
            mSaveAfterName = true;
            openNameDialog();
            return;
        }

        EMap emap = new EMap(UIUtility.mName, UIUtility.mPathName, formatPlacements());
        String oldPath = null;
        boolean saved;
        // An id of -1 means the map is not stored yet. addEMap returns -1 on failure, and the new
        // id is read back from the EMap object.
        if (UIUtility.mId == -1) {
            saved = EMapManager.instance().addEMap(emap) != -1;
            if (saved) {
                UIUtility.mId = emap.getEmapId();
            }
        } else {
            // The old picture path is found by scanning every map; with no match oldPath stays
            // null and no file is deleted.
            for (EMap old : EMapManager.instance().getAllEmap()) {
                if (old.getEmapId() == UIUtility.mId) {
                    oldPath = old.getEmapPath();
                }
            }
            emap.setEmapId(UIUtility.mId);
            saved = EMapManager.instance().updateEMap(emap);
        }
        if (!saved) {
            showToast(R.string.emap_save_failed);
            return;
        }

        // The replaced picture is deleted only after the database write succeeded, and only if the
        // path really changed.
        if (oldPath != null && !oldPath.equals(UIUtility.mPathName)) {
            UIUtility.DeleteFolder(oldPath);
        }
        // The new picture now belongs to the saved map, so back must not delete it.
        UIUtility.mIsChangeBg = false;
        UIUtility.mDesc = emap.getEmapDesc();
        UIUtility.mBEdit = false;
        // Remembered so that leaving reports RESULT_OK.
        mSaved = true;
        refreshMode();
        showToast(R.string.emap_save_success);
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before the editor state is thrown away.
        closeRealPlay();
        // A picture chosen but never saved is not kept.
        if (UIUtility.mIsChangeBg) {
            UIUtility.DeleteFolder(UIUtility.mPathName);
        }
        UIUtility.initData();
        // RESULT_OK whenever any save happened in this session, even if later edits were left
        // unsaved.
        setResult(mSaved ? RESULT_OK : RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    protected void onDestroy() {
        // Covers an editor destroyed without back while a video is still open.
        closeRealPlay();
        super.onDestroy();
    }

    /**
     * Fits the picture into the room it has, keeping its shape, and places the points on it.
     */
    private void layoutMap() {
        int width = mMapParent.getWidth();
        int height = mMapParent.getHeight();
        // Before the first layout the room is 0, and fitting waits for the layout listener.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (mBitmap != null) {
            // Fit by the tighter side: a 2000x1000 picture in a 1000x600 room gets min(0.5, 0.6) =
            // 0.5 and becomes 1000x500. Without a picture the map fills the whole room.
            double scale = Math.min((double) width / mBitmap.getWidth(), (double) height / mBitmap.getHeight());
            width = (int) (mBitmap.getWidth() * scale);
            height = (int) (mBitmap.getHeight() * scale);
        }
        mMapWidth = width;
        mMapHeight = height;
        // Centred in its parent, and the map layout is sized exactly to the picture, so touch
        // coordinates map straight onto fractions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, android.view.Gravity.CENTER);
        mMapLayout.setLayoutParams(params);
        // Every point is moved to match the new size.
        for (EmapChannelElement element : mElements) {
            placeElement(element);
        }
    }

    private EmapChannelElement addElement(int channelId, double x, double y) {
        EmapChannelElement element = new EmapChannelElement();
        element.channelId = channelId;
        // x and y are fractions of the map. The three corner points stay null until placeElement
        // fills them.
        element.channelParam = new WindowParam(x, y, null, null, null);
        element.channelView = new ImageView(this);
        element.channelView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added last, so it draws on top; findElement searches from the end for the same reason.
        mMapLayout.addView(element.channelView);
        mElements.add(element);
        placeElement(element);
        return element;
    }

    /**
     * Sets the point's icon and puts it at its place; start, center and end are the icon's
     * corners and centre in the map's pixels.
     */
    private void placeElement(EmapChannelElement element) {
        if (element.channelId == -1) {
            // The icon shows whether a channel is bound (-1 means none) and whether the point is
            // selected.
            element.channelView.setImageResource(element.isSelected ? R.drawable.emap_unbind_chose : R.drawable.emap_unbind_nor);
        } else {
            element.channelView.setImageResource(element.isSelected ? R.drawable.emap_bind_chose : R.drawable.emap_bind_nor);
        }

        WindowParam param = element.channelParam;
        // For example, x 0.25 on an 800-pixel map gives 200; with an 80-pixel icon half is 40, so
        // start.x is 160 and the left margin is 160.
        double x = param.xInParent * mMapWidth;
        double y = param.yInParent * mMapHeight;
        double half = mIconSize / 2.0;
        param.start = new Point(x - half, y - half);
        param.center = new Point(x, y);
        param.end = new Point(x + half, y + half);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mIconSize, mIconSize);
        params.leftMargin = (int) Math.round(param.start.x);
        params.topMargin = (int) Math.round(param.start.y);
        element.channelView.setLayoutParams(params);
    }

    /**
     * index is a position in mElements, -1 for none; the channel and delete buttons work on the
     * selected point only.
     */
    private void selectElement(int index) {
        // Out-of-range indices, for example a stale mCurrentId after reloading, fall back to no
        // selection.
        if (index < -1 || index >= mElements.size()) {
            index = -1;
        }
        UIUtility.mCurrentId = index;
        for (int i = 0; i < mElements.size(); i++) {
            EmapChannelElement element = mElements.get(i);
            // Only points whose selected state actually changes are redrawn.
            if (element.isSelected != (i == index)) {
                element.isSelected = (i == index);
                placeElement(element);
            }
        }
        mChannelBtn.setEnabled(index != -1);
        mDeleteBtn.setEnabled(index != -1);
    }

    private EmapChannelElement getSelected() {
        int index = UIUtility.mCurrentId;
        // mCurrentId can outlive list changes, so it is checked against the current size.
        return (index >= 0 && index < mElements.size()) ? mElements.get(index) : null;
    }

    /**
     * The topmost point whose icon holds (x, y), or null.
     */
    private EmapChannelElement findElement(float x, float y) {
        // Searched from the end so that, where icons overlap, the one drawn on top wins.
        for (int i = mElements.size() - 1; i >= 0; i--) {
            WindowParam param = mElements.get(i).channelParam;
            // start stays null until the point has been placed, so a point that was never placed
            // cannot be hit.
            if (param.start != null && x >= param.start.x && x <= param.end.x
                    && y >= param.start.y && y <= param.end.y) {
                return mElements.get(i);
            }
        }
        return null;
    }

    /**
     * In edit mode a point is selected on touch and dragged, and a tap beside the points adds one
     * there (or asks for a picture while there is none); otherwise a tap on a point opens its
     * video.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getActionMasked keeps the cases matching when more fingers touch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                // The point under the finger at down is the one any drag moves, even after the
                // finger leaves its icon.
                mTouchElement = findElement(x, y);
                if (UIUtility.mBEdit && mTouchElement != null) {
                    selectElement(mElements.indexOf(mTouchElement));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture passes the slop it stays a drag, even if the finger comes back.
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (mMoved && UIUtility.mBEdit && mTouchElement != null && mMapWidth > 0 && mMapHeight > 0) {
                    // Clamped to the map: x -30 gives 0, and x 900 on an 800-pixel map gives
                    // 1.125, which becomes 1.
                    mTouchElement.channelParam.xInParent = Math.max(0, Math.min(1, x / mMapWidth));
                    mTouchElement.channelParam.yInParent = Math.max(0, Math.min(1, y / mMapHeight));
                    placeElement(mTouchElement);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A finished drag only stores the new places; it never counts as a tap.
                if (mMoved) {
                    if (UIUtility.mBEdit && mTouchElement != null) {
                        UIUtility.mDesc = formatPlacements();
                    }
                } else if (UIUtility.mBEdit) {
                    if (mTouchElement == null) {
                        if (mBitmap == null) {
                            choosePicture();
                        } else if (mMapWidth > 0 && mMapHeight > 0) {
                            // The new point starts unbound (-1) and selected, and the device list
                            // opens at once to pick its channel.
                            addElement(-1, x / mMapWidth, y / mMapHeight);
                            selectElement(mElements.size() - 1);
                            UIUtility.mDesc = formatPlacements();
                            bindChannel();
                        }
                    }
                } else if (mTouchElement != null) {
                    // Outside edit mode only a tap on a point does anything.
                    openRealPlay(mTouchElement);
                }
                mTouchElement = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchElement = null;
                break;
            default:
                break;
        }
        // Returning true keeps the MOVE and UP events of this gesture coming to this listener.
        return true;
    }

    private String formatPlacements() {
        StringBuilder builder = new StringBuilder();
        for (EmapChannelElement element : mElements) {
            if (builder.length() > 0) {
                builder.append(';');
            }
            // Locale.US keeps the decimal point a '.', since a ',' would break the split on
            // commas. Channel 12 at (0.25, 0.5) is written as "12,0.2500,0.5000".
            builder.append(String.format(Locale.US, "%d,%.4f,%.4f", element.channelId,
                    element.channelParam.xInParent, element.channelParam.yInParent));
        }
        return builder.toString();
    }

    private void parsePlacements(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        // Entries without exactly three fields, or with bad numbers, are skipped. A channel of -1
        // comes back as an unbound point.
        for (String item : desc.split(";")) {
            String[] values = item.split(",");
            if (values.length == 3) {
                try {
                    addElement(Integer.parseInt(values[0]), Double.parseDouble(values[1]), Double.parseDouble(values[2]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays the point's channel live in a popup under its icon; the player stops when the popup
     * closes.
     */
    private void openRealPlay(EmapChannelElement element) {
        LoginDevice loginDevice = null;
        Channel channel = null;
        // An unbound point finds no device or channel, and only the toast is shown.
        if (element.channelId != -1) {
            loginDevice = DeviceManager.instance().getLoginDeviceByChannelId(element.channelId);
            channel = ChannelManager.instance().getChannelByID(element.channelId);
        }
        if (loginDevice == null || channel == null) {
            showToast(R.string.emap_channel_notbind);
            return;
        }
        // Any open popup is closed first, so only one player runs at a time.
        closeRealPlay();

        View view = LayoutInflater.from(this).inflate(R.layout.emap_realplay_popup, null);
        ((TextView) view.findViewById(R.id.emap_realplay_title)).setText(loginDevice.getDeviceName() + " - " + channel.getName());
        PlayWindow playWindow = (PlayWindow) view.findViewById(R.id.emap_realplay_window);
        mPlayerComponent = new PlayerComponent(playWindow);
        mPlayerComponent.init(1, 1, 0);
        mPlayerComponent.setEventListener(new BasePlayerListener() {
            @Override
            public void onPlayerResult(int index, int result, Player.ResultSource source) {
                // Only failures of the play call itself are shown; a result of 1 counts as
                // success.
                if (source == Player.ResultSource.CALL_PLAY && result != 1) {
                    showToast(ErrorHelper.getError(result, EMapManagerActivity.this));
                }
            }
        });

        DirectRealTimeCamera camera = new DirectRealTimeCamera();
        camera.setLoginDevice(loginDevice);
        camera.setChannelID(channel.getId());
        camera.setChannelNum(channel.getNum());
        // With no stream set for the device (-1) the small popup takes the extra stream (3).
        int streamType = loginDevice.getPreviewType();
        camera.setStreamType(streamType == -1 ? 3 : streamType);
        mPlayerComponent.addCamera(0, camera);
        // The window's open button is hidden.
        mPlayerComponent.getWindow(0).hideOpenBtn();

        // Focusable, so back and outside touches reach the popup.
        mPlayPopup = new PopupWindow(view, getResources().getDimensionPixelSize(R.dimen.popup_emap_realplay_width),
                getResources().getDimensionPixelSize(R.dimen.popup_emap_realplay_height), true);
        // A background drawable is set so that outside touches can dismiss the popup.
        mPlayPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPlayPopup.setOutsideTouchable(true);
        // Every dismissal, by an outside touch or by closeRealPlay, stops the player.
        mPlayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                stopRealPlay();
            }
        });
        // The popup hangs under the tapped icon, and playback starts once it is shown.
        mPlayPopup.showAsDropDown(element.channelView);
        mPlayerComponent.playAsync(0);
    }

    private void stopRealPlay() {
        // This can run twice, from the dismiss listener and from closeRealPlay, and the null check
        // makes the second run do nothing.
        if (mPlayerComponent != null) {
            mPlayerComponent.removeCamera(0);
            mPlayerComponent = null;
        }
    }

    private void closeRealPlay() {
        // dismiss triggers the listener, which stops the player. The call below still covers a
        // popup that was already closed.
        if (mPlayPopup != null && mPlayPopup.isShowing()) {
            mPlayPopup.dismiss();
        }
        mPlayPopup = null;
        stopRealPlay();
    }
}
