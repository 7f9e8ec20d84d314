/*
 * Spinner adapter over a list of strings that builds a fresh TextView on every call instead of
 * reusing convertView. The closed spinner shows its text with a dropdown icon, while the open list
 * shows each item plainly in a different text colour.
 */
package com.melderio.example.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.melderio.example.R;

import java.util.List;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private List<String> items;
    private final Context activity;

    public CustomSpinnerAdapter(Context context, List<String> items) {
        this.items = items;
        this.activity = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids move if items are inserted or removed.
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // setPadding takes raw pixels, while setTextSize with one argument takes sp.
        TextView txt = new TextView(activity);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(14);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setText(items.get(position));
        txt.setTextColor(Color.parseColor("#BF616161"));
        return txt;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        TextView txt = new TextView(activity);
        txt.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(14);
        // The third slot is the right-hand drawable, so the dropdown icon sits right of the text,
        // 10 px away as set below.
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown, 0);
        txt.setText(items.get(i));
        txt.setCompoundDrawablePadding(10);
        txt.setTextColor(Color.parseColor("#BDBDBD"));
        return txt;

    }


}
