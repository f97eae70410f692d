/*
 * Shows a title-less dialog that lists the given apps in a vertical list through OtherAppsAdapter.
 * The OK button and the close icon both only dismiss the dialog, and nothing is reported back to
 * the caller.
 */
package com.teltezo.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.app.R;
import com.teltezo.app.adapters.OtherAppsAdapter;
import com.teltezo.app.models.OtherApps;

import java.util.List;

public class OtherAppsDialog extends Dialog {

    public OtherAppsDialog(@NonNull Context context, List<OtherApps> otherAppsList) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_other_apps);

        TextView buttonBackToMenu = findViewById(R.id.dialog_other_apps_button_ok);
        ImageView close = findViewById(R.id.dialog_other_apps_button_close);
        RecyclerView recyclerView = findViewById(R.id.dialog_other_apps_recyclerview);

        // The list is given to the adapter as it was passed and is bound once here; an empty list
        // leaves the list area with no rows.
        OtherAppsAdapter adapter = new OtherAppsAdapter(context, otherAppsList);
        // A RecyclerView with no layout manager lays out no rows, so a vertical
        // LinearLayoutManager is attached along with the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        buttonBackToMenu.setOnClickListener((v)->{
            dismiss();
        });

        close.setOnClickListener((v)->{
            dismiss();
        });
    }
}
