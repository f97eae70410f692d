/*
 * Builds a titleless dialog from dialog_info with a transparent window background and the given
 * text. Its one OK button reports true.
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
 * Shows the text; OK dismisses it and tells a non-null listener. When isCancelable is false, back
 * and an outside touch leave it open.
 */
public class InfoDialog extends Dialog {

    public InfoDialog(Context context, String info, boolean isCancelable, DialogDismissListener dialogDismissListener) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_info);
        // A cancel by back or an outside touch closes it without reaching the listener.
        this.setCancelable(isCancelable);
        this.setCanceledOnTouchOutside(isCancelable);

        TextView textViewInfo = findViewById(R.id.dialog_info_textview_info);
        TextView buttonOk = findViewById(R.id.dialog_info_button_ok);
        textViewInfo.setText(info);

        // Dismisses before calling back, so the listener finds the dialog already closed; a null
        // listener is skipped.
        buttonOk.setOnClickListener(v -> {
            dismiss();
            if (dialogDismissListener != null)
                dialogDismissListener.onDismiss(true);
        });
    }
}
