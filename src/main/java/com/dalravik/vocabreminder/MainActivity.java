/*
 * Startup screen that loads the word dictionary into the database once, then hands over to
 * DashActivity. LongOperation imports ten bundled JSON assets in order, each guarded by its own
 * flag in TLStorage, so any asset whose flag is already "1" is skipped on later launches. Progress
 * goes through publishProgress to updateProgress, and onPostExecute calls nextIntent. If the
 * launch extras carry a "package" value, its store page is opened first. A GoogleApiClient built
 * in onCreate is connected in onStart and disconnected in onStop, around App Indexing start and
 * end calls.
 */
package com.dalravik.vocabreminder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableWord;
import com.dalravik.vocabreminder.utility.TLStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity {
    public TLStorage sto;
    public DBHelper db;
    TextView txtInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Extras are null on a plain launch, so the store branch is skipped.
        Bundle b= getIntent().getExtras();
        if(b!=null) {
            Log.e("MAIN Bundal",b.toString());
            // startActivity does not block, so this activity still goes on to the import and the
            // dashboard after opening the store page.
            String appPackageName = b.getString("package");
            if(appPackageName!=null){
                // Prefer the Play Store app, fall back to the web page
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }

        }
        db = new DBHelper(this);
        sto = new TLStorage(this);

        // Must be built here, because onStart uses it right after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        txtInit = (TextView) findViewById(R.id.init);
        // Runs on every launch; once all flags are set, it only publishes "0" and goes straight to
        // the dashboard.
        new LongOperation().execute("");
    }

    private class LongOperation extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {

                Log.e("Import Start",new Date().toString());
                // Progress reaches the view through publishProgress, on the main thread.
                publishProgress("0");
                // A flag is written only after insertBulk returns. For example, with init1 to
                // init3 already "1", the import starts at dict4.json and the next progress after
                // "0" is "40".
                if (!sto.getValueString("init1").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict1.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 1");
                    sto.setValueString("init1", "1");
                    publishProgress("10");
                }

                if (!sto.getValueString("init2").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict2.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 2");
                    sto.setValueString("init2", "1");
                    publishProgress("20");
                }

                if (!sto.getValueString("init3").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict3.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 3");
                    sto.setValueString("init3", "1");
                    publishProgress("30");
                }

                if (!sto.getValueString("init4").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict4.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 4");
                    sto.setValueString("init4", "1");
                    publishProgress("40");
                }

                if (!sto.getValueString("init5").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict5.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 5");
                    sto.setValueString("init5", "1");
                    publishProgress("50");
                }

                if (!sto.getValueString("init6").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict6.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 6");
                    sto.setValueString("init6", "1");
                    publishProgress("60");
                }

                if (!sto.getValueString("init7").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict7.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 7");
                    sto.setValueString("init7", "1");
                    publishProgress("70");
                }

                if (!sto.getValueString("init8").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict8.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 8");
                    sto.setValueString("init8", "1");
                    publishProgress("80");
                }

                if (!sto.getValueString("init9").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict9.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data 9");
                    sto.setValueString("init9", "1");
                    publishProgress("90");
                }

                // The tenth asset uses the key "initA" and the file "dict10.json", and reports 100
                // percent.
                if (!sto.getValueString("initA").equalsIgnoreCase("1")) {
                    JSONArray m_jArry = new JSONArray(loadJSONFromAsset("dict10.json"));
                    db.insertBulk(m_jArry);
                    Log.e("Complete","Data A");
                    sto.setValueString("initA", "1");
                    publishProgress("100");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("Import End",new Date().toString());
            return "Executed";
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, whether or not every import succeeded.
            MainActivity.this.nextIntent();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first value is shown; each call passes a single percentage string.
            MainActivity.this.updateProgress(values[0]);
        }
    }

    /**
     * Reads an entire asset into a buffer sized by available(), fills it with a single read call,
     * and decodes it as UTF-8. Returns null when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String assetFileName) {
        String json = null;
        try {
            InputStream is = getAssets().open(assetFileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    public ArrayList<DBTableWord> resultList = new ArrayList<DBTableWord>();

    // App Indexing API client
    private GoogleApiClient client;

    /**
     * A fresh but identical view action is built for both the start and the end call.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // The client is connected before the indexing start call is made with it.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The end call is made while the client is still connected, before disconnect.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    public void nextIntent(){
        Intent i = new Intent(this, DashActivity.class);
        startActivity(i);
        // Finishing removes the startup screen, so Back from the dashboard does not return to it.
        this.finish();
    }

    public void updateProgress(String percent) {
        // A value of "40" shows "Initializing...(40%)".
        txtInit.setText("Initializing...(" + percent + "%)");
    }
}
