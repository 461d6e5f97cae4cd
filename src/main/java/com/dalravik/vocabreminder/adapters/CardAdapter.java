/*
 * Shows each reminder card as a list row and turns actions on a row into database writes or screen
 * changes. The constructor obtains the shared Speaker and a DBHelper. onBindViewHolder fills a
 * row's text from one DBTableCard and wires four handlers: the status switch writes the status to
 * the cards table and to the in-memory card, the speak button reads the card's words aloud, a tap
 * opens the card's words, and a long press opens the Edit/Delete menu. Open and Edit both start
 * activities for a result with request code 100, and Delete changes both the table and the list
 * before rebinding.
 */
package com.dalravik.vocabreminder.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalravik.vocabreminder.CardActivity;
import com.dalravik.vocabreminder.R;
import com.dalravik.vocabreminder.WordsActivity;
import com.dalravik.vocabreminder.classes.Speaker;
import com.dalravik.vocabreminder.utility.DBHelper;
import com.dalravik.vocabreminder.utility.DBTableCard;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CustomViewHolder> {

    /**
     * Backing list shared with the caller; Delete removes entries from it, and the switch writes
     * status back into its entries.
     */
    private ArrayList<DBTableCard> items;
    private Context mContext;
    private Activity activity;
    DBHelper db;
    Speaker speaker;

    /**
     * View holder to display each RecylerView item
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public View v;

        public CustomViewHolder(View view) {
            super(view);
            // Row fields are looked up inside this mainView, which also receives the click and
            // long-click handlers.
            this.v=view.findViewById(R.id.mainView);
        }
    }

    public CardAdapter(Context context,Activity act, ArrayList<DBTableCard> items) {
        this.items = items;
        this.mContext=context;
        this.activity=act;
        this.db=new DBHelper(mContext);
        // The first call creates the Speaker, and its engine start schedules the reminder timer;
        // later adapters reuse that instance and the context it was first given.
        this.speaker=Speaker.getInstance(mContext);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cards, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {

        // The position is captured as a final int by the listeners below, so they act on whatever
        // list entry sits at this index when they fire.
        final DBTableCard card = items.get(i);

        final View v=customViewHolder.v;
        if (card != null) {
            // card.frequency is used as an index into DBHelper.frequency_items for the label, so
            // it must lie within that array.
            final Switch swh=(Switch)v.findViewById(R.id.switchStatus);
            ((TextView)v.findViewById(R.id.txtTitle)).setText(card.title);
            ((TextView)v.findViewById(R.id.txtWords)).setText("Words: "+card.words);
            ((TextView)v.findViewById(R.id.txtFrequency)).setText("Frequency: "+DBHelper.frequency_items[card.frequency]);
            ((TextView)v.findViewById(R.id.txtStart)).setText("Start Time: "+card.start_time);
            ((TextView)v.findViewById(R.id.txtEnd)).setText("End Time: "+card.end_time);
            // detach the listener of a recycled view so setting the state does not update its previous card
            swh.setOnCheckedChangeListener(null);
            // A status of 1 means enabled; any other value shows the switch off.
            swh.setChecked( card.status==1);

            swh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Both branches write the new status to the cards row with this id and mirror
                    // it in the list, so a later rebind shows the same state without a reload.
                    ContentValues cv=new ContentValues();
                    if(b){
                        cv.put("status",1);
                        items.get(i).status=1;
                        db.update("cards", cv, "id=" + card.id);
                    }else {
                        cv.put("status",0);
                        items.get(i).status=0;
                        db.update("cards", cv, "id=" + card.id);
                    }
                }
            })  ;

            v.findViewById(R.id.btnSpeak).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads every word of this card, whatever the switch says, because Speaker's
                    // card lookup does not filter on status; the returned text is not used.
                    speaker.getSentenceToSpeakByCard(card.id);

                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in=new Intent(mContext, WordsActivity.class);
                    // Both extras are sent as String values, the numeric id included.
                    in.putExtra("id",""+card.id);
                    in.putExtra("title",""+card.title);
                    // Edit in openMenu uses the same request code 100, so the activity cannot tell
                    // the two results apart by code alone.
                    activity.startActivityForResult(in,100);
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    openMenu(i);
                    // Consumed, so lifting the finger does not also open the card's words.
                    return true;
                }
            });

        }


    }

    public void openMenu(final int index) {
        // Order matters: the click handler maps index 0 to Edit and index 1 to Delete.
        String item[]={"Edit", "Delete"};

        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle("Choose an action");

        builder.setItems(item,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(item==0){
                    Intent in=new Intent(mContext, CardActivity.class);
                    in.putExtra("id",""+items.get(index).id);
                    activity.startActivityForResult(in,100);
                }
                if (item==1){
                    // The row leaves the table first, then the list; notifyDataSetChanged rebinds
                    // every row so the positions captured by their listeners match the shortened
                    // list.
                    db.delete("cards","id="+items.get(index).id);
                    items.remove(index);
                    notifyDataSetChanged();
                }
            }
        });
        AlertDialog alert=builder.create();
        alert.show();
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, giving no rows.
        return (null != items ? items.size() : 0);
    }

}
