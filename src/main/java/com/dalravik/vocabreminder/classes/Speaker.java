/*
 * Reads vocabulary words and their meanings aloud through Android text-to-speech, both on a
 * recurring reminder schedule and on demand for one card. getInstance hands out a single shared
 * instance whose constructor starts the engine. Once the engine reports success, a static Timer
 * runs speakReminder every minute. Each tick selects the cards that are due and inside their daily
 * time window, moves their next reminder time forward, and queues each enabled card's words: the
 * word spelled out, then the word and its meaning, with silent gaps between. onDestroy shuts the
 * engine and timer down and clears the instance.
 */
package com.dalravik.vocabreminder.classes;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableCard;
import com.dalravik.vocabreminder.utility.DBTableWords;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Speaker {

    public TextToSpeech tts;
    /**
     * Set only when the engine starts and the Hindi locale is available; only speakOut checks it,
     * while the other speaking paths queue text regardless.
     */
    public boolean ttsinit = false;
    public static boolean instanceCreated = false;
    public static Speaker instance = null;
    Context mContext;
    DBHelper db;
    public static final long NOTIFY_INTERVAL = 60 * 1000; // 1 Min
    /**
     * Static, so at most one reminder schedule exists across instances until onDestroy clears it.
     */
    private static Timer mTimer = null;



    /**
     * Returns any existing instance, so the context passed on later calls is ignored.
     */
    public static Speaker getInstance(Context context) {
        if (instance == null) {
            instance = new Speaker(context);
            instanceCreated = true;
        }
        Log.e("SPEAKER","getInstance");
        return instance;
    }

    /**
     * @param ctx Main Context
     */
    public Speaker(Context ctx) {
        mContext = ctx;
        db = new DBHelper(mContext);
        init();
    }

    public void init() {
        // The engine starts asynchronously; the language, pitch and timer are set in onInit, not
        // when this returns.
        tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {
                    Locale lc = new Locale("hi");
                    // The result kept is the one for Hindi, the language meanings are spoken in;
                    // English is then set as the default.
                    int result = tts.setLanguage(lc);
                    tts.setLanguage(new Locale("en"));
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.i("TTS", "Language is not supported");
                    } else {
                        ttsinit = true;
                    }
                    tts.setPitch(0.3f);
                    // The timer is static, so a second Speaker never schedules a second task; the
                    // first tick runs once the engine is ready, then every NOTIFY_INTERVAL.
                    if (mTimer == null) {
                        mTimer = new Timer();
                        mTimer.schedule(timerTask, 0, NOTIFY_INTERVAL);
                    }

                } else {
                    Log.i("TTS", "Initilization Failed");
                }
            }
        });
        Log.e("SPEAKER","Init");

    }

    public ArrayList<DBTableWords>  getWordsToSpeak() {

        // Seconds since the epoch, the unit in which next_rem_time is compared and stored.
        Long timeStamp= TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String h=""+hour;
        String  m=""+minute;
        // Zero-padding gives a fixed HH:MM form, e.g. 9 and 5 become 09:05, so the text
        // comparisons in the query follow clock order as long as the stored times use the same
        // form.
        if(h.length()==1){
            h="0"+h;
        }
        if(m.length()==1){
            m="0"+m;
        }
        String current_time=h+":"+m;

        // A card is due when its next reminder time has passed and the current time lies between
        // start_time and end_time inclusive; a window whose start is later than its end never
        // matches.
        ArrayList<DBTableCard> selectCards= db.selectCards("SELECT * FROM cards WHERE next_rem_time <= "+timeStamp +" AND start_time<='"+current_time+"' AND end_time>='"+current_time+"'");
        ArrayList<DBTableWords> cwords=new ArrayList<>();

        for(int i=0;i<selectCards.size();i++){
            DBTableCard cd=selectCards.get(i);

            ContentValues cv=new ContentValues();
            // The frequency_values entry times 60 is added to the seconds timestamp; e.g. an entry
            // of 15 moves the next reminder 900 seconds ahead.
            Long next_time=timeStamp+(DBHelper.frequency_values[cd.frequency]*60);
            cv.put("next_rem_time",next_time);
            // The next time is advanced for every due card, disabled ones included, so a disabled
            // card does not stay due on every tick.
            db.update("cards",cv,"id="+cd.id);

            if(cd.status==1){
                ArrayList<DBTableWords> selectWords=db.selectCardWords("SELECT * FROM words WHERE card_id = "+cd.id);
                cwords.addAll(selectWords);
            }

        }
        Log.e("SPEAKER","getWordsToSpeak-"+cwords.size());
        return cwords;
    }

    public ArrayList<DBTableWords>  getCardWordsToSpeak(int card_id) {

        // Looks up by id only, with no status, time-window or due check, so a manual request
        // speaks even a disabled card.
        ArrayList<DBTableCard> selectCards= db.selectCards("SELECT * FROM cards WHERE id = "+card_id );
        ArrayList<DBTableWords> cwords=new ArrayList<>();
        for(int i=0;i<selectCards.size();i++){
            DBTableCard cd=selectCards.get(i);
            ArrayList<DBTableWords> selectWords=db.selectCardWords("SELECT * FROM words WHERE card_id = "+cd.id);
            cwords.addAll(selectWords);
        }
        return cwords;
    }

    public String getSentenceToSpeak() {
        final ArrayList<DBTableWords> words=getWordsToSpeak();

        String sentance="";
        for (int i=0;i<words.size();i++){
            final DBTableWords w=words.get(i);
            // Replacing the empty string puts a space around every character, and trim drops the
            // outer ones, so "cat" becomes "c a t" and the engine spells the word out.
            String wordname=w.word.replace("", " ").trim();
            // Each pass overwrites this, so the method returns the phrase for the last word, or an
            // empty string when no words were found.
            sentance=w.word+" mean ";
            // Everything is queued with QUEUE_ADD, so the spelled word, a 400 ms pause, the
            // phrase, the meaning in Hindi and a 1200 ms pause follow in order behind anything
            // already queued.
            tts.setLanguage(new Locale("en"));

            speakNow(wordname);
            speakGap(400);
            speakNow(sentance);
            tts.setLanguage(new Locale("hi"));

            speakNow(w.meaning);
            speakGap(1200);


        }
        Log.e("SPEAKER","getSentenceToSpeak-"+sentance);
        return sentance;

    }
    public String getSentenceToSpeakByCard(int card_id) {
        final ArrayList<DBTableWords> words=getCardWordsToSpeak(card_id);

        String sentance="";

        for (int i=0;i<words.size();i++){
            final DBTableWords w=words.get(i);
            String wordname=w.word.replace("", " ").trim();

            sentance=w.word+" mean ";

            tts.setLanguage(new Locale("en"));
            speakNow(wordname);
            speakGap(400);
            speakNow(sentance);
            tts.setLanguage(new Locale("hi"));
            speakNow(w.meaning);
            speakGap(1200);


        }
        Log.e("SPEAKER","getSentenceToSpeak-"+sentance);
        return sentance;

    }

    /**
     * Runs on the Timer's own thread, not the UI thread, so each tick's database work and speech
     * queuing happen there.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            speakReminder();
        }
    };

    public void speakReminder(){
        getSentenceToSpeak();

    }

    @SuppressWarnings("deprecation")
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
        tts.speak(text, TextToSpeech.QUEUE_ADD, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME,1.0f);
        tts.speak(text, TextToSpeech.QUEUE_ADD, params, null);
    }

    public void speakNow(String text) {
        // Lollipop and later use the Bundle form of speak; older versions use the deprecated
        // HashMap form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("Speak","ttsGreater21");
            ttsGreater21(text);
        } else {
            Log.e("Speak","ttsUnder20");
            ttsUnder20(text);
        }

    }

    public void speakGap(int gap){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop there is no silent utterance, so three single-space utterances are
            // queued instead and the requested length has no effect.
            tts.playSilentUtterance(gap, TextToSpeech.QUEUE_ADD, null);
        } else {
            ttsUnder20(" ");
            ttsUnder20(" ");
            ttsUnder20(" ");
        }
    }

    @SuppressWarnings("deprecation")
    public void speakOut(String text) {
        if (ttsinit) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }


    public void onDestroy() {
        // Exceptions from stopping the engine are swallowed so that the timer is still cancelled
        // below.
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                Log.d("TextToSpeech", "TTS Destroyed in DistanceActivity");
            }
        } catch (Exception ignore) {
        }

        try {
            // Cancelling the static timer also stops reminders for any other holder of this
            // instance; the instance itself is dropped below.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // so that the next getInstance builds a Speaker with a working engine and timer
        instance = null;

    }
}
