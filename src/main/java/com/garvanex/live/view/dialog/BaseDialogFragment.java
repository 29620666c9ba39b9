/*
 * Base for bottom-styled dialog fragments: onCreateDialog builds a title-less Dialog in mDialog,
 * lets the subclass read its arguments, and routes every key press to the subclass's onBackClick.
 * Subclasses call super.onCreateDialog first and then configure mDialog.
 */
package com.garvanex.live.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.garvanex.live.R;

public abstract class BaseDialogFragment extends DialogFragment {

    protected Dialog mDialog;

    protected String mFragmenttag;

    private boolean isOutsideCanceled = false;




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getContext(), R.style.BottomDialog);
        // Runs before any content view is set, so a subclass can read its arguments here but has
        // no views yet.
        getArgumentData();

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(isOutsideCanceled);
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                onBackClick(dialog, keyCode, event);
                // Returning true consumes every key event, back included, so the dialog never
                // closes by key unless onBackClick does it.
                return true;
            }
        });

        return mDialog;

    }


    public String getmFragmenttagTag() {
        return mFragmenttag;
    }

    public void setmFragmenttag(String mFragmenttag) {
        this.mFragmenttag = mFragmenttag;
    }

    protected abstract void getArgumentData();

    protected abstract void onBackClick(DialogInterface dialog, int keyCode, KeyEvent event);


    public abstract void setComfirmText(String string);

}
