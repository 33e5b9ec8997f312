/*
 * Shows a panel for a device's flash light and drives a chain of ConfigManager requests on channel
 * 0. showPopWindow first queries alarm capabilities. Only when these report bFlashLight does it
 * fetch the flash-light config, and the arriving config builds the enable switch and the
 * brightness plus and minus buttons. Each switch or button edit changes mFlashLight in place and
 * sends it back through setFlashlight under a progress dialog. On a failed save the enable flag
 * and brightness are set back to oldEnable and oldBrightness; on success those become the new
 * values. Results are ignored while the root view is absent or not visible.
 */
package com.mm.android.direct.intelbrasPad.remoteconfig.flashlight;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.FinalVar;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.db.Device;
import com.mm.android.direct.intelbrasPad.db.DeviceManager;
import com.mm.android.direct.intelbrasPad.preview.LivePreviewManager;
import com.mm.android.direct.intelbrasPad.utility.ErrorHelper;
import com.mm.buss.commonconfig.ConfigManager;

public class FlashPopWindow implements ConfigManager.ConfigCallback {

    private Context mContext;
    private Device mDevice;
    private View mRootView;
    private ImageView mEnableBtn;
    /**
     * Config object received from the device; UI edits change it in place, and it is the object
     * each save sends.
     */
    private CFG_FLASH_LIGHT mFlashLight;

    /**
     * Values restored to mFlashLight when a save fails.
     */
    private boolean oldEnable;
    private int oldBrightness;
    /**
     * True while a save is pending; setFlashlight sends nothing more until OnSetNewDevConfigResult
     * clears it.
     */
    private boolean mIsProgressShow = false;
    private ProgressDialog mProgressDialog = null;
    private FlashPopWindow.CallBack mListener;

    // 亮度控制布局
    private AbsoluteLayout mControlParentView;
    private View mControlView;

    public FlashPopWindow(Context context, View rootView, AbsoluteLayout conteolParentView, View ControlView) {
        mContext = context;
        mRootView = rootView;
        mControlParentView = conteolParentView;
        mControlView = ControlView;
    }

    /**
     * showPopWindow returns false while this lookup has not yielded a device.
     */
    public void setDeviceId(int id) {
        mDevice = DeviceManager.instance().getDeviceByID(id);
    }

    public void setOnDismissLinstener(FlashPopWindow.CallBack callBack) {
        mListener = callBack;
    }

    public boolean showPopWindow() {
        if (mContext == null || mDevice == null) {
            return false;
        }
        // Registers this object so the query, the later get and each save report back to the
        // methods below.
        ConfigManager.instance().setCallback(this);
        ConfigManager.instance().queryNewSystemInfoAsync(mDevice, 0,   ///< 报警配置
	        FinalVar.CFG_CAP_ALARM, new CFG_CAP_ALARM_INFO());
        return true;
    }

    /**
     * Hides the panel, which makes later results get ignored, and tells the listener.
     */
    public void dismiss() {
        mRootView.setVisibility(View.GONE);
        if (null != mListener) {
            mListener.OnDismiss();
        }
    }

    /**
     * Needs mFlashLight set, so it runs only after the flash config has arrived.
     */
    private void InitUI(final View rootView) {
        mEnableBtn = (ImageView) rootView.findViewById(R.id.enable_btn);
        if (mFlashLight.bEnable) {
            mEnableBtn.setSelected(true);
        } else {
            mEnableBtn.setSelected(false);
        }
        mEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // oldEnable records the state before this click so a failed save can put the
                // switch back.
                if (v.isSelected()) {
                    v.setSelected(false);
                    mFlashLight.bEnable = false;
                    oldEnable = true;
                } else {
                    v.setSelected(true);
                    mFlashLight.bEnable = true;
                    oldEnable = false;
                }
                setFlashlight();
            }
        });

        // The tag must hold a Boolean. False means the shared control view is not attached yet. It
        // is then added at the bottom right of the RelativeLayout that holds mControlParentView,
        // with its bottom margin raised by LivePreviewManager.TEXTHEIGHT. The tag is set true so
        // later calls do not add it again, which Android rejects for a view that already has a
        // parent.
        if (!(Boolean) mControlView.getTag()) {
            int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, padding, LivePreviewManager.TEXTHEIGHT + padding);
            ((RelativeLayout)mControlParentView.getParent()).addView(mControlView, layoutParams);
            mControlView.setTag(true);
        }
        // Listeners are set again on each call, so the buttons act on this window's mFlashLight.
        final LinearLayout cloudPlus = (LinearLayout)mControlView.findViewById(R.id.cloud_plus);
        final LinearLayout cloudMinus = (LinearLayout)mControlView.findViewById(R.id.cloud_minus);
        cloudPlus.getChildAt(0).setBackgroundResource(R.drawable.filllight_big);
        cloudPlus.setOnClickListener(new MyClickListener(true));
        cloudMinus.getChildAt(0).setBackgroundResource(R.drawable.filllight_narrow);
        cloudMinus.setOnClickListener(new MyClickListener(false));
    }

    private void setFlashlight() {
        // Edits made while a save is pending change mFlashLight but send nothing; the next save
        // carries them.
        if (!mIsProgressShow) {
            mIsProgressShow = true;
            showProgressDialog(mContext.getString(R.string.common_msg_save_cfg), false);
            ConfigManager.instance().setNewDevConfigAsync(mDevice, 0,
					FinalVar.CFG_CMD_FLASH, mFlashLight);
        }
    }

    /**
     * A dialog that is already showing is left as is, keeping its current message.
     */
    protected void showProgressDialog(String message, boolean canncelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(canncelable);
        } else {
            if (mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(canncelable);
        }
        mProgressDialog.show();
    }

    protected void hindProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Cleared so the next showProgressDialog builds a new dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Shows a non-cancelable notice; with isExist true, confirming it also closes the panel
     * through dismiss().
     */
    private void showMyDialog(int string, final boolean isExist) {
        new AlertDialog.Builder(mContext).setTitle(R.string.common_msg_title)
                .setMessage(string)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(isExist)
                                {
                                    FlashPopWindow.this.dismiss();
                                }
                            }
                        }).show();
    }

    /**
     * Same as the resource-id form but takes text, used for ErrorHelper messages.
     */
    private void showMyDialog(String msg, final boolean isExist) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.common_msg_title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isExist)
                        {
                            FlashPopWindow.this.dismiss();
                        }
                    }
                }).show();
    }

    @Override
    public void onGetNewDevConfigResult(int nResult, int channelNum, Object data) {
        if (mRootView == null || mRootView.getVisibility() != View.VISIBLE)
            return;
        // onResult fires before the result is checked, for success and failure alike.
        if (mListener!=null) {
            mListener.onResult();
        }
        if (nResult != 0) {
            showMyDialog(ErrorHelper.getError(nResult, mContext), true);
        } else {
            if (!(data instanceof CFG_FLASH_LIGHT)) {
                showMyDialog(R.string.common_msg_dev_not_supported, true);
            } else {
                mFlashLight = (CFG_FLASH_LIGHT) data;
                InitUI(mRootView);
            }
        }
    }

    @Override
    public void OnSetNewDevConfigResult(int nResult) {
        // The progress dialog and the pending flag are cleared before the visibility check, so a
        // hidden panel does not block later saves.
        hindProgressDialog();
        mIsProgressShow = false;
        if (mRootView == null || mRootView.getVisibility() != View.VISIBLE)
            return;
        if (nResult != 0) {
            if (oldEnable) {
                mEnableBtn.setSelected(true);
                mFlashLight.bEnable = true;
            } else {
                mEnableBtn.setSelected(false);
                mFlashLight.bEnable = false;
            }

            // oldBrightness holds the value from before the last brightness click, or from the
            // last successful save.
            mFlashLight.nBrightness = oldBrightness;

            showMyDialog(ErrorHelper.getError(nResult, mContext), false);
        } else {
            oldBrightness = mFlashLight.nBrightness;
            oldEnable = mFlashLight.bEnable;
        }
    }

    @Override
    public void OnQueryNewSystemInfoResult(int result, int channelNum, Object data) {
        if (mRootView == null || mRootView.getVisibility() != View.VISIBLE)
            return;
        // Each of the three failure paths (error code, wrong data type, no flash-light capability)
        // calls onResult and shows a dialog that closes the panel; only the success path goes on
        // to fetch the config.
        if (result != 0) {
            if (null != mListener) {
                mListener.onResult();
            }
            showMyDialog(R.string.common_msg_dev_not_supported, true);
            return;
        } else {
            if (!(data instanceof CFG_CAP_ALARM_INFO)) {
                if (null != mListener) {
                    mListener.onResult();
                }
                showMyDialog(R.string.common_msg_dev_not_supported, true);
                return;
            } else {

                if (!((CFG_CAP_ALARM_INFO) data).bFlashLight) {
                    if (null != mListener) {
                        mListener.onResult();
                    }
                    showMyDialog(R.string.common_msg_dev_not_supported, true);
                    return;
                } else {
                    ConfigManager.instance().getNewDevConfigAsync(mDevice, 0,
                            FinalVar.CFG_CMD_FLASH,  ///< 灯控制配置
                            new CFG_FLASH_LIGHT());
                }
            }
        }
    }

    @Override
    public void OnQueryIOControlResult(int result, int ioCount, Object data) {
    }

    /**
     * OnDismiss fires from dismiss(). onResult fires once loading stops: on any capability
     * failure, or when the flash config result arrives.
     */
    public interface CallBack {
        void OnDismiss();
        void onResult();
    }

    /**
     * nType true raises brightness, false lowers it.
     */
    class MyClickListener implements View.OnClickListener {

        boolean nType = true;
        public MyClickListener(boolean type){
            nType = type;
        }

        @Override
        public void onClick(View v) {
            oldBrightness = mFlashLight.nBrightness;
            // Steps of 10, clamped to 0..100: 95 plus 10 gives 105 and is capped at 100; 5 minus
            // 10 gives -5 and is raised to 0.
            mFlashLight.nBrightness = nType ? mFlashLight.nBrightness + 10 : mFlashLight.nBrightness - 10;
            mFlashLight.nBrightness = mFlashLight.nBrightness > 100 ? 100 : mFlashLight.nBrightness;
            mFlashLight.nBrightness = mFlashLight.nBrightness < 0 ? 0 : mFlashLight.nBrightness;
            setFlashlight();
        }
    }
}
