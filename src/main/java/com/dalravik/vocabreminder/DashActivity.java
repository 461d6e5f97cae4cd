/*
 * Lists every stored card, ordered by id, in a RecyclerView and starts the background service.
 * LongOperation queries the cards table off the main thread. On the main thread it then toggles
 * the empty-state view and installs a new CardAdapter over the result. addCard opens CardActivity
 * for a result, and any return through onActivityResult reruns the load, whatever the request or
 * result code, so new and edited cards appear.
 */
package com.dalravik.vocabreminder;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dalravik.vocabreminder.adapters.CardAdapter;
import com.dalravik.vocabreminder.services.MyService;
import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableCard;
import com.dalravik.vocabreminder.utility.TLHelper;
import com.dalravik.vocabreminder.utility.TLStorage;

import java.util.ArrayList;

public class DashActivity extends AppCompatActivity {

    public TLHelper hlp;
    public TLStorage sto;
    public DBHelper db;
    public RecyclerView mRecyclerView;
    private CardAdapter adapter;
    public ArrayList<DBTableCard> itemiList;
    public EditText txtSearch;
    public View txtNotAvailable;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        txtNotAvailable = findViewById(R.id.txtNotAvailable);
        // Stays hidden until onPostExecute, which shows it only when the query returns no rows.
        txtNotAvailable.setVisibility(View.GONE);

        db = new DBHelper(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sto = new TLStorage(this);
        hlp= new TLHelper(this);
        itemiList = new ArrayList<>();
        new LongOperation().execute("");

        // Start the background service
        startService(new Intent(this,MyService.class));
        if(MyService.speaker!=null){
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads regardless of requestCode or resultCode, so a cancelled edit also triggers a
        // fresh query.
        new LongOperation().execute("");
    }

    public void addCard(View v){
        Intent in = new Intent(this, CardActivity.class);
        startActivityForResult(in, 100);
    }

    private class LongOperation extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The field is replaced with a new list rather than refilled, which is why
            // onPostExecute builds a new adapter over it instead of reusing the old one.
            itemiList= db.selectCards("SELECT * FROM cards ORDER BY id");
            return "";
        }
        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(String result) {
            Log.e("Result Found", ""+ itemiList.size());
            // An empty result shows the placeholder; any row hides it again after an earlier empty
            // load.
            if(itemiList.size()==0){
                txtNotAvailable.setVisibility(View.VISIBLE);
            }else{
                txtNotAvailable.setVisibility(View.GONE);
            }
            // Both context arguments are this activity.
            adapter = new CardAdapter(DashActivity.this, DashActivity.this,itemiList);
            mRecyclerView.setAdapter(adapter);
        }
        @Override
        protected void onProgressUpdate(String... values) {}
    }

}
