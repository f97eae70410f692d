/*
 * Base class for Robolectric tests, in which main-looper idling runs database work and callbacks.
 * setUpHost prepares each test, and the helpers that wait for data idle before they return. The
 * view helpers read texts and drawable resource ids straight from a view tree or a dialog.
 */
package com.teltezo.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The host's part for every test: Picasso's provider, an empty database, and ways to read what shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /**
     * Root reference, emptied before each test.
     */
    protected DatabaseReference db;

    @Before
    public void setUpHost() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        db = FirebaseDatabase.getInstance().getReference();
        // Clears everything from the root so no test sees another's data; idle() then runs what
        // the main looper has queued before the test begins.
        db.removeValue();
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the database holds at the path, as a listener hears it. */
    protected Object value(String path) {
        // A one-element array lets the anonymous listener hand back its value; it stays null when
        // the path holds nothing, when the read is cancelled or when the callback has not run.
        Object[] value = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling lets the single-value callback run before the result is read.
        idle();
        return value[0];
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TelteZo", 0);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View root, int id) {
        // Casts the view to TextView, so an id that is missing or not a TextView throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static int icon(View root, int id) {
        // Gives the resource id the ImageView's drawable was created from, so tests can compare
        // icons against R.drawable ids.
        return resId(((ImageView) root.findViewById(id)).getDrawable());
    }

    protected static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
