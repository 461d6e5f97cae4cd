/*
 * Feeds a RecyclerView of a card's words. Each row inflates list_card_words and shows one
 * DBTableWords entry's word, meaning and word type, taken by position from the list handed to the
 * constructor.
 */
package com.dalravik.vocabreminder.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.vocabreminder.R;
import com.dalravik.vocabreminder.utility.DBTableWords;

import java.util.ArrayList;

public class WordsAdapter extends RecyclerView.Adapter<WordsAdapter.CustomViewHolder> {

    /**
     * The caller's list is kept by reference, so later changes to it show after the next notify. A
     * null list counts as empty.
     */
    private ArrayList<DBTableWords> items;

    /**
     * View holder to display each RecylerView item
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public View v;

        public CustomViewHolder(View view) {
            super(view);
            // The holder keeps the row's mainView, and each bind looks up the three text views
            // inside it again.
            this.v=view.findViewById(R.id.mainView);
        }
    }

    public WordsAdapter(Context context,Activity act, ArrayList<DBTableWords> items) {
        this.items = items;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_card_words, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final DBTableWords word = items.get(i);

        final View v=customViewHolder.v;
        // A null entry leaves the row's text views showing whatever they held before.
        if (word != null) {
            ((TextView)v.findViewById(R.id.txtWord)).setText(word.word);
            ((TextView)v.findViewById(R.id.txtMean)).setText(word.meaning);
            ((TextView)v.findViewById(R.id.txtMeanType)).setText(word.wordtype);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (null != items ? items.size() : 0);
    }

}
