/*
 * Edits one reminder card: a title, a start and end time held as "HH:mm" text, and a frequency
 * index into DBHelper.frequency_items. The values sit in static fields so the nested time picker
 * fragment can write to them. onCreate fills them with defaults, or with the stored row when an
 * "id" extra is given. The edit handlers change them through dialogs, and actionSave writes them
 * back as an insert or an update, then finishes with result code 100.
 */
package com.dalravik.vocabreminder;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableCard;

import java.util.ArrayList;
import java.util.Calendar;

public class CardActivity extends AppCompatActivity {
    /**
     * Tells onTimeSet which value the picked time belongs to; editStart and editEnd set it to
     * "start" or "end" before the picker opens.
     */
    public static String time_type = "";
    public static String start_time = "";
    public static String end_time = "";
    /**
     * Static and not reset in onCreate, so a card opened without a matching row keeps the index
     * left by the previous card screen in the same process.
     */
    public static int frequency_index = 0;

    public static EditText txtTitle = null;
    public static TextView txtStart = null;
    public static TextView txtEnd = null;
    public static TextView txtFrequency = null;
    DBHelper db;
    /**
     * Zero marks a new card; actionSave inserts while it is 0 and updates the row with this id
     * otherwise.
     */
    public Long id=0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        txtTitle = (EditText)findViewById(R.id.txtTitle);
        txtStart = (TextView)findViewById(R.id.txtStart);
        txtEnd = (TextView)findViewById(R.id.txtStop);
        txtFrequency = (TextView)findViewById(R.id.txtFrequency);

        db = new DBHelper(this);


        // Defaults are applied before the lookup, so a new card, or an id with no matching row,
        // shows 10:00 to 20:00.
        start_time = "10:00";
        end_time = "20:00";
        Intent in = getIntent();
        if(in.hasExtra("id")){
            // The id arrives as a String extra; a value that is not numeric makes Long.parseLong
            // throw.
            String ids = in.getExtras().getString("id");
            id = Long.parseLong(ids);
            ArrayList<DBTableCard> cd = db.selectCards("SELECT * FROM cards WHERE id="+ids);
            if(cd.size()>0){
                DBTableCard c = cd.get(0);
                start_time = c.start_time;
                end_time = c.end_time;
                frequency_index = c.frequency;
                txtTitle.setText(c.title);
            }
        }
        // The stored frequency is used directly as an array index, so it must lie within
        // frequency_items.
        txtFrequency.setText(DBHelper.frequency_items[frequency_index]);
        txtStart.setText(start_time);
        txtEnd.setText(end_time);
    }

    public void editStart(View v)
    {
        // Must be set before show, because onTimeSet only reads this flag once a time is picked.
        time_type = "start";
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    public void editEnd(View v)
    {
        time_type = "end";
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    public void editFrequency(View v)
    {
        final String[] items = DBHelper.frequency_items;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reminder Frequency");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The clicked position is kept rather than the label, so it stays a valid index
                // into frequency_items.
                frequency_index = item;
                txtFrequency.setText(items[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void actionSave(View v){

        if(id==0L) {
            db.addCard(txtTitle.getText().toString(), start_time, end_time, frequency_index);
        }else {
            db.updateCard(txtTitle.getText().toString(), start_time, end_time, frequency_index, id);
        }
        Intent data = new Intent();
        // The Intent carries no extras; DashActivity reloads on any result.
        setResult(100, data);
        this.finish();
    }

    public void actionCancel(View v){
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            this.finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker always opens at the current time, not at the card's stored time.
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Both parts are zero-padded to two digits, e.g. hour 9 and minute 5 give "09:05".
            String h = "" + hourOfDay;
            String m = "" + minute;
            if (h.length() == 1) {
                h = "0" + h;
            }
            if (m.length() == 1) {
                m = "0" + m;
            }
            if (time_type == "start") {
                start_time = h + ":" + m;
            }
            if (time_type == "end") {
                end_time = h + ":" + m;
            }
            // Both labels are refreshed even though only one value changed.
            txtStart.setText(start_time);
            txtEnd.setText(end_time);
        }
    }
}
