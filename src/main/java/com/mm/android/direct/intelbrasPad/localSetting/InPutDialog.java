/*
 * A dialog with a title, two ClearEditTex inputs and cancel and confirm buttons, built from
 * localsetting_password_layout. Confirm only calls the OnConfirmListener and leaves the dialog
 * open, so the listener reads the trimmed text and closes it. Cancel and any other dismiss both
 * clear the inputs through onDismiss.
 */
package com.mm.android.direct.intelbrasPad.localSetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;
import com.mm.android.direct.intelbrasPad.widget.editText.ClearEditTex;

public class InPutDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	private ClearEditTex mFirstEditTex;
	private ClearEditTex mSecondEditTex;
	
	private TextView mTitleTextView;	
	
	private View mConfirmBtn;
	private View mCancelBtn;
	
	private OnConfirmListener mConfirmListener;

	public InPutDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public InPutDialog(Context context) {
		super(context);
		init();
	}
	
	private void init()
	{
		// The view is built once in the constructor. Hint, visibility and title setters apply
		// directly to these fields and can be called before show.
		View mainView = View.inflate(getContext(), R.layout.localsetting_password_layout, null);
				
		mTitleTextView = (TextView) mainView.findViewById(R.id.dialog_title);
		mFirstEditTex = (ClearEditTex)mainView.findViewById(R.id.first_edit);
		mSecondEditTex = (ClearEditTex)mainView.findViewById(R.id.second_edit);
		
		mCancelBtn = mainView.findViewById(R.id.cancel_btn);
		mConfirmBtn = mainView.findViewById(R.id.confirm_btn);
		
		mCancelBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		
		setContentView(mainView);
		setOnDismissListener(this);
	}
	
	public void setOnConfirmListener(OnConfirmListener confirmListener)
	{
		mConfirmListener = confirmListener;
	}
	
	public void setFirstEditHint(String str)
	{
		if(mFirstEditTex != null)
		{
			mFirstEditTex.setHint(str);
		}
	}
	
	public void setFirstEditVisibility(int visibility)
	{
		if(mFirstEditTex != null)
		{
			mFirstEditTex.setVisibility(visibility);
		}
	}
	
	public void setSecondEditHint(String str)
	{
		if(mSecondEditTex != null)
		{
			mSecondEditTex.setHint(str);
		}
	}
	
	public void setSecondEditVisibility(int visibility)
	{
		if(mSecondEditTex != null)
		{
			mSecondEditTex.setVisibility(visibility);
		}
	}
	
	public String getFirstEditTextStr()
	{
		// The text is trimmed, so " 1234 " is returned as "1234". The method returns null only if
		// the layout lacks the field.
		return mFirstEditTex == null ? null : mFirstEditTex.getText().toString().trim();
	}
	
	public String getSecondEditTextStr()
	{
		return mSecondEditTex == null ? null : mSecondEditTex.getText().toString().trim();
	}
	
	public void clearEditText()
	{
		if(mFirstEditTex != null)
		{
			mFirstEditTex.setText("");
		}
		
		if(mSecondEditTex != null)
		{
			mSecondEditTex.setText("");
		}
	}
	
	public void setTitle(CharSequence title)
	{
		if(mTitleTextView != null)
		{
			mTitleTextView.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				// Dismissing also triggers onDismiss, which clears the inputs a second time.
				clearEditText();
				dismiss();
				break;
				
			// Confirm neither dismisses nor clears; without a listener the click has no effect.
			case R.id.confirm_btn:
				if(mConfirmListener != null)
				{
					mConfirmListener.onConfirmListener();
				}
				break;
		}
	}
	
	public interface OnConfirmListener
	{
		public void onConfirmListener();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		clearEditText();
	}
}
