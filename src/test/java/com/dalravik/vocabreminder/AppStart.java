/*
 * Runs the whole app start under Robolectric and prints what each screen shows. The launcher
 * intent builds MainActivity, and the code waits until that activity finishes. The intent it
 * started then opens DashActivity, and the service intent the dashboard started creates and starts
 * MyService. Calling the speech engine's init listener with success lets the Speaker begin. The
 * dashboard's list is printed once its adapter is set, and finally the Speaker is destroyed so its
 * timer stops.
 */
package com.dalravik.vocabreminder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dalravik.vocabreminder.services.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, not a test: runs the app on Robolectric the way the launcher would
 * (README: mvn -B -q test -Dtest=AppStart) and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // MainActivity finishes itself once its start-up work is done, so the progress text read
        // next is final.
        Support.waitUntil(main::isFinishing);
        System.out.println("Start-up screen: " + ((TextView) main.findViewById(R.id.init)).getText());

        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Opened " + next.getComponent().getShortClassName());
        DashActivity dash = Robolectric.buildActivity(DashActivity.class, next).setup().get();
        Intent service = shadowOf(dash).getNextStartedService();
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        System.out.println("Started " + service.getComponent().getShortClassName());
        // the device's speech engine reports that it is ready, which starts the reminder timer
        shadowOf(MyService.speaker.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        RecyclerView list = dash.findViewById(R.id.recycler_view);
        Support.waitUntil(() -> list.getAdapter() != null);
        System.out.println("Dashboard:");
        if (dash.findViewById(R.id.txtNotAvailable).getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) dash.findViewById(R.id.txtNotAvailable)).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  card " + (i + 1) + ":" + texts(list.getChildAt(i)));
        }
        // Stops the Speaker's reminder timer so nothing keeps running after the output.
        MyService.speaker.onDestroy();
    }

    private static String texts(View v) {
        // Switch is checked before TextView because a Switch is itself a TextView. In the other
        // order it would print its label instead of on or off.
        if (v instanceof Switch) {
            return " [" + (((Switch) v).isChecked() ? "on" : "off") + "]";
        }
        if (v instanceof TextView) {
            return " " + ((TextView) v).getText();
        }
        String s = "";
        // Views of any other kind add nothing. Containers are walked depth-first, joining their
        // children's texts in layout order, each with a leading space.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }
}
