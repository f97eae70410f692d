/*
 * Builds a titleless dialog from dialog_confirmation with a transparent window background, puts
 * the message in its text view and wires both buttons. Each button dismisses first and then
 * reports its answer, so the listener runs with the dialog already closed. The listener may be
 * null.
 */
package com.teltezo.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.teltezo.app.R;
import com.teltezo.app.listeners.DialogDismissListener;

/**
 * Asks the message; the listener hears true from confirm and false from cancel. When isCancelable
 * is false, back and an outside touch leave it open.
 */
public class ConfirmationDialog extends Dialog {

    public ConfirmationDialog(Context context, String message, boolean isCancelable, DialogDismissListener dialogDismissListener) {
        super(context);
        // requestWindowFeature has to come before setContentView, which the platform enforces.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_confirmation);
        // A cancel by back or an outside touch closes the dialog without calling the listener;
        // only the buttons reach it.
        this.setCancelable(isCancelable);
        this.setCanceledOnTouchOutside(isCancelable);

        TextView textViewMessage = findViewById(R.id.dialog_confirmation_textview_message);
        TextView buttonConfirm = findViewById(R.id.dialog_confirmation_button_confirm);
        TextView buttonCancel = findViewById(R.id.dialog_confirmation_button_cancel);
        textViewMessage.setText(message);

        buttonConfirm.setOnClickListener(v -> {
            dismiss();
            if (dialogDismissListener != null)
                dialogDismissListener.onDismiss(true);
        });

        buttonCancel.setOnClickListener(v -> {
            dismiss();
            if (dialogDismissListener != null)
                dialogDismissListener.onDismiss(false);
        });
    }
}
