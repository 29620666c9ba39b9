/*
 * Shows a centred confirm dialog whose title, message, single-button mode and outside-tap
 * cancelling come from the fragment arguments. The base onCreateDialog builds mDialog and calls
 * getArgumentData first, so these fields are filled before the layout is bound and they are
 * applied. Button taps go to whichever DialogClickListener is set, receiving the fragment itself
 * so the listener can dismiss it.
 */
package com.garvanex.live.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvanex.live.R;

public class CommonDialogFragment extends BaseDialogFragment {


    /**
     * Argument keys: TITLE holds the title text and CONTEXT the message body.
     */
    public static String TITLE = "title";
    public static String CONTEXT = "context";

    private boolean isSingleButton;
    public static final String IS_SINGLE_BUTTON_KEY = "is_single_button_key";

    private boolean isOutCancel;
    public static final String IS_OUT_CANCEL = "is_out_cancel";

    String mTitle = "";
    String mMessage = "";



    TextView btnOk, btnCancel;
    TextView tvMessage;
    TextView tvTitle;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must come first: it creates mDialog and fills the argument fields used below.
        super.onCreateDialog(savedInstanceState);
        mDialog.setContentView(R.layout.dialog_common);
        // A transparent window lets the layout's own background show, and WRAP_CONTENT sizes the
        // window to the layout rather than the theme's width.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        tvMessage = mDialog.findViewById(R.id.tv_message);
        tvTitle = mDialog.findViewById(R.id.tv_title);
        btnOk = mDialog.findViewById(R.id.btn_confirm);
        btnCancel = mDialog.findViewById(R.id.btn_cancel);

        if (isSingleButton) {
            btnCancel.setVisibility(View.GONE);
        }
        // Replaces the base class's false setting. With arguments lacking the key this is true;
        // with no arguments at all the field keeps its false default.
        if (isOutCancel) {
            mDialog.setCanceledOnTouchOutside(true);
        } else {
            mDialog.setCanceledOnTouchOutside(false);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set the button does nothing; the dialog is not dismissed
                // automatically.
                if (okClickListener != null)
                    okClickListener.click(CommonDialogFragment.this, view);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClickListener != null)
                    cancelClickListener.click(CommonDialogFragment.this, view);
            }
        });

        tvTitle.setText(mTitle);
        tvMessage.setText(mMessage);
        return mDialog;
    }

    @Override
    protected void getArgumentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults apply per missing key: two buttons, outside tap cancels, empty title and
            // message.
            isSingleButton = bundle.getBoolean(IS_SINGLE_BUTTON_KEY, false);
            isOutCancel = bundle.getBoolean(IS_OUT_CANCEL, true);
            mTitle = bundle.getString(TITLE, "");
            mMessage = bundle.getString(CONTEXT, "");
        }
    }

    public void hideCancelButton() {
    }

    private DialogManager.DialogClickListener okClickListener;
    private DialogManager.DialogClickListener cancelClickListener;

    public void setOkClickListener(DialogManager.DialogClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCancelClickListener(DialogManager.DialogClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }


    @Override
    protected void onBackClick(DialogInterface dialog, int keyCode, KeyEvent event) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }




    @Override
    public void setComfirmText(String string) {
        // btnOk is bound in onCreateDialog, so this must be called after the dialog exists. Text
        // containing the checked phrase makes the button unclickable; any other text makes it
        // clickable again.
        btnOk.setText(string);
        if(string.contains("正在下载")){
            btnOk.setClickable(false);
        }else{
            btnOk.setClickable(true);
        }
    }
}
