/*
 * Adapter for the log list. Each element is an Object[] holding {time, type, description} strings,
 * shown in a list_logs row. The description always ends with a period when displayed.
 */
package com.lansanix.antvir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LogAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;

    public LogAdapter(Context c, ArrayList<Object> objects) {
        this.context = c;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw Object[] row.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] item = (Object[]) this.items.get(position);
        String time = (String) item[0];
        String type = (String) item[1];
        String description = (String) item[2];
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_logs, null);
        }
        TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvStat);
        tvType.setText(type);
        tvTime.setText(time);
        // A period is appended only when it is missing. For example, "Scan done" becomes "Scan
        // done." and "Scan done." stays as it is. The description must be non-empty, because
        // charAt(length - 1) throws StringIndexOutOfBoundsException on an empty string.
        if (description.charAt(description.length() - 1) == '.') {
            tvDescription.setText(description);
        } else {
            tvDescription.setText(description + ".");
        }
        return convertView;
    }
}
