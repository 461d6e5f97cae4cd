/*
 * Shows the words stored under one card, whose id and title come from the launching intent's
 * extras. A background task loads that card's rows into itemiList and, on the UI thread, sets a
 * new WordsAdapter and toggles the empty notice. Adding a word opens WordPickerActivity; a pick
 * comes back with result code 200 and is written to the card, after which the count is updated and
 * the list reloaded. A menu action speaks the card's sentences.
 */
package com.dalravik.vocabreminder;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dalravik.vocabreminder.adapters.WordsAdapter;
import com.dalravik.vocabreminder.classes.Speaker;
import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableWords;
import com.dalravik.vocabreminder.utility.TLHelper;
import com.dalravik.vocabreminder.utility.TLStorage;

import java.util.ArrayList;

public class WordsActivity extends AppCompatActivity {
    private WordsAdapter adapter;
    public TLStorage sto;
    public TLHelper hlp;

    public View txtNotAvailable;
    public RecyclerView mRecyclerView;
    public ArrayList<DBTableWords> itemiList;
    public EditText txtSearch;
    public DBHelper db;
    /**
     * Read once in onCreate and used by every query and insert for this screen.
     */
    long card_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words);

        Bundle b = getIntent().getExtras();
        // Requires the "id" extra as a decimal string; Long.parseLong throws on anything else.
        card_id = Long.parseLong(b.getString("id"));

        getSupportActionBar().setTitle(b.getString("title"));

        txtNotAvailable = findViewById(R.id.txtNotAvailable);
        txtNotAvailable.setVisibility(View.GONE);


        db = new DBHelper(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        sto = new TLStorage(this);
        hlp = new TLHelper(this);

        itemiList = new ArrayList<DBTableWords>();

        // Initial load; the argument is ignored by the task.
        new LongOperation().execute("");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.words, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled, so only unrecognised items fall through to the superclass.
        boolean done = true;

        if (item.getItemId() == R.id.action_speak) {
            Speaker speaker = Speaker.getInstance(WordsActivity.this);
            // The card id is narrowed to int for this call.
            speaker.getSentenceToSpeakByCard((int)card_id);
        } else if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            // Going up returns result code 100 with an empty intent.
            setResult(100, data);
            finish();
        } else {
            done = super.onOptionsItemSelected(item);
        }
        return done;
    }










    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the code WordPickerActivity.returnResult sets; the request code is not checked.
        if (resultCode == 200) {

            Bundle extras = data.getExtras();
            if (extras != null) {
                db.addCardWord(extras.getString("word"), extras.getString("mean"), extras.getString("type"), card_id);
                // Runs after the insert so the stored count includes the new word, and the reload
                // follows so the list shows it.
                db.updateCardWordCount(card_id);

                new LongOperation().execute("");
            }
        }
    }


    //add word click: opens the word picker
    public void addWord(View v) {

        Intent i = new Intent(WordsActivity.this, WordPickerActivity.class);
        // Request code 200, matching the result code the picker sends back.
        startActivityForResult(i, 200);
    }



    private class LongOperation extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Loads this card's rows in id order.
            itemiList = db.selectCardWords("SELECT * FROM words WHERE card_id="+card_id+" ORDER BY id");


            return "";
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Result Found", itemiList.size() + "");

            if (itemiList.size() == 0) {
                txtNotAvailable.setVisibility(View.VISIBLE);
            } else {
                txtNotAvailable.setVisibility(View.GONE);
            }

            // A new adapter is built because itemiList was reassigned to the list just loaded.
            adapter = new WordsAdapter(WordsActivity.this, WordsActivity.this, itemiList);
            mRecyclerView.setAdapter(adapter);


        }
    }





}
