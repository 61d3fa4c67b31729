/*
 * Adapter showing a string array in the platform single-line list row. Each row has a fixed height
 * in pixels and a text size in dp, and carries the matching int from aId as its view tag. aId must
 * be at least as long as values, and getView inflates a new row on every call instead of reusing
 * convertView.
 */
package br.com.alnerel.dataserver;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MySimpleArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private final int[] aId;
    private final int txtviewHeight;
    private final int txtviewSize;

    public MySimpleArrayAdapter(Context context, String[] values,int[] aId,int txtviewHeight,int txtviewSize) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.context = context;
        this.values = values;
        this.aId = aId;
        this.txtviewHeight = txtviewHeight;
        this.txtviewSize = txtviewSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView textView = rowView.findViewById(android.R.id.text1);
        textView.setHeight(txtviewHeight);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,txtviewSize);
        textView.setText(values[position]);
        // The tag lets a click handler get the record id from the row view instead of its
        // position.
        rowView.setTag(aId[position]);
        return rowView;
    }
}
