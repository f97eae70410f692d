package com.teltezo.app.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class DialogUtils {

    /**
     * Sets the dialog to 90% of the screen width and the height of its content.
     */
    public void resizeDialog(Context context, Dialog dialog) {
        int DIALOG_WIDTH = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.90);
        dialog.getWindow().setLayout(DIALOG_WIDTH, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
