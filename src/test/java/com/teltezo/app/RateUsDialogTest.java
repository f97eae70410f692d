/*
 * Shows RateUsDialog over a plain activity, picks a number of stars and submits, then checks what
 * the dialog records and which screen it starts. show() runs the shared steps and asserts that a
 * submit dismisses the dialog, sets isAppRated both in preferences and in userMembership, and
 * passes true to the callback. The tests then read the started intent, which depends on the star
 * count.
 */
package com.teltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.teltezo.app.dialogs.RateUsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RateUsDialogTest extends AppHost {

    /**
     * Holds the last value the dialog passed to its callback.
     */
    private final Boolean[] heard = new Boolean[1];
    private Activity activity;

    private RateUsDialog show(int stars) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateUsDialog dialog = new RateUsDialog(activity, proceed -> heard[0] = proceed, "market://details?id=com.teltezo.app", "u1");
        dialog.show();
        View submit = dialog.findViewById(R.id.dialog_rate_us_button_submit);
        // Submit stays hidden until a star is chosen.
        assertEquals(View.GONE, submit.getVisibility());
        int[] starIds = {R.id.dialog_rate_us_button_star_1, R.id.dialog_rate_us_button_star_2, R.id.dialog_rate_us_button_star_3,
                R.id.dialog_rate_us_button_star_4, R.id.dialog_rate_us_button_star_5};
        // Clicking star n fills stars 1 to n and leaves the rest empty, e.g. 4 fills the first
        // four.
        dialog.findViewById(starIds[stars - 1]).performClick();
        for (int i = 0; i < 5; i++) {
            assertEquals(i < stars ? R.mipmap.rate_star_selected : R.mipmap.rate_star_unselected,
                    resId(((ImageButton) dialog.findViewById(starIds[i])).getDrawable()));
        }
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("isAppRated", false));
        assertEquals(1L, value("userMembership/u1/isAppRated"));
        assertEquals(true, heard[0]);
        return dialog;
    }

    @Test
    public void fiveStarsOpenTheStorePageOrNothingWithoutAStore() {
        show(5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.teltezo.app", intent.getDataString());

        // With activity checking on, Robolectric starts only activities that resolve. No handler
        // for the store link is registered, so the second five-star submit records no started
        // activity, while the dialog still closes and reports.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        show(5);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fewerStarsOpenAnEmailChooser() {
        // Four stars lead to an email chooser in place of the store page.
        show(4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Why I hate TelteZo", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
