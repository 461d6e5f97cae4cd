/*
 * Checks the word lists: picking dictionary words into a card through WordPickerActivity, the
 * picker's prefix search with its meanings, and rows whose stored meanings cannot be read. Before
 * each test MainActivity runs its import so the dictionary table is filled. Results are read from
 * whichever adapter a screen installs after each search or return.
 */
package com.dalravik.vocabreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.vocabreminder.utility.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WordsTest {
    private DBHelper db;

    @Before
    public void importDictionary() {
        Support.resetSpeaker();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The picker searches the imported hdd table, so setup waits for the import to finish.
        Support.waitUntil(main::isFinishing);
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Support.resetSpeaker();
    }

    private static RecyclerView listOf(android.app.Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /** Waits for the screen's list to be replaced and laid out. */
    private static void waitForNewList(RecyclerView list, RecyclerView.Adapter<?> old) {
        // A search or reload installs a new adapter instead of changing the old one. A changed
        // adapter with all its rows laid out therefore marks the result.
        Support.waitUntil(() -> list.getAdapter() != null && list.getAdapter() != old
                && list.getChildCount() == list.getAdapter().getItemCount());
    }

    private static RecyclerView search(WordPickerActivity picker, String text) {
        RecyclerView list = listOf(picker);
        RecyclerView.Adapter<?> old = list.getAdapter();
        // Setting the text is enough to start a search; no button press is needed.
        picker.txtSearch.setText(text);
        waitForNewList(list, old);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ViewGroup meanings(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.viewMeaning);
    }

    private static boolean notAvailable(android.app.Activity screen) {
        return screen.findViewById(R.id.txtNotAvailable).getVisibility() == View.VISIBLE;
    }

    /** Opens the picker from the words screen, searches, picks a meaning and hands it back. */
    private static void addWord(WordsActivity words, String search, int row, int meaning) {
        words.findViewById(R.id.btnAdd).performClick();
        WordPickerActivity picker = Support.next(words, WordPickerActivity.class);
        RecyclerView found = search(picker, search);
        // row selects the search result and meaning the entry under it. For example, "an", 0, 1
        // picks the second meaning of Answer, listed afterwards as answer with type Verb.
        meanings(found, row).getChildAt(meaning).findViewById(R.id.pickButton).performClick();
        RecyclerView.Adapter<?> old = listOf(words).getAdapter();
        Support.returnTo(words, picker);
        // The picker's result makes the words screen reload its list.
        waitForNewList(listOf(words), old);
    }

    @Test
    public void pickedWordsAreStoredListedAndCountedUpAddsNothing() {
        db.addCard("Daily", "10:00", "20:00", 0);
        DashActivity dash = Robolectric.buildActivity(DashActivity.class).setup().get();
        RecyclerView cards = listOf(dash);
        waitForNewList(cards, null);

        // A plain tap on a card opens its words screen, with the card's title in the action bar.
        cards.getChildAt(0).performClick();
        WordsActivity words = Support.next(dash, WordsActivity.class);
        waitForNewList(listOf(words), null);
        assertEquals("Daily", words.getSupportActionBar().getTitle().toString());
        assertTrue(notAvailable(words));

        words.findViewById(R.id.btnAdd).performClick();
        WordPickerActivity picker = Support.next(words, WordPickerActivity.class);
        search(picker, "apple");
        // Leaving by Up returns no pick, so nothing is stored.
        assertTrue(shadowOf(picker).clickMenuItem(android.R.id.home));
        Support.returnTo(words, picker);
        assertEquals(0, db.selectCardWords("SELECT * FROM words").size());

        addWord(words, "an", 0, 1);
        // Prefixes match regardless of case, so "Bo" finds book.
        addWord(words, "Bo", 0, 0);

        RecyclerView list = listOf(words);
        assertEquals(2, list.getChildCount());
        assertEquals("answer", text(list.getChildAt(0), R.id.txtWord));
        assertEquals("उत्तर देना", text(list.getChildAt(0), R.id.txtMean));
        assertEquals("Verb", text(list.getChildAt(0), R.id.txtMeanType));
        assertEquals("book", text(list.getChildAt(1), R.id.txtWord));
        assertTrue(!notAvailable(words));

        assertTrue(shadowOf(words).clickMenuItem(android.R.id.home));
        RecyclerView.Adapter<?> old = cards.getAdapter();
        Support.returnTo(dash, words);
        waitForNewList(cards, old);
        // After its reload, the dashboard's word count includes the two stored words.
        assertEquals("Words: 2", text(cards.getChildAt(0), R.id.txtWords));
    }

    @Test
    public void searchListsWordsByPrefixWithTheirMeanings() {
        WordPickerActivity picker = Robolectric.buildActivity(WordPickerActivity.class).setup().get();

        // Matching is by prefix and ignores case. Results come in alphabetical order, each with a
        // capital first letter.
        RecyclerView list = search(picker, "AB");
        assertEquals(2, list.getChildCount());
        assertEquals("Abandon", text(list.getChildAt(0), R.id.txtWord));
        assertEquals("Able", text(list.getChildAt(1), R.id.txtWord));

        RecyclerView.Adapter<?> old = list.getAdapter();
        // Editing the text in place fires the same search as setText. The search button then runs
        // it again, which installs another new adapter.
        picker.txtSearch.getText().replace(0, 2, "an");
        waitForNewList(list, old);
        old = list.getAdapter();
        picker.findViewById(R.id.btnSearch).performClick();
        waitForNewList(list, old);
        assertEquals(1, list.getChildCount());
        assertEquals("Answer", text(list.getChildAt(0), R.id.txtWord));
        ViewGroup answer = meanings(list, 0);
        // Each meaning of a word is its own child view, with its type shown in brackets.
        assertEquals(2, answer.getChildCount());
        assertEquals("उत्तर", text(answer.getChildAt(0), R.id.txtMean));
        assertEquals("(Noun)", text(answer.getChildAt(0), R.id.txtMeanType));
        assertEquals("(Verb)", text(answer.getChildAt(1), R.id.txtMeanType));

        list.getChildAt(0).findViewById(R.id.btnSpeak).performClick();
        // The speak button reads the word in lower case, though the list shows it capitalised.
        assertEquals("answer", shadowOf(picker.tts).getLastSpokenText());
        assertEquals("(Interjection)", text(meanings(search(picker, "hel"), 0).getChildAt(0), R.id.txtMeanType));
    }

    @Test
    public void searchWithoutMatchShowsNotAvailableUntilCleared() throws InterruptedException {
        WordPickerActivity picker = Robolectric.buildActivity(WordPickerActivity.class).setup().get();

        RecyclerView.Adapter<?> shown = search(picker, "ab").getAdapter();
        picker.txtSearch.setText("");
        CountDownLatch searched = new CountDownLatch(1);
        // AsyncTask's serial executor runs tasks in order, so this countdown runs after background
        // work queued before it, such as the search started by clearing the text.
        AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
        assertTrue(searched.await(20, TimeUnit.SECONDS));
        // the list on screen stays as it is until the cleared search hands over a new one
        assertEquals(2, shown.getItemCount());
        waitForNewList(listOf(picker), shown);

        // A prefix with an apostrophe matches nothing and shows the not-available message, without
        // failing.
        assertEquals(0, search(picker, "it's").getChildCount());
        assertTrue(notAvailable(picker));

        // An empty search lists nothing but hides the message.
        assertEquals(0, search(picker, "").getChildCount());
        assertTrue(!notAvailable(picker));
    }

    @Test
    public void unreadableMeaningsLeaveOnlyThatRowEmpty() {
        ContentValues bad = new ContentValues();
        bad.put("word", "quasar");
        bad.put("mean", "N");
        // A meaning value that is not valid JSON.
        bad.put("meaning", "[{\"m\": broken");
        db.insert("hdd", bad);
        ContentValues unknownType = new ContentValues();
        unknownType.put("word", "quaff");
        unknownType.put("mean", "V");
        // A type code the picker does not recognise.
        unknownType.put("meaning", "[{\"m\":\"पीना\",\"t\":\"XYZ\"}]");
        db.insert("hdd", unknownType);
        WordPickerActivity picker = Robolectric.buildActivity(WordPickerActivity.class).setup().get();

        RecyclerView list = search(picker, "qu");
        // Both inserted rows are still listed, with one word from the imported dictionary: Quaff,
        // Quasar and that word, in that order.
        assertEquals(3, list.getChildCount());
        assertEquals("Quaff", text(list.getChildAt(0), R.id.txtWord));
        // An unknown type leaves the type text empty but keeps the meaning.
        assertEquals("", text(meanings(list, 0).getChildAt(0), R.id.txtMeanType));
        assertEquals("Quasar", text(list.getChildAt(1), R.id.txtWord));
        // Unreadable meanings leave this row with no meaning views, while the next row still shows
        // its one.
        assertEquals(0, meanings(list, 1).getChildCount());
        assertEquals(1, meanings(list, 2).getChildCount());
    }
}
