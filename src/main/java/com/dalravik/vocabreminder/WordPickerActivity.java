/*
 * Lets the user search a word table and pick one meaning of a word to hand back to the screen that
 * launched this one. Each edit of the search box, and each press of the search button, starts a
 * background task that loads matching rows into itemiList; when the task finishes on the UI
 * thread, a new ItemAdapter is built over that list and the "not available" view is shown or
 * hidden. Each row shows the capitalized word, a speak button that goes through TextToSpeech, and
 * one sub-view per entry in the row's JSON meaning array. Tapping a meaning's pick button returns
 * word, meaning and type with result code 200 and closes the activity.
 */
package com.dalravik.vocabreminder;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableWord;
import com.dalravik.vocabreminder.utility.MeanType;
import com.dalravik.vocabreminder.utility.TLHelper;
import com.dalravik.vocabreminder.utility.TLStorage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordPickerActivity extends AppCompatActivity {

    public EditText txtSearch;
    public TextView txtCoach;
    public LinearLayout lo_expert, lo_self;
    public LinearLayout serverDataReload;
    public TextView txtSelfPlan;
    public TextView txtMetricPlan;
    public View windows;

    public View txtNotAvailable;

    public RecyclerView mRecyclerView;
    /**
     * Replaced as a whole by each search task rather than mutated, so the adapter on screen keeps
     * pointing at the previous list until onPostExecute installs a new adapter.
     */
    public ArrayList<DBTableWord> itemiList;
    public TextView noreport;
    /**
     * Null until the first search completes; updateFav depends on it being set.
     */
    private ItemAdapter adapter;
    public Context mContext;
    private TLHelper hlp;
    public DBHelper db;

    private String unit_wt;
    private String unit_dist;
    public String[] newContent;
    private TLStorage sto;
    View dir_listing;
    public TextToSpeech tts;
    /**
     * Its map turns the "t" code of each meaning into the label shown in brackets and returned as
     * the type.
     */
    public MeanType mt;
    Parcelable state;
    JSONArray jarr_ms;
    private ListView list1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_picker);


        // The application context is handed to the layout manager, the storage helpers and each
        // adapter, so none of them hold this activity.
        mContext = getApplicationContext();
        mt = new MeanType();

        txtNotAvailable = findViewById(R.id.txtNotAvailable);
        txtNotAvailable.setVisibility(View.GONE);

        db = new DBHelper(this);


        View btn = findViewById(R.id.btnSearch);
        txtSearch = (EditText) findViewById(R.id.txtSearch);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchText(txtSearch.getText().toString());
            }
        });

        // The init callback does nothing, so speak calls go straight to the engine whatever its
        // init status.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int initStatus) {
                // if initStatus equals TextToSpeech.SUCCESS, at this point you can use TextToSpeech
                // object since it has been initialized.
            }
        });


        txtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void     beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            public void     onTextChanged (CharSequence s, int start, int before, int count){
                // Searching on every character keeps the list in step with the text as typed; the
                // button runs the same search on demand.
                searchText(txtSearch.getText().toString());
            }
        });


        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));





        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);

        itemiList = new ArrayList<DBTableWord>();
    }


    public void searchText(String txt) {
        // Each call starts its own task, so the database query runs off the UI thread.
        new LongOperation().execute(txt);

    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android's baseline density is 160 dpi, so for example 10 dp on a 480 dpi screen gives 10
        // * 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }



    /**
     * Changes the in-memory row at indexval and the hdd row with the given id, then redraws;
     * indexval must be a position in the current itemiList, and a search must have completed so
     * that adapter is set.
     */
    public void updateFav(String newFav, int indexval, int id) {
        itemiList.get(indexval).fav = newFav;
        ContentValues cv = new ContentValues();
        cv.put("fav", newFav);
        db.update("hdd", cv, "id=" + id);
        adapter.notifyDataSetChanged();
    }


    //takes input as string and capitalize it
    public static String capitalize(String strMsg) {
        // Null and empty strings come back unchanged, as does a string whose first character is
        // already upper case.
        if (strMsg != null) {

            char[] arrayMsg = strMsg.toCharArray();


            if (arrayMsg.length > 0) {

                if (!Character.isUpperCase(arrayMsg[0])) {

                    char firstChar = Character.toUpperCase(arrayMsg[0]); //First letter in uppercase

                    StringBuilder strBuffer = new StringBuilder(strMsg
                            .length());

                    //Adding the first character i.e.
                    //uppercase character
                    strBuffer.append(firstChar);
                    // Copies the remaining length - 1 characters starting at index 1, so "apple"
                    // becomes 'A' + "pple" = "Apple".
                    strBuffer.append(strMsg.toCharArray(), 1,
                            strMsg.length() - 1);

                    //Returning the string
                    strMsg = strBuffer.toString();

                }

            }
        }

        return strMsg;
    }

    public void speakWord(String word) {

        speakNow(word);
    }

    /**
     * Used below API 21, where speak takes its parameters as a string map, so the volume is given
     * as the text "1".
     */
    private  void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private  void ttsGreater21(String text) {
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
        // The API 21 overload takes a Bundle with a float volume and an utterance id, left null
        // here; QUEUE_FLUSH drops anything still being spoken.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, null);
    }

    @SuppressWarnings("deprecation")
    public void speakNow(String text) {
        // The SDK check picks the overload the running platform has; the deprecation warning is
        // suppressed for the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("Speak", "ttsGreater21");
            ttsGreater21(text);
        } else {
            Log.e("Speak",  "ttsUnder20");
            ttsUnder20(text);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(tts != null){
            // Stopping before shutdown halts any speech in progress, then releases the engine.
            tts.stop();
            tts.shutdown();
            Log.d("TextToSpeech", "TTS Destroyed in DistanceActivity");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For Menus
        boolean done = false;
        if (item.getItemId() == android.R.id.home) {
            // The up button closes the screen without setting a result.
            finish();
            done = true;
        } else {
            done = super.onOptionsItemSelected(item);
        }
        return done;
    }


    /**
     * WordsActivity treats result code 200 as a pick and reads these same three extra keys; type
     * is null when the meaning's code had no label.
     */
    public void returnResult(String word, String meaning, String type) {
        Intent data = new Intent();
        data.putExtra("word", word);
        data.putExtra("mean", meaning);
        data.putExtra("type", type);

        setResult(200, data);
        finish();
    }


    /**
     * Binds each DBTableWord to a row, using the enclosing activity's capitalize, speakWord, mt
     * and returnResult.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<DBTableWord> items;
        private Context mContext;

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public View v;

            public CustomViewHolder(View view) {
                super(view);
                this.v = view.findViewById(R.id.mainView);
            }
        }


        public ItemAdapter(Context context, ArrayList<DBTableWord> items) {
            this.items = items;
            mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_words, null);

            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            final DBTableWord word = items.get(i);
            View v = customViewHolder.v;

            //Setting the word text
            if (word != null) {
                ((TextView) v.findViewById(R.id.txtWord)).setText(capitalize(word.word));

                View btnSpeak = v.findViewById(R.id.btnSpeak);
                btnSpeak.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakWord(word.word);
                    }
                });

                ViewGroup vg = (ViewGroup) v.findViewById(R.id.viewMeaning);
                // A recycled holder still carries the meaning views from its previous row, so they
                // are cleared before new ones are added.
                vg.removeAllViews();

                String json = word.meaning;
                final LayoutInflater inflater = getLayoutInflater();
                try {
                    // The meaning column holds a JSON array with one object per meaning, each read
                    // for its "m" text and "t" type code.
                    JSONArray jarr = new JSONArray(json);

                    for (int j = 0; j < jarr.length(); j++) {
                        JSONObject jo = jarr.getJSONObject(j);

                        View convertView = inflater.inflate(R.layout.list_word_meaning, null);

                        TextView txtMean = (TextView) (convertView.findViewById(R.id.txtMean));
                        txtMean.setText(jo.getString("m"));

                        // A code missing from the map gives an empty label and a null type for the
                        // pick result.
                        String type = mt.map.get(jo.getString("t"));
                        if(type != null) {
                            ((TextView) (convertView.findViewById(R.id.txtMeanType))).setText("("+type+")");
                        } else {
                            ((TextView) (convertView.findViewById(R.id.txtMeanType))).setText("");
                        }


                        View pickButton = convertView.findViewById(R.id.pickButton);


                        // Copied into finals so each click listener keeps the meaning and type of
                        // its own loop pass.
                        final String meaning = jo.getString("m");
                        final String wtype = type;


                        pickButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                returnResult(word.word, meaning, wtype);
                            }
                        });


                        vg.addView(convertView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }





            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of failing.
            return (null != items ? items.size() : 0);
        }
    }




    /**
     * Runs a search off the UI thread and shows its results; the background step only assigns
     * itemiList and the UI is touched only in onPostExecute.
     */
    private class LongOperation extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh empty list, so the adapter on screen keeps its own until onPostExecute
            // replaces it.
            if (params[0].isEmpty()) {
                itemiList = new ArrayList<DBTableWord>();
            } else {
                // quotes are doubled so the keyword stays inside the SQL string literal
                String keyword = params[0].replace("'", "''");
                // Prefix match: typing "ca" loads words starting with "ca", sorted
                // case-insensitively and capped at 30 rows.
                itemiList = db.selectDictWords("SELECT * FROM hdd WHERE word  LIKE '" + keyword + "%' ORDER BY word COLLATE NOCASE LIMIT 30");
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Result Found", itemiList.size() + "");

            // The notice appears only when non-empty text found nothing; clearing the box hides it
            // while the list is emptied.
            if (itemiList.size() == 0 && !txtSearch.getText().toString().isEmpty()) {
                txtNotAvailable.setVisibility(View.VISIBLE);
            } else {
                txtNotAvailable.setVisibility(View.GONE);
            }

            // A new adapter is built each time because itemiList now refers to a different list
            // object.
            adapter = new ItemAdapter(mContext, itemiList);
            mRecyclerView.setAdapter(adapter);


        }
    }

}
