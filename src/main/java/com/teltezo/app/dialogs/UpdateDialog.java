/*
 * Shows a message with a single update button that cannot be dismissed by the user. The button
 * opens appUrl with a view intent carrying task flags, and if no activity handles that, retries
 * with a plain view intent. The click never dismisses the dialog, so it stays on screen when the
 * user returns.
 */
package com.teltezo.app.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltezo.app.R;
import com.safedk.android.utils.Logger;

public class UpdateDialog extends Dialog {

    public UpdateDialog(final Context mContext, String message, final String appUrl) {
        super(mContext);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_update);
        // With cancel disabled and no close control, neither the back key nor an outside touch
        // closes the dialog; only code can dismiss it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        TextView buttonUpdate = findViewById(R.id.dialog_update_button_update);
        TextView textViewMessage = findViewById(R.id.dialog_update_message);
        textViewMessage.setText(message);
        // Since the click does not dismiss, the button can be tapped again after coming back.
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse(appUrl);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivityChecked(mContext, goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Retries the same URI without the task flags; if no app opens it either, none opens.
                    try {
                        startActivityChecked(mContext, new Intent(Intent.ACTION_VIEW,
                                Uri.parse(appUrl)));
                    } catch (ActivityNotFoundException ignored) {}
                }

            }
        });
    }

    // Logs the call and starts the activity, skipping a null intent.
    public static void startActivityChecked(Context context, Intent intent){
        // The debug line is logged before the null check, as in the rating dialog's copy of this
        // helper.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent==null) {
            return;
        }
        context.startActivity(intent);
    }


}
