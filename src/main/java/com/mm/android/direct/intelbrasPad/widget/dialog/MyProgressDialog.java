/*
 * Shows a centred progress dialog with a fixed style, sized to its content, whose title and
 * message lines are set through chainable setters on the inflated layout.
 */
package com.mm.android.direct.intelbrasPad.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mm.android.direct.intelbrasPad.R;

/**
 * 自定义ProgressDialog类
 */
public class MyProgressDialog extends Dialog {

    private TextView mTitle;
    private TextView mMassage;

    public MyProgressDialog(Context context) {
        super(context, R.style.myDialogActivity);
        init();
    }

    public MyProgressDialog(Context context, int theme) {
        // The theme argument is not passed on. This delegates to the one-argument constructor, so
        // the instance gets the same fixed style.
        this(context);
    }

    private void init(){

        View view = View.inflate(getContext(), R.layout.common_progress_dialog_layout, null);
        setContentView(view);
        mTitle = (TextView) view.findViewById(R.id.dialog_title);
        mMassage = (TextView) view.findViewById(R.id.dialog_massage);
        // The window is centred and sized to its content rather than to the default dialog width.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence). The text therefore
     * goes into the layout's title view, and the call returns this for chaining.
     */
    public MyProgressDialog setTitle(String title){
        if(mTitle!=null){
            mTitle.setText(title);
        }
        return this;
    }

    public MyProgressDialog setMessage(String massage){
        if(mMassage!=null){
            mMassage.setText(massage);
        }
        return this;
    }
}
