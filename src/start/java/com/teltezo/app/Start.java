package com.teltezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;

/**
 * The start: runs one screen of the app under Robolectric, the Android host here, and prints what it
 * shows. The system properties start.activity (a class in com.teltezo.app), start.extras (its intent
 * extras as a JSON object: strings, whole numbers as ints, others as doubles, booleans) and
 * start.seconds (how long the screen's clock runs) say what to run; an activity of the app that the
 * screen starts is started in turn, as the host would. Not a test: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The host's part: the manifest's provider, which Robolectric does not create.
        Robolectric.setupContentProvider(PicassoProvider.class);

        Intent intent = new Intent(application, Class.forName("com.teltezo.app." + System.getProperty("start.activity")));
        JSONObject extras = new JSONObject(System.getProperty("start.extras", "{}"));
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) intent.putExtra(key, (int) value);
            else if (value instanceof Number) intent.putExtra(key, ((Number) value).doubleValue());
            else if (value instanceof Boolean) intent.putExtra(key, (boolean) value);
            else intent.putExtra(key, String.valueOf(value));
        }

        Activity activity = start(intent);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int second = 0; second < Integer.parseInt(System.getProperty("start.seconds", "3")); second++) {
            looper.idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(application.getPackageName())) {
                activity = start(next);
            }
        }
        looper.idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + dialog.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("Starting " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Each shown text under the view, with its view's id. */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            if (textView.getText().length() > 0) System.out.println("  " + id + ": " + textView.getText());
            if (textView.getError() != null) System.out.println("  " + id + " error: " + textView.getError());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
