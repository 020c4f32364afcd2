/*
 * Shows a title, a message and a confirm button in an AlertDialog built from the fragment's
 * arguments.
 */
package com.telvalor.www.yuinapp.weiget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.telvalor.www.yuinapp.R;

/**
 * 提示框：标题、内容和确定按钮
 */
public class InfoDialog extends DialogFragment {

    /**
     * Title and content go into the arguments bundle, so onCreateDialog can rebuild the dialog
     * from them after the fragment is recreated.
     */
    public static InfoDialog newInstance(String title, String content, boolean cancelable) {
        InfoDialog dialog = new InfoDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("content", content);
        dialog.setArguments(b);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener leaves the positive button to its default action, which closes the
        // dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("content"))
                .setPositiveButton(R.string.confirm, null)
                .create();
    }
}
