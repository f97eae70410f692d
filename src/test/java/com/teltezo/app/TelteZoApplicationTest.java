/*
 * Checks, under Robolectric through AppHost, that the running application object is the one
 * TelteZoApplication.getInstance returns, and that its connectivity listener hears one boolean per
 * connectivity broadcast: true for the first, with Robolectric's default active network, and false
 * once the shadowed ConnectivityManager reports none.
 */
package com.teltezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelteZoApplicationTest extends AppHost {

    @Test
    public void appStartsAndTellsItsListenerOfNetworkChanges() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(context, TelteZoApplication.getInstance());

        List<Boolean> heard = new ArrayList<>();
        TelteZoApplication.getInstance().setConnectivityListener(heard::add);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Clearing the active network info is what makes the second report false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(Arrays.asList(true, false), heard);
    }
}
