/*
 * Builds a titleless, transparent-backed dialog from dialog_please_wait and sets its text. It
 * keeps Dialog's default cancelable setting and has no listener, so the caller both shows and
 * dismisses it.
 */
package com.teltezo.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.teltezo.app.R;

/**
 * A spinner and a message, shown while the caller waits.
 */
public class PleaseWaitDialog extends Dialog {

    public PleaseWaitDialog(Context context, String message) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_please_wait);
        TextView textViewMessage = findViewById(R.id.dialog_please_wait_textview_message);
        textViewMessage.setText(message);
    }
}
