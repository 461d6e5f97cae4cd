/*
 * Checks MainActivity's first-start dictionary import and its handling of a package extra. The
 * imported count is compared with the ten bundled JSON lists and must not grow on a later start. A
 * launch with a package extra must open that app's store page: through the market scheme when
 * something handles it, and through the web address otherwise.
 */
package com.dalravik.vocabreminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.dalravik.vocabreminder.utility.DBHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs as both Before and After, so every test starts and ends without a Speaker.
     */
    @Before
    @After
    public void resetSpeaker() {
        Support.resetSpeaker();
    }

    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Start-up work runs in the background and the activity finishes itself afterwards, so
        // this wait covers the whole import.
        Support.waitUntil(main::isFinishing);
        return main;
    }

    private int words(MainActivity main) {
        // hdd is the table the import fills.
        return new DBHelper(main).selectDictWords("SELECT * FROM hdd").size();
    }

    @Test
    public void firstStartImportsEveryListOnceThenOpensTheDashboard() throws Exception {
        // the import begins only once the screen is up, as it may on a busy phone
        List<Runnable> queued = new ArrayList<>();
        // Tasks are queued instead of run, so the import can begin only after setup() has brought
        // the screen up. Each queued task then runs on its own thread.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        queued.forEach(task -> new Thread(task).start());
        Support.waitUntil(main::isFinishing);

        int entries = 0;
        for (int i = 1; i <= 10; i++) {
            // The expected count is the sum of the entries in dict1.json through dict10.json, so
            // the import must add each entry exactly once.
            entries += new JSONArray(main.loadJSONFromAsset("dict" + i + ".json")).length();
        }
        assertEquals(entries, words(main));
        assertEquals("Initializing...(100%)", ((TextView) main.findViewById(R.id.init)).getText().toString());
        assertEquals(DashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Restores the normal executor before the second start.
        ShadowPausedAsyncTask.reset();
        MainActivity again = start(null);
        assertEquals(entries, words(again));
        // On the second start the count is unchanged and the progress reads 0%, so no list was
        // imported again.
        assertEquals("Initializing...(0%)", ((TextView) again.findViewById(R.id.init)).getText().toString());
    }

    @Test
    public void packageExtraOpensTheStorePage() {
        // With checking on, starting an intent that no activity resolves throws instead of being
        // recorded. This is how a phone without a store is set up here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, app("browser"));
        Intent launch = new Intent().putExtra("package", "com.example.app");

        MainActivity noStore = start(launch);
        assertEquals(web.getData(), opened(noStore));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, app("store"));
        MainActivity withStore = start(launch);
        assertEquals(market.getData(), opened(withStore));
    }

    private static Uri opened(MainActivity main) {
        // Drains the started intents, skips any that is not a view, and returns the first view's
        // address, or null if there is none.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i.getData();
            }
        }
        return null;
    }

    private static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        // A minimal resolve entry; a package and activity name are enough for the package manager
        // to list it as a handler.
        info.activityInfo.name = name;
        return info;
    }
}
