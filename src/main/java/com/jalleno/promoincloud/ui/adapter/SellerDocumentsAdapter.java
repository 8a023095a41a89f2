/*
 * Binds the document list to the platform's one-line rows, writing each document's name into
 * text1. Rows are recycled but no holder is kept, so text1 is looked up again on every bind.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalleno.promoincloud.domain.repository.api.model.DocumentResponse;

import java.util.List;

/**
 * Lists the seller documents by name, one text row each.
 */
public class SellerDocumentsAdapter extends BaseAdapter {
    private List<DocumentResponse> documents;
    private Activity activity;

    /**
     * The list is kept as given. The row count and the rows follow whatever it holds when getView
     * runs.
     */
    public SellerDocumentsAdapter(List<DocumentResponse> documents, Activity activity) {
        this.documents = documents;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_1 holds one TextView with id android.R.id.text1, which the cast
            // below relies on.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(documents.get(position).name);

        return convertView;
    }
}
