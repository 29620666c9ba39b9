/*
 * Shows a centred agreement dialog whose message has two phrases made into links, each opening
 * NativeWebActivity with its own URL and title from Constants. Setup follows the same order as the
 * other BaseDialogFragment subclasses: super.onCreateDialog fills the argument fields, then the
 * layout is bound and setShuoMing builds the styled message. Taps on the two buttons go to the
 * optional DialogClickListeners; unlike CommonDialogFragment, the message comes from string
 * resources, not the arguments.
 */
package com.garvanex.live.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvanex.activity.NativeWebActivity;
import com.garvanex.live.Constants;
import com.garvanex.live.R;

/**
 * 同意《用户协议》&隐私政策
 */
public class SureDialogFragment extends BaseDialogFragment {


    private boolean isSingleButton;
    public static final String IS_SINGLE_BUTTON_KEY = "is_single_button_key";

    private boolean isOutCancel;
    public static final String IS_OUT_CANCEL = "is_out_cancel";

    TextView btnOk, btnCancel;
    TextView tvMessage;
    TextView tvTitle;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        mDialog.setContentView(R.layout.dialog_fragment_pravicy);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        tvMessage = mDialog.findViewById(R.id.tv_message);
        tvTitle = mDialog.findViewById(R.id.tv_title);
        btnOk = mDialog.findViewById(R.id.btn_ok);
        btnCancel = mDialog.findViewById(R.id.btn_cancel);

        if (isSingleButton) {
            btnCancel.setVisibility(View.GONE);
        }
        // The argument, when present, defaults to true; with no arguments the field stays false.
        if (isOutCancel) {
            mDialog.setCanceledOnTouchOutside(true);
        } else {
            mDialog.setCanceledOnTouchOutside(false);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set the button does nothing and the dialog stays open.
                if (okClickListener != null)
                    okClickListener.click(SureDialogFragment.this, view);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClickListener != null)
                    cancelClickListener.click(SureDialogFragment.this, view);
            }
        });
        // Runs after tvMessage is bound, which setShuoMing needs.
        setShuoMing();
        return mDialog;
    }




    @Override
    protected void getArgumentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSingleButton = bundle.getBoolean(IS_SINGLE_BUTTON_KEY, false);
            isOutCancel = bundle.getBoolean(IS_OUT_CANCEL, true);
        }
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
    public void onDestroyView() {
        super.onDestroyView();
    }


//    设置显示内容
    private void setShuoMing() {
        tvMessage.setText(R.string.pravicy_context);
        String totalMsg = getContext().getString(R.string.pravicy_context);

        String briefMsg = getContext().getString(R.string.pravicy_xxkt_fwxy);
        SpannableStringBuilder style = new SpannableStringBuilder(totalMsg);
        TextViewURLSpan2 keyListener1 = new TextViewURLSpan2();
        // Each phrase must occur in the full text: indexOf returns -1 otherwise and setSpan
        // rejects a negative start. Example: a phrase of length 6 found at index 10 gives start 10
        // and end 16, end exclusive.
        int start1 = totalMsg.indexOf(briefMsg);
        int end1 = totalMsg.indexOf(briefMsg) + briefMsg.length();

        String briefMsg2 = getContext().getString(R.string.pravicy_xxkt_yszc);
        TextViewURLSpan3 keyListener2 = new TextViewURLSpan3();
        int start2 = totalMsg.indexOf(briefMsg2);
        int end2 = totalMsg.indexOf(briefMsg2) + briefMsg2.length();

        // Each phrase gets four spans over the same range: click handling, normal weight,
        // underline and the index_red colour.
        style.setSpan(keyListener1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置超链接
        style.setSpan(new StyleSpan(Typeface.NORMAL), start1, end1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体样式
        style.setSpan(new UnderlineSpan(), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置下划线
        style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.index_red)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色
        style.setSpan(keyListener2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置超链接
        style.setSpan(new StyleSpan(Typeface.NORMAL), start2, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体样式
        style.setSpan(new UnderlineSpan(), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置下划线
        style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.index_red)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体颜色
        tvMessage.setText(style);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the links would not
        // respond.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onBackClick(DialogInterface dialog, int keyCode, KeyEvent event) {

    }

    /**
     * Has no effect on this dialog.
     */
    @Override
    public void setComfirmText(String string) {

    }



    class TextViewURLSpan2 extends ClickableSpan {


        /**
         * Left empty so ClickableSpan's default link colour and underline are skipped; the look
         * comes only from the spans added in setShuoMing.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //    无状态
        }

        @Override
        public void onClick(View widget) {
            // getActivity() is null once the fragment is detached, so this relies on the dialog
            // still being attached when the link is tapped.
            Intent intent = new Intent(getActivity(), NativeWebActivity.class); //跳转网页的意图
            intent.putExtra(Constants.WEB_URL, Constants.xxkt_url_fwxy);  //设置URL
            intent.putExtra(Constants.TITLE, getString(R.string.xxkt_fwxy));
            getActivity().startActivity(intent);            //启动活动
        }
    }

    class TextViewURLSpan3 extends ClickableSpan {


        @Override
        public void updateDrawState(TextPaint ds) {
            //无状态
        }

        @Override
        public void onClick(View widget) {
            // Same as the first link, but with the xxkt_url_yszc address and the xxkt_yszc title.
            Intent intent = new Intent(getActivity(), NativeWebActivity.class); //跳转网页的意图
            intent.putExtra(Constants.WEB_URL, Constants.xxkt_url_yszc);  //设置URL
            intent.putExtra(Constants.TITLE, getString(R.string.xxkt_yszc));
            getActivity().startActivity(intent);            //启动活动
        }
    }
}
