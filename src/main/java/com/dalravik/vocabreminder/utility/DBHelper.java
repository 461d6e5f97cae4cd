/*
 * Manages the app's SQLite database, which has three tables: hdd holds dictionary entries loaded
 * in bulk from JSON, cards holds reminder cards with a schedule, and words holds the words linked
 * to a card through card_id. Generic insert, update and delete helpers take a table name and raw
 * WHERE text. The select methods run SQL passed in by the caller and map each cursor row into a
 * DBTableWord, DBTableCard or DBTableWords object. Apart from the onCreate and onUpgrade
 * callbacks, each method that uses the database opens it and closes it again before returning. A
 * card's frequency is stored as an index into frequency_values, and next_rem_time is kept in epoch
 * seconds.
 */
package com.dalravik.vocabreminder.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vaocabrem";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Labels for each reminder interval; index i here pairs with index i in frequency_values, so
     * both arrays must keep the same length and order.
     */
    public static final String[] frequency_items = {
            "1 Minute","2 Minutes","5 Minutes","10 Minutes","15 Minutes","30 Minutes","Hourly"
    };
    /**
     * Interval lengths in minutes; cards store the index, not the minutes, so a stored frequency
     * of 6 means 60 minutes, labelled "Hourly".
     */
    public static final int[] frequency_values = {
            1, 2, 5, 10,15,30,60
    };

    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // fav has no default, so rows added by insertBulk leave it NULL, and selectDictWords then
        // keeps DBTableWord's default of "0".
        String hdd_table = "CREATE TABLE IF NOT EXISTS hdd (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "word TEXT, mean TEXT, meaning TEXT,fav INTEGER)";
        db.execSQL(hdd_table);

        // words caches the count of words rows for the card, frequency is an index into
        // frequency_values, status is set to 1 on creation, and next_rem_time is in epoch seconds.
        String card_table = "CREATE TABLE IF NOT EXISTS cards (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT, words INTEGER, start_time TEXT, end_time TEXT, frequency INTEGER, " +
                "status INTEGER, next_rem_time INTEGER)";
        db.execSQL(card_table);

        // card_id holds the cards.id that a word belongs to; no foreign key is declared, so only
        // the code keeps this link.
        String words_table = "CREATE TABLE IF NOT EXISTS words (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "word TEXT, meaning TEXT, wordtype TEXT, card_id INTEGER)";
        db.execSQL(words_table);

        Log.d(TAG, "Database tables created");

    }

    /**
     * Returns the current time as whole epoch seconds in decimal text; integer division drops the
     * milliseconds, so 5500 ms would give "5".
     */
    public String getDateTime(){
        long s = new Date().getTime()/1000;
        return Long.toString(s);
    }

    /**
     * Returns today's date in the device's default time zone, as year-month-day with zero padding.
     */
    public String getDate(){
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date();
        return format.format(date);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every CREATE uses IF NOT EXISTS, so rerunning onCreate adds any missing tables but
        // leaves existing tables and their columns unchanged.
        onCreate(db);
    }


    /**
     * Inserts one row and returns its row id, or -1 when the insert throws; the exception is only
     * logged, and the transaction ends without being marked successful, so nothing is written.
     */
    public long insert(String table, ContentValues cv)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        long Id = -1;
        db.beginTransaction();
        try
        {
            Id = db.insertOrThrow(table, null, cv);
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Log.d(TAG, "Error while trying to add record- " + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        db.close();
        return Id;
    }


    /**
     * Inserts every array object into hdd in one transaction, copying keys w, t and m into word,
     * mean and meaning. A missing key or a bad element throws inside the loop and skips
     * setTransactionSuccessful, so every row from that call is rolled back; the error is logged
     * and not rethrown.
     */
    public void insertBulk(JSONArray m_jArr) throws Exception
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            for (int i = 0; i < m_jArr.length(); i++)
            {
                JSONObject jo = m_jArr.getJSONObject(i)  ;
                ContentValues cv = new ContentValues();
                cv.put("word", jo.getString("w"));
                cv.put("mean", jo.getString("t"));
                cv.put("meaning", jo.getString("m"));

                db.insertOrThrow("hdd", null, cv);
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Log.d(TAG, "Error while trying to add record- " + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        db.close();
    }


    /**
     * Returns the number of rows changed; where is raw SQL text with no bound arguments, and a
     * null where updates every row. There is no try block, so exceptions reach the caller.
     */
    public long update(String table, ContentValues values, String where)
    {
        SQLiteDatabase db = getWritableDatabase();
        long z = db.update(table,values,where,null);
        db.close();
        return z;
    }


    /**
     * Deletes the rows matching the raw where text; failures are only logged, and the caller gets
     * no row count.
     */
    public void delete(String table, String where)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            db.delete(table, where, null);
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Log.d(TAG, "Error while delete" + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        db.close();
    }




    /**
     * Runs the given SQL and maps each row to a DBTableWord; the query must return the id, word,
     * mean, meaning and fav columns.
     */
    public ArrayList<DBTableWord> selectDictWords(String sql)
    {
        ArrayList<DBTableWord> data = new ArrayList<DBTableWord>();
        SQLiteDatabase db =  this.getReadableDatabase();
        Log.e("SQL", sql);
        // rawQuery sits outside the try, so invalid SQL throws to the caller instead of being
        // logged.
        Cursor cursor = db.rawQuery(sql, null);
        try
        {
            // moveToFirst is false on an empty result, which leaves the returned list empty.
            if(cursor.moveToFirst())
            {

                do
                {
                    DBTableWord newRecord = new DBTableWord();

                    newRecord.id = cursor.getInt(cursor.getColumnIndex("id"));
                    newRecord.word = cursor.getString(cursor.getColumnIndex("word"));
                    newRecord.mean = cursor.getString(cursor.getColumnIndex("mean"));
                    newRecord.meaning = cursor.getString(cursor.getColumnIndex("meaning"));
                    // fav is read as text; a NULL column leaves the record at its default "0".
                    String fav = cursor.getString(cursor.getColumnIndex("fav"));
                    if (fav != null) newRecord.fav = fav;
                    data.add(newRecord);
                }
                while(cursor.moveToNext());
            }


        }
        catch (Exception e)
        {
            // Any read error ends the loop, and the rows added before it are still returned.
            Log.d(TAG, "Error while trying to get posts from database");
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        db.close();
        return data;
    }


    /**
     * Follows the same pattern as selectDictWords for cards rows; next_rem_time is read as a long
     * and boxed into the Long field.
     */
    public ArrayList<DBTableCard> selectCards(String sql)
    {
        ArrayList<DBTableCard> data = new ArrayList<DBTableCard>();
        SQLiteDatabase db =  this.getReadableDatabase();
        Log.e("SQL", sql);
        Cursor cursor = db.rawQuery(sql, null);
        try
        {
            if(cursor.moveToFirst())
            {

                do
                {
                    DBTableCard newRecord = new DBTableCard();

                    newRecord.id = cursor.getInt(cursor.getColumnIndex("id"));
                    newRecord.title = cursor.getString(cursor.getColumnIndex("title"));
                    newRecord.words = cursor.getInt(cursor.getColumnIndex("words"));
                    newRecord.start_time = cursor.getString(cursor.getColumnIndex("start_time"));
                    newRecord.end_time = cursor.getString(cursor.getColumnIndex("end_time"));
                    newRecord.frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
                    newRecord.status = cursor.getInt(cursor.getColumnIndex("status"));
                    newRecord.next_rem_time = cursor.getLong(cursor.getColumnIndex("next_rem_time"));
                    data.add(newRecord);
                }
                while(cursor.moveToNext());
            }


        }
        catch (Exception e)
        {
            Log.d(TAG, "Error while trying to get posts from database");
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        db.close();
        return data;
    }


    /**
     * Follows the same pattern for words rows, such as the per-card query built by
     * updateCardWordCount.
     */
    public ArrayList<DBTableWords> selectCardWords(String sql)
    {
        ArrayList<DBTableWords> data = new ArrayList<DBTableWords>();
        SQLiteDatabase db =  this.getReadableDatabase();
        Log.e("SQL", sql);
        Cursor cursor = db.rawQuery(sql, null);
        try
        {
            if(cursor.moveToFirst())
            {

                do
                {
                    DBTableWords newRecord = new DBTableWords();

                    newRecord.id = cursor.getInt(cursor.getColumnIndex("id"));
                    newRecord.word = cursor.getString(cursor.getColumnIndex("word"));
                    newRecord.meaning = cursor.getString(cursor.getColumnIndex("meaning"));
                    newRecord.wordtype = cursor.getString(cursor.getColumnIndex("wordtype"));
                    newRecord.card_id = cursor.getInt(cursor.getColumnIndex("card_id"));
                    data.add(newRecord);
                }
                while(cursor.moveToNext());
            }


        }
        catch (Exception e)
        {
            Log.d(TAG, "Error while trying to get posts from database");
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        db.close();
        return data;
    }


    /**
     * Creates an enabled card with zero words and returns its id, or -1 on failure; frequency must
     * be a valid index into frequency_values, from 0 to 6.
     */
    public int addCard (String name, String start, String end, int frequency) {
        Long timeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        // The first reminder comes one interval from now: for index 3 this adds 10 × 60 = 600
        // seconds.
        timeStamp = timeStamp + frequency_values[frequency] * 60;
        ContentValues cv = new ContentValues();
        cv.put("title", name);
        cv.put("words", 0);
        cv.put("start_time", start);
        cv.put("end_time", end);
        cv.put("next_rem_time", timeStamp);
        cv.put("status", 1);
        cv.put("frequency", frequency);
        SQLiteDatabase db = this.getWritableDatabase();
        long Id = -1;
        db.beginTransaction();
        try
        {
            Id = db.insertOrThrow("cards", null, cv);
            db.setTransactionSuccessful();
            Log.e("STATUS", "Inserted");
        }
        catch(Exception e)
        {
            Log.d(TAG, "Error while trying to add record- " + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        db.close();


        // The long row id is narrowed to int, which matches the int id field in DBTableCard.
        return (int) Id;
    }

    /**
     * Adds a word row linked to card_id and returns its id or -1; cards.words is not changed here,
     * and updateCardWordCount recounts it.
     */
    public int addCardWord (String word, String meaning, String type, long card_id) {

        ContentValues cv = new ContentValues();
        cv.put("word", word);
        cv.put("meaning", meaning);
        cv.put("wordtype", type);
        cv.put("card_id", card_id);
        SQLiteDatabase db = this.getWritableDatabase();
        long Id = -1;
        db.beginTransaction();
        try
        {
            Id = db.insertOrThrow("words", null, cv);
            db.setTransactionSuccessful();
            Log.e("STATUS", "Inserted");
        }
        catch(Exception e)
        {
            Log.d(TAG, "Error while trying to add record- " + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        db.close();


        return (int) Id;
    }


    /**
     * Rewrites the title, times and frequency and restarts the schedule from now, as addCard does;
     * words and status keep their values.
     */
    public void updateCard (String name, String start, String end, int frequency, long id) {
        Long timeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        timeStamp = timeStamp + frequency_values[frequency] * 60;
        ContentValues cv = new ContentValues();
        cv.put("title", name);
        cv.put("start_time", start);
        cv.put("end_time", end);
        cv.put("next_rem_time", timeStamp);
        cv.put("frequency", frequency);
        this.getWritableDatabase();

        this.update("cards",cv,"id="+id);
    }


    /**
     * Only the cards row is removed; words rows with that card_id stay in place.
     */
    public void deleteCard(int id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try
        {
            db.delete("cards","id="+id, null);
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Log.d(TAG, "Error while delete" + e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Recounts a card's words by loading all its rows and storing the list size in cards.words, so
     * three matching rows set words to 3; each inner call opens and closes the database on its
     * own.
     */
    public void updateCardWordCount(long card_id)
    {
        ArrayList<DBTableWords> cds = selectCardWords("Select * From words where card_id="+card_id);
        ContentValues cv = new ContentValues();
        cv.put("words", cds.size());
        this.update("cards",cv,"id="+card_id);
    }


}
