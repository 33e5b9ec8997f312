/*
 * Base FragmentActivity with keyboard, toast, progress-dialog and confirmation-dialog helpers. The
 * keyboard is hidden on every pause. The toast and progress dialog are static, so all subclasses
 * share one of each, separate from those in BaseActivity and BaseFragment.
 */
package com.mm.android.direct.intelbrasPad.baseclass;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyAlertDialog;
import com.mm.android.direct.intelbrasPad.widget.dialog.MyProgressDialog;

public class BaseFragmentActivity extends FragmentActivity {

	private static MyProgressDialog mProgressDialog = null;
	private static Toast mToast = null;
	@Override
	protected void onPause() {
		hindSoftKeyboard();
		super.onPause();
	}

	protected void hindSoftKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard when the IME is active or a view has focus; the content view's window
		// token means no focused view is required.
		if (im.isActive() || getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}

	protected void showInputMethod() {
		InputMethodManager im;
		im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!im.isActive() || getCurrentFocus() != null) {
			im.showSoftInput(getCurrentFocus(), 2);
		}

	}

	protected void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * Runs on the UI thread so worker threads can call it. The toast is created on first use, and
	 * its text is then set on every call, the first included.
	 */
	protected void showToast(final String text) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(BaseFragmentActivity.this, text, Toast.LENGTH_SHORT);
				}

				mToast.setText(text);
				mToast.show();
			}
		});

	}

	protected void showProgressDialog(String message, boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new MyProgressDialog(this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(cancelable);
		} else {
			// A visible dialog keeps its old message; a hidden one is replaced by a new dialog
			// with this message and cancelable flag.
			if (mProgressDialog.isShowing()) {
				return;

			} else {

				mProgressDialog = new MyProgressDialog(this);
				mProgressDialog.setMessage(message);
				mProgressDialog.setCancelable(cancelable);
			}
		}

		mProgressDialog.show();
	}

	protected void hideProgressDialog() {
		// Drops the reference after dismissing, so the next show always builds a fresh dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	
    /**
     * Shows a non-cancelable dialog whose confirm button calls the listener and whose cancel
     * button has none; a null activity shows nothing.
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
}
