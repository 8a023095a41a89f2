/*
 * Lists language entries, each shown by its toString() text beside a flag image. The same text is
 * passed to EICApp.getLanguageFlag, whose result is used as a drawable resource id. A holder kept
 * in each row's tag saves repeated view lookups.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;

public class ItemLanguageAdapter<T> extends ArrayAdapter<T> {
    T[] mItems;
    Context mContext;
    int mResID;
    ViewHolder mHolder = new ViewHolder();

    public ItemLanguageAdapter(Context context, T[] objects) {
        super(context, R.layout.item_language, objects);
        mContext = context;
        mItems = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // With a null parent the layout parameters of the row's root view in XML are not
            // applied.
            convertView = inflater.inflate(R.layout.item_language, null);
            // mHolder only keeps the holder of the row bound last.
            mHolder = new ViewHolder();

            mHolder.flag = convertView.findViewById(R.id.iv_flag);
            mHolder.language = convertView.findViewById(R.id.tv_language);

            convertView.setTag(mHolder);
        } else
            mHolder = (ViewHolder) convertView.getTag();

        Drawable flag = mContext.getResources().getDrawable(EICApp.getLanguageFlag(mItems[position].toString()));
        mHolder.language.setText(mItems[position].toString());
        mHolder.flag.setImageDrawable(flag);

        return convertView;
    }

    class ViewHolder {
        ImageView flag;
        TextView language;
    }
}
