/*
 * Base fragment that gives subclasses a message handler, a way to send events to the host
 * activity, and toast, progress-dialog, keyboard and back-key helpers. sendToActivity calls the
 * IEventHandler captured in onAttach directly. postToActivity packs the event into a Message whose
 * fields handlerMessage turns back into a sendToActivity call. The handler exists only after
 * onCreate, and the event handler only between onAttach and onDetach. The toast, progress dialog
 * and back-key listener are static and shared by all fragments.
 */
package com.mm.android.direct.intelbrasPad.baseclass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.android.direct.intelbrasPad.MainActivity;
import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyProgressDialog;

public abstract class BaseFragment extends Fragment implements IEventSender,IMessageHandler {

    /**
     * The only message code handled here; handlerMessage forwards it to sendToActivity.
     */
    protected static final int MSG_SEND_TO_ACTIVITY = 0;
    protected static final int MSG_SUBCLASS_BASE = 1000;
    private IEventHandler mEventHandler;
    private Activity mActivity;
    protected BaseHandler mHandler;
    private static MyProgressDialog mProgressDialog = null;
    private static Toast mToast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // postMessage and obtainMessage need this handler, so calling them before onCreate throws
        // NullPointerException.
        if (mHandler == null) {
            mHandler = new BaseHandler(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hindSoftKeyboard();
    }
    @Override
    public void onDestroy() {
        MainActivity.getInstance().hindPopBg();
        super.onDestroy();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // An activity that does not implement IEventHandler leaves mEventHandler null, so
        // sendToActivity then drops events silently.
        if (activity instanceof IEventHandler) {
            mEventHandler = (IEventHandler) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that events sent after detach are dropped instead of reaching the old
        // activity.
        mEventHandler = null;
    }

    @Override
    public void sendToActivity(final int eventType, Bundle data, final int fragmentId) {
        if (null != mEventHandler) {
            mEventHandler.handleFragmentEvent(eventType, data, fragmentId);
        }
    }

    /**
     * For example, postToActivity(5, b, 2) queues what=0, arg1=5, arg2=2 with b as data, which
     * handlerMessage turns back into sendToActivity(5, b, 2).
     */
    public void postToActivity(int eventType, Bundle data, int fragmentId) {
        Message msg = Message.obtain();
        msg.what = MSG_SEND_TO_ACTIVITY;
        msg.arg1 = eventType;
        msg.arg2 = fragmentId;
        msg.setData(data);
        postMessage(msg);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Codes other than MSG_SEND_TO_ACTIVITY fall through and are ignored.
        switch (msg.what) {
        case MSG_SEND_TO_ACTIVITY:
            sendToActivity(msg.arg1, msg.getData(), msg.arg2);
            break;
        }
    }

    protected void postMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    protected Message obtainMessage(int what) {
        return mHandler.obtainMessage(what);
    }

    protected void showToast(int resId) {
        showToast(mActivity.getString(resId));
    }

    /**
     * Posts to the UI thread so worker threads can call it. It needs mActivity from onAttach and
     * reuses one static toast for all fragments.
     */
    protected void showToast(final String text) {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            }
        });

    }

    /**
     * The dialog is built on getActivity(), so it belongs to the currently attached activity. A
     * visible dialog is left unchanged, and a hidden one is rebuilt with the new message.
     */
    protected void showProgressDialog(String message, boolean cancelable ) {
        if (mProgressDialog == null) {
            mProgressDialog = new MyProgressDialog(getActivity());
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
        } else {
            if (mProgressDialog.isShowing()) {
                return;
                
            } else {
                
                mProgressDialog = new MyProgressDialog(getActivity());
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(cancelable);
            }
        }

        mProgressDialog.show();
    }

    protected void hindProgressDialog() {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public abstract void handleMessege(final int eventType, Bundle data);

    /**
     * Hides the keyboard when the IME is active or a view has focus, using the content view's
     * window token so no focused view is needed.
     */
    protected void hindSoftKeyboard() {
        
        InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive() || mActivity.getCurrentFocus() != null)
        {
            im.hideSoftInputFromWindow(mActivity.findViewById(android.R.id.content).getWindowToken(),0);
        }
        
    }

    protected void showInputMethod() {
        InputMethodManager im;
        im = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!im.isActive() || mActivity.getCurrentFocus() != null) {
            im.showSoftInput(mActivity.getCurrentFocus(), 2);
        }

    }

    /**
     * The handler parameter shadows the field, so these helpers send to the given handler, not
     * this fragment's own; a null handler is ignored.
     */
    protected void sendMessage(Handler mHandler, int msg, int param1, int param2) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = msg;
            message.arg1 = param1;
            message.arg2 = param2;
            mHandler.sendMessage(message);
        }
    }

    protected void sendMessage(Handler mHandler, int msg, Bundle bundle) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = msg;
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }

    //for onBackKeyDown function
    public interface onKeyDownLister {
        boolean onBackPressed();
    }

    /**
     * Static, so only the listener registered most recently by any fragment is consulted; passing
     * null to setOnBackKeyLister removes it.
     */
    private static onKeyDownLister mKeyLister = null;
    public void setOnBackKeyLister(onKeyDownLister listener) {
        mKeyLister = listener;
    }

    /**
     * Returns false when no listener is set, otherwise whatever the listener's onBackPressed
     * returns.
     */
    public static boolean onBackKeyDown() {
        boolean back = false;
        if (null != mKeyLister) {
            back = mKeyLister.onBackPressed();
        }
        return back;
    }

    
    /**
     * Shows a non-cancelable confirm-and-cancel dialog whose cancel button has no listener; a null
     * activity shows nothing.
     */
    public static void showConfirmAndCancelDialog(Activity act,int msg,MyAlertDialog.OnClickListener listener) {
        if (act == null) {
            return;
        }
        new MyAlertDialog(act, R.style.myDialogActivity)
        .setTitles(R.string.common_msg_title)
        .setMessage(msg)
        .setCancelableEx(false)
        .setPositiveButton(R.string.common_confirm, listener)
        .setNegativeButton(R.string.common_cancel, null)
        .show();
    }

    public static void showConfirmDialog(Activity act,int msg,MyAlertDialog.OnClickListener listener) {
        if (act == null) {
            return;
        }
        new MyAlertDialog(act, R.style.myDialogActivity)
        .setTitles(R.string.common_msg_title)
        .setMessage(msg)
        .setCancelableEx(false)
        .setPositiveButton(R.string.common_confirm, listener)
        .show();
        
    }
    
    public static void showConfirmDialog(Activity act,String msg,MyAlertDialog.OnClickListener listener) {
        if (act == null) {
            return;
        }
        new MyAlertDialog(act, R.style.myDialogActivity)
        .setTitles(R.string.common_msg_title)
        .setMessage(msg)
        .setCancelableEx(false)
        .setPositiveButton(R.string.common_confirm, listener)
        .show();
        
    }
    
    /**
     * Decodes the whole resource just to read its size, after any density scaling decodeResource
     * applies. For example, a 48x48 icon gives {48, 48}, and an id that cannot be decoded gives
     * {0, 0}.
     */
    protected int[] getIconSize(int id) {
        int[] resolution = new int[]{0,0};
        Bitmap b = BitmapFactory.decodeResource(getResources(),id);
        if (b != null) {
            resolution[0] = b.getWidth();
            resolution[1] = b.getHeight();
        }
        return resolution;
    }
}
