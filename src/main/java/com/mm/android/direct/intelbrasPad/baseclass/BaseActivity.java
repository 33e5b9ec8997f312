/*
 * Base activity with a progress dialog, a reused toast, tagged logging and confirmation dialogs.
 * The progress dialog and toast are static, so every BaseActivity subclass shows and hides the
 * same instances. A show request while the dialog is visible is ignored until hideProgressDialog
 * dismisses it. The dialog helpers are static and need only an Activity.
 */
package com.mm.android.direct.intelbrasPad.baseclass;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyProgressDialog;

public class BaseActivity extends Activity {

    /**
     * Public and static, so all instances share it; it is separate from the dialogs held by
     * BaseFragment and BaseFragmentActivity.
     */
    public static MyProgressDialog mProgressDialog = null;
    private static Toast mToast = null;
    private final String TAG = "BaseActivity";

    private boolean isActivityFinishing() {
        return isFinishing();
    }

    /**
     * Behaves the same as hideProgressDialog: it dismisses only a showing dialog and drops the
     * reference, so the next show builds a new one.
     */
    protected void hindProgressDialog() {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected void showProgressDialog(boolean isCancelable, String message) {
        if (!isActivityFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = new MyProgressDialog(BaseActivity.this);
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(isCancelable);
            } else {
                // An already visible dialog is left as is, so its message is not replaced by the
                // new one.
                if (mProgressDialog.isShowing()) {
                    return;
                    
                } else {
                    
                    // A dialog that is not showing is rebuilt rather than reused, so the new
                    // message and cancelable flag always apply.
                    mProgressDialog = new MyProgressDialog(BaseActivity.this);
                    mProgressDialog.setMessage(message);
                    mProgressDialog.setCancelable(isCancelable);
                }
            }

            mProgressDialog.show();
        }

    }

    protected void hideProgressDialog() {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Negative ids are ignored. The single static toast is updated in place, so rapid calls change
     * its text instead of creating more toasts.
     */
    public final void showToast(final int textId) {
        if (textId < 0) {
            return;
        }

        if (mToast == null) {
            mToast = Toast.makeText(BaseActivity.this, textId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(textId);
        }
        mToast.show();
    }
    
    public final void showToast(final String textString) {
        if (textString == null) {
            return;
        }

        if (mToast == null) {
            mToast = Toast.makeText(BaseActivity.this, textString, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(textString);
        }
        mToast.show();
    }

    /**
     * Maps "d" to debug, "e" to error and anything else to info; a null type throws
     * NullPointerException.
     */
    public final void ShowLog(String type, String text) {
        if (type.equals("d")) {
            Log.d(TAG, text);
        } else if (type.equals("e")) {
            Log.e(TAG, text);
        } else {
            Log.i(TAG, text);
        }
    }
    
    /**
     * Shows a non-cancelable dialog whose confirm button calls the listener and whose cancel
     * button has no listener; a null activity shows nothing.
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

    /**
     * Same as the confirm-and-cancel dialog, but with only the confirm button.
     */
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
}
