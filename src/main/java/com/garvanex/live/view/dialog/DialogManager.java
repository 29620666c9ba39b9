/*
 * Holds a dialog helper and the callback interfaces the dialog fragments hand to their callers;
 * each callback gets the BaseDialogFragment that fired it so the caller can dismiss or update it.
 */
package com.garvanex.live.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

public class DialogManager {

    /**
     * Builds, shows and returns an AlertDialog around a view the caller already inflated; tapping
     * outside closes it.
     */
    public static AlertDialog showCustomDialog(Context context, View inflate){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(inflate);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        return alertDialog;
    }

    public interface DialogClickListener {
        void click(BaseDialogFragment baseDialogFragment, View v);
    }

    public interface DialogPositionClickListener {
        void click(BaseDialogFragment baseDialogFragment, View v, int position);
    }

    public interface BackClickListener {
        void backClick(DialogInterface dialog, int keyCode, KeyEvent event);
    }

    public interface EditClickListener {
        void onConfirm(BaseDialogFragment baseDialogFragment, View view,String str);

        void onCancel(BaseDialogFragment baseDialogFragment, View view,String str);
    }

    public interface ListClickListener {
        void onLeftButtonClick(BaseDialogFragment baseDialogFragment, View v);

        void onRightButtonClick(BaseDialogFragment baseDialogFragment, View v);

        void onExitImgClick(BaseDialogFragment baseDialogFragment, View view);

        void onListClick(BaseDialogFragment baseDialogFragment, View v, int position);
    }


    public static void dismissDialog(Dialog dialog) {
        // A null dialog is ignored.
        if (dialog != null) dialog.dismiss();
    }


}
