/*
 * Checks the dashboard of reminder cards end to end on Robolectric: adding, cancelling, editing,
 * deleting and switching cards. Each test compares the rows on screen with the rows in the cards
 * table, read through DBHelper. A test opens DashActivity, drives the CardActivity it starts
 * through Support, hands the result back and waits for the reloaded list. The shared Speaker is
 * dropped before and after each test.
 */
package com.dalravik.vocabreminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dalravik.vocabreminder.adapters.CardAdapter;
import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private DBHelper db;
    private DashActivity dash;
    private RecyclerView list;

    @Before
    public void setUp() {
        Support.resetSpeaker();
        // CardActivity keeps the chosen frequency in a static field, which would otherwise carry
        // one test's pick into the next editor.
        CardActivity.frequency_index = 0;
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Support.resetSpeaker();
    }

    private void openDashboard() {
        dash = Robolectric.buildActivity(DashActivity.class).setup().get();
        list = dash.findViewById(R.id.recycler_view);
        // Passing null as the old adapter lets any adapter qualify, once all its rows are laid
        // out.
        waitForList(null);
    }

    private void waitForList(RecyclerView.Adapter<?> old) {
        // The list counts as ready only when a new adapter is in place and its child count equals
        // its item count. Checking only for a non-null adapter would pass on the list shown before
        // the edit.
        Support.waitUntil(() -> list.getAdapter() != null && list.getAdapter() != old
                && list.getChildCount() == list.getAdapter().getItemCount());
    }

    /** Hands the finished editor back to the dashboard and waits for its reload. */
    private void back(CardActivity card) {
        // Captured before the result is delivered, so the wait below can tell the reloaded adapter
        // from the current one.
        RecyclerView.Adapter<?> old = list.getAdapter();
        Support.returnTo(dash, card);
        waitForList(old);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private Switch rowSwitch(int row) {
        return list.getChildAt(row).findViewById(R.id.switchStatus);
    }

    private DBTableCard card(String title) {
        // Fails unless exactly one card has this title, so an edit that added a second row instead
        // of changing the first is caught.
        ArrayList<DBTableCard> cards = db.selectCards("SELECT * FROM cards WHERE title='" + title + "'");
        assertEquals(1, cards.size());
        return cards.get(0);
    }

    private void setTime(CardActivity card, int viewId, int hour, int minute) {
        card.findViewById(viewId).performClick();
        // The click posts the dialog on the main looper, and idling shows it before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Confirming through the positive button runs the editor's time callback, which pads the
        // fields. For example, 9 and 5 become "09:05".
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A finger held on the row past the long-press time, then lifted. */
    private static void pressAndHold(View row) {
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling past the long-press timeout lets the posted long-press check fire while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static long now() {
        // Seconds, the unit next_rem_time is stored in.
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void addCardShowsOnTheDashboard() {
        openDashboard();
        // An empty cards table shows the not-available message.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.txtNotAvailable).getVisibility());

        dash.findViewById(R.id.btnAdd).performClick();
        CardActivity card = Support.next(dash, CardActivity.class);
        TextView start = card.findViewById(R.id.txtStart);
        TextView end = card.findViewById(R.id.txtStop);
        // A new card starts with the window 10:00 to 20:00.
        assertEquals("10:00", start.getText().toString());
        assertEquals("20:00", end.getText().toString());
        ((TextView) card.findViewById(R.id.txtTitle)).setText("Verbs");
        setTime(card, R.id.txtStart, 9, 5);
        setTime(card, R.id.txtStop, 21, 30);
        assertEquals("09:05", start.getText().toString());
        assertEquals("21:30", end.getText().toString());

        card.findViewById(R.id.txtFrequency).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Reminder Frequency", title.getText().toString());
        ListView items = dialog.getListView();
        String[] labels = new String[items.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.getAdapter().getItem(i).toString();
        }
        // The dialog lists DBHelper.frequency_items in order, so position 2 is "5 Minutes".
        assertArrayEquals(DBHelper.frequency_items, labels);
        Support.pickFromDialog(2);
        assertEquals("5 Minutes", ((TextView) card.findViewById(R.id.txtFrequency)).getText().toString());

        // Taken before the save so the stored next time can be bracketed from both sides, allowing
        // for the seconds the save takes.
        long before = now();
        card.findViewById(R.id.btnSave).performClick();
        back(card);

        assertEquals(View.GONE, dash.findViewById(R.id.txtNotAvailable).getVisibility());
        assertEquals(1, list.getChildCount());
        assertEquals("Verbs", text(0, R.id.txtTitle));
        assertEquals("Words: 0", text(0, R.id.txtWords));
        assertEquals("Frequency: 5 Minutes", text(0, R.id.txtFrequency));
        assertEquals("Start Time: 09:05", text(0, R.id.txtStart));
        assertEquals("End Time: 21:30", text(0, R.id.txtEnd));
        // A newly saved card is switched on and stored with status 1 and no words.
        assertTrue(rowSwitch(0).isChecked());
        DBTableCard stored = card("Verbs");
        assertEquals(0, stored.words);
        assertEquals(1, stored.status);
        // five minutes from now: frequency_values[2], not the index
        assertTrue(stored.next_rem_time >= before + 300 && stored.next_rem_time <= now() + 300);
    }

    @Test
    public void cancelAndUpStoreNothing() {
        openDashboard();
        dash.findViewById(R.id.btnAdd).performClick();
        CardActivity card = Support.next(dash, CardActivity.class);
        ((TextView) card.findViewById(R.id.txtTitle)).setText("Dropped");
        // Both Cancel and the Up button must finish the editor without saving, leaving the list
        // and the table empty.
        card.findViewById(R.id.btnCancel).performClick();
        back(card);

        dash.findViewById(R.id.btnAdd).performClick();
        card = Support.next(dash, CardActivity.class);
        ((TextView) card.findViewById(R.id.txtTitle)).setText("Dropped");
        // clickMenuItem returns true only if the activity handled the Up item.
        assertTrue(shadowOf(card).clickMenuItem(android.R.id.home));
        back(card);

        assertEquals(0, list.getChildCount());
        assertEquals(0, db.selectCards("SELECT * FROM cards").size());
    }

    @Test
    public void editChangesThatCardAndKeepsStatusAndWords() {
        // The last addCard argument is the frequency index: "Two" gets 1, which the editor shows
        // as "2 Minutes".
        db.addCard("One", "10:00", "20:00", 0);
        db.addCard("Two", "08:00", "09:00", 1);
        ContentValues cv = new ContentValues();
        cv.put("status", 0);
        cv.put("words", 3);
        // Status off and three words are set directly, so the edit can be shown to leave both
        // unchanged.
        db.update("cards", cv, "title='Two'");
        openDashboard();
        assertEquals("One", text(0, R.id.txtTitle));
        assertEquals("Two", text(1, R.id.txtTitle));

        list.getChildAt(1).performLongClick();
        // The row's long-press dialog has edit at position 0 and delete at position 1.
        Support.pickFromDialog(0);
        CardActivity card = Support.next(dash, CardActivity.class);
        TextView title = card.findViewById(R.id.txtTitle);
        assertEquals("Two", title.getText().toString());
        assertEquals("08:00", ((TextView) card.findViewById(R.id.txtStart)).getText().toString());
        assertEquals("09:00", ((TextView) card.findViewById(R.id.txtStop)).getText().toString());
        assertEquals("2 Minutes", ((TextView) card.findViewById(R.id.txtFrequency)).getText().toString());
        title.setText("Two b");
        card.findViewById(R.id.txtFrequency).performClick();
        // Position 6 is "Hourly", so the next reminder moves to 3600 seconds after the save.
        Support.pickFromDialog(6);
        long before = now();
        card.findViewById(R.id.btnSave).performClick();
        back(card);

        assertEquals(2, db.selectCards("SELECT * FROM cards").size());
        assertEquals("Two b", text(1, R.id.txtTitle));
        assertEquals("Frequency: Hourly", text(1, R.id.txtFrequency));
        // The edited card keeps its place as the second row and its off status.
        assertFalse(rowSwitch(1).isChecked());
        DBTableCard edited = card("Two b");
        assertEquals(0, edited.status);
        assertEquals(3, edited.words);
        assertTrue(edited.next_rem_time >= before + 3600 && edited.next_rem_time <= now() + 3600);
    }

    @Test
    public void deleteRemovesTheCard() {
        db.addCard("One", "10:00", "20:00", 0);
        db.addCard("Two", "10:00", "20:00", 0);
        openDashboard();

        // A real press and release is used instead of performLongClick, so the release that
        // follows the long press is delivered too.
        pressAndHold(list.getChildAt(0));
        Support.pickFromDialog(1);
        // lifting the finger after the long press opens no card
        assertNull(shadowOf(dash).getNextStartedActivity());
        // The delete reloads the list in the background, hence the wait.
        Support.waitUntil(() -> list.getChildCount() == 1);

        assertEquals("Two", text(0, R.id.txtTitle));
        assertEquals(1, db.selectCards("SELECT * FROM cards").size());
        card("Two");
    }

    @Test
    public void switchWritesTheStatusOfItsCardOnly() {
        db.addCard("One", "10:00", "20:00", 0);
        db.addCard("Two", "10:00", "20:00", 0);
        openDashboard();

        // Each click toggles the row's switch and writes that card's status at once, while the
        // other card keeps status 1.
        rowSwitch(1).performClick();
        assertEquals(0, card("Two").status);
        assertEquals(1, card("One").status);
        rowSwitch(1).performClick();
        assertEquals(1, card("Two").status);
    }

    @Test
    public void recycledRowSwitchDoesNotWriteToTheCardShownBefore() {
        db.addCard("One", "10:00", "20:00", 0);
        db.addCard("Two", "10:00", "20:00", 0);
        ContentValues cv = new ContentValues();
        cv.put("status", 0);
        db.update("cards", cv, "title='Two'");
        openDashboard();

        // A second holder is built and bound to row 0, then rebound to row 1, as RecyclerView does
        // when it reuses a row.
        CardAdapter adapter = (CardAdapter) list.getAdapter();
        CardAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);

        // Binding to "Two" turns the switch off. If the first binding's listener still pointed at
        // "One", that change would write 0 to "One".
        assertFalse(((Switch) holder.v.findViewById(R.id.switchStatus)).isChecked());
        assertEquals(1, card("One").status);
        assertEquals(0, card("Two").status);
    }
}
