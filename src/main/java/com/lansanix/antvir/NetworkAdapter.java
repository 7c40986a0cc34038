/*
 * Adapter for the network connection list. Each row is an Object[] of five strings {type, host,
 * port, state, color}, shown in a list_network row with all three text fields in the row's color.
 */
package com.lansanix.antvir;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NetworkAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;

    public NetworkAdapter(Context c, ArrayList<Object> objects) {
        this.context = c;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        Object[] item = (Object[]) this.items.get(position);
        String type = (String) item[0];
        String hostName = (String) item[1];
        String port = (String) item[2];
        String state = (String) item[3];
        // item[4] must be a color string that Color.parseColor accepts, such as "#RRGGBB".
        String textColor = (String) item[4];
        if (contentView == null) {
            contentView = LayoutInflater.from(this.context).inflate(R.layout.list_network, null);
        }
        TextView tvType = (TextView) contentView.findViewById(R.id.tvType);
        TextView tvAddress = (TextView) contentView.findViewById(R.id.tvAddress);
        TextView tvState = (TextView) contentView.findViewById(R.id.tvState);
        tvType.setText(type);
        // Host and port share one TextView on two lines.
        tvAddress.setText(hostName + "\n" + port);
        tvState.setText(state);
        // The color is parsed on each bind. An unrecognized color makes parseColor throw an
        // IllegalArgumentException.
        tvType.setTextColor(Color.parseColor(textColor));
        tvAddress.setTextColor(Color.parseColor(textColor));
        tvState.setTextColor(Color.parseColor(textColor));
        return contentView;
    }
}
