/*
 * Checks the app's speech: the speak buttons on the dashboard and words screens, and the service's
 * timer. The timer speaks cards that are due, switched on and inside their time window. It moves
 * the next reminder of due cards inside the window, whether they are on or off. The default time
 * zone is shifted so local time reads 09:05 during each test, making the windows predictable. Both
 * the zone and the shared Speaker are restored afterwards.
 */
package com.dalravik.vocabreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;

import com.dalravik.vocabreminder.classes.Speaker;
import com.dalravik.vocabreminder.services.MyService;
import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    private DBHelper db;
    private TimeZone zone;

    @Before
    public void setUp() {
        Support.resetSpeaker();
        db = new DBHelper(RuntimeEnvironment.getApplication());
        // a zone in which it is now 09:05, so the reminder window's times are known
        zone = TimeZone.getDefault();
        // Offset that brings the current UTC minute of the day to 09:05. For example, at 22:00 UTC
        // (minute 1320), (545 - 1320 + 1440) % 1440 is 665, giving GMT+11:05. Adding 1440 before
        // the modulo keeps the result from going negative.
        long minutes = (9 * 60 + 5 - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", minutes / 60, minutes % 60)));
    }

    @After
    public void tearDown() {
        Support.resetSpeaker();
        TimeZone.setDefault(zone);
    }

    private long card(String title, String start, String end, int status, long dueIn, String... words) {
        // Every card gets frequency index 1, so a reschedule lands frequency_values[1] minutes
        // later.
        long id = db.addCard(title, start, end, 1);
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // dueIn is in seconds from now, and a negative value makes the card already due.
        cv.put("next_rem_time", now() + dueIn);
        db.update("cards", cv, "id=" + id);
        // words holds pairs of a word followed by its meaning. Each pair is stored on this card as
        // a Noun.
        for (int i = 0; i < words.length; i += 2) {
            db.addCardWord(words[i], words[i + 1], "Noun", id);
        }
        return id;
    }

    private DBTableCard stored(long id) {
        return db.selectCards("SELECT * FROM cards WHERE id=" + id).get(0);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The device's speech engine reports that it is ready. */
    private static void engineReady() {
        // Calls the Speaker's own init listener with SUCCESS, as the device engine does once it is
        // ready.
        shadowOf(Speaker.instance.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Waits for the timer's next tick, which ends by logging what it spoke. */
    private static void waitForTick(int tick) {
        Support.waitUntil(() -> ShadowLog.getLogsForTag("SPEAKER").stream()
                .filter(log -> log.msg.startsWith("getSentenceToSpeak-")).count() == tick);
    }

    private static List<String> spoken() {
        return shadowOf(Speaker.instance.tts).getSpokenTextList();
    }

    @Test
    public void speakButtonsReadTheCardsWordsInOrder() {
        long id = card("Daily", "09:00", "10:00", 1, 600, "cat", "बिल्ली", "sun", "सूरज");
        DashActivity dash = Robolectric.buildActivity(DashActivity.class).setup().get();
        RecyclerView cards = dash.findViewById(R.id.recycler_view);
        Support.waitUntil(() -> cards.getChildCount() == 1);
        // Each word is spoken in three parts: its letters spaced apart, the word followed by "
        // mean ", then its meaning. Words are read in the order they were added.
        List<String> card = Arrays.asList("c a t", "cat mean ", "बिल्ली", "s u n", "sun mean ", "सूरज");

        cards.getChildAt(0).findViewById(R.id.btnSpeak).performClick();
        assertEquals(card, spoken());

        WordsActivity words = Robolectric.buildActivity(WordsActivity.class,
                new Intent().putExtra("id", "" + id).putExtra("title", "Daily")).setup().get();
        assertTrue(shadowOf(words).clickMenuItem(R.id.action_speak));
        // The Speaker is shared, so the words screen's reading follows the dashboard's six entries
        // in the same list.
        assertEquals(card, spoken().subList(6, spoken().size()));
    }

    @Test
    public void serviceTimerSpeaksDueCardsAndReschedulesThem() throws InterruptedException {
        long due = card("Due", "09:00", "10:00", 1, -10, "cat", "बिल्ली");
        long off = card("Off", "09:00", "10:00", 0, -10, "sun", "सूरज");
        long later = card("Later", "09:00", "10:00", 1, 600, "moon", "चाँद");
        long outside = card("Outside", "10:00", "11:00", 1, -10, "star", "तारा");
        // Kept to show that the tick leaves the card outside its window untouched.
        long outsideTime = stored(outside).next_rem_time;

        DashActivity dash = Robolectric.buildActivity(DashActivity.class).setup().get();
        Intent service = shadowOf(dash).getNextStartedService();
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        assertSame(Speaker.instance, MyService.speaker);
        // nothing is spoken or rescheduled before the engine is ready
        Thread.sleep(300);
        assertEquals(0, spoken().size());
        // Allows two seconds of drift between the card's setup and this read.
        assertEquals(now() - 10, (long) stored(due).next_rem_time, 2);
        // then the timer's first tick runs at once
        engineReady();
        waitForTick(1);

        assertEquals(Arrays.asList("c a t", "cat mean ", "बिल्ली"), spoken());
        long interval = DBHelper.frequency_values[1] * 60;
        // frequency_values holds minutes, so it is multiplied by 60 to compare with seconds.
        assertTrue(Math.abs(stored(due).next_rem_time - (now() + interval)) <= 2);
        // a switched-off card is rescheduled though not spoken
        assertTrue(Math.abs(stored(off).next_rem_time - (now() + interval)) <= 2);
        // Due only in ten minutes, this card was neither spoken nor moved.
        assertTrue(stored(later).next_rem_time > now() + 500);
        assertEquals(outsideTime, (long) stored(outside).next_rem_time);

        // a Speaker that was destroyed is built afresh when the service asks for it again
        Speaker.instance.onDestroy();
        ContentValues cv = new ContentValues();
        cv.put("next_rem_time", now() - 10);
        db.update("cards", cv, "id=" + later);
        // After onDestroy, the service's create asks for the Speaker again and must get a new one
        // with a live engine.
        Robolectric.buildService(MyService.class, service).create();
        assertFalse(shadowOf(MyService.speaker.tts).isShutdown());
        engineReady();
        waitForTick(2);
        // The new engine's list holds only the card made due just before, since Due and Off are
        // still an interval away.
        assertEquals(Arrays.asList("m o o n", "moon mean ", "चाँद"), spoken());
    }
}
