/*
 * Builds a custom-themed dialog with title, warning, info text and two buttons, only through its
 * nested Builder because every constructor is private. The Builder inflates the layout and finds
 * its views up front, each setter writes straight into those views, and create wires the buttons
 * and returns the same single dialog instance. Both buttons close the dialog before calling the
 * caller's listener.
 */
package com.garvanex.live.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvanex.live.R;

public class PravicyDialog extends Dialog {

    private PravicyDialog(Context context) {
        super(context);
    }

    private PravicyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private PravicyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private PravicyDialog mDialog;
        private View mLayout;
        private TextView tvTitle;
        private TextView tvWarning;
        private TextView tvInfo;

        private Button btnCancel;
        private Button btnConfirm;

        private View.OnClickListener mButtonCancelClickListener;
        private View.OnClickListener mButtonConfirmClickListener;

        @SuppressLint({"InflateParams", "CutPasteId"})
        public Builder(Context context) {
            // The dialog and its views exist from construction on, so the setters can be called in
            // any order, before or after create.
            mDialog = new PravicyDialog(context, R.style.custom_dialog);
            mLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_pravicy, null, false);

            // Attached here and again by setContentView in create, which replaces it with the same
            // layout.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            tvTitle = mLayout.findViewById(R.id.tv_title);
            tvWarning = mLayout.findViewById(R.id.tv_warning);
            tvInfo = mLayout.findViewById(R.id.tv_info);
            btnCancel = mLayout.findViewById(R.id.btn_cancel);
            btnConfirm = mLayout.findViewById(R.id.btn_confirm);
        }

        public Builder setTitle(String title) {
            tvTitle.setText(title);
            // Forces the title visible whatever the layout's initial state.
            tvTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setWarning(String warning) {
            tvWarning.setText(warning);
            // Hides the warning for null or empty text; this method never sets it visible again.
            if (warning == null || warning.equals("")) {
                tvWarning.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setInfo(String info) {
            tvInfo.setText(info);
            return this;
        }

        public Builder setButtonCancel(String text, View.OnClickListener listener) {
            btnCancel.setText(text);
            mButtonCancelClickListener = listener;
            return this;
        }

        public Builder setButtonConfirm(String text, View.OnClickListener listener) {
            btnConfirm.setText(text);
            mButtonConfirmClickListener = listener;
            return this;
        }

        public PravicyDialog create() {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    // Dismisses first; the listener is read at click time, so one set after create
                    // still applies, and a null one just closes the dialog.
                    if (mButtonCancelClickListener != null) mButtonCancelClickListener.onClick(view);
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    if (mButtonConfirmClickListener != null) mButtonConfirmClickListener.onClick(view);
                }
            });

            mDialog.setContentView(mLayout);
            // The back key may cancel, but touches outside the dialog may not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}
