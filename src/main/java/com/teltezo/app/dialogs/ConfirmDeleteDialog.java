/*
 * Builds a title-less dialog with a transparent background that makes the user type a fixed word
 * before a delete is confirmed. The delete button checks the typed text and reports true to the
 * optional listener, while cancel and close both report false. Each of these paths dismisses the
 * dialog before it calls the listener.
 */
package com.teltezo.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.teltezo.app.R;
import com.teltezo.app.listeners.DialogDismissListener;

import java.util.Objects;

public class ConfirmDeleteDialog extends Dialog {

    /**
     * Matched exactly and case-sensitively, with no trimming, so "Delete" or "delete " with a
     * trailing space is rejected.
     */
    private static final String DELETE = "delete";

    public ConfirmDeleteDialog(@NonNull Context mContext, DialogDismissListener dialogDismissListener) {
        super(mContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_confirm_delete);

        ImageView close = findViewById(R.id.dialog_confirm_delete_button_close);
        TextView delete = findViewById(R.id.dialog_confirm_delete_button_delete);
        TextView cancel = findViewById(R.id.dialog_confirm_delete_button_cancel);
        EditText editTextAnswer = findViewById(R.id.dialog_confirm_delete_edittext_answer);

        delete.setOnClickListener(v -> {
            if (editTextAnswer.getText().toString().equals(DELETE)) {
                dismiss();
                if (dialogDismissListener != null)
                    dialogDismissListener.onDismiss(true);
            } else {
                // A wrong answer leaves the dialog open so the user can try again.
                Toast.makeText(mContext, "Type 'delete' to proceed.", Toast.LENGTH_LONG).show();
            }
        });

        cancel.setOnClickListener(v -> {
            dismiss();
            // The listener is optional; when it is null, the button only closes the dialog.
            if (dialogDismissListener != null)
                dialogDismissListener.onDismiss(false);
        });

        close.setOnClickListener(v -> {
            dismiss();
            if (dialogDismissListener != null)
                dialogDismissListener.onDismiss(false);
        });

    }
}
