package com.evdario.tron.projectweathersat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app as its launcher would, under Robolectric, waits until
 * the weather has loaded from the stand-in servers and prints each text view of the home screen
 * with its id. Not part of the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public final TestHost host = new TestHost(false);

    @Test
    public void run() throws Exception {
        Activity home = TestHost.launch().get();
        long end = System.currentTimeMillis() + 30000;
        while (!TestHost.preferences().contains("T_VAL") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Home screen:");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
