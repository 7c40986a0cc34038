/*
 * Adapter for the home menu list. Each element of items is an Object[] holding {Bitmap icon,
 * String title, String description}, shown in a list_home row. Recycled rows are reused when
 * offered.
 */
package com.lansanix.antvir;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class HomeMenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;

    public HomeMenuAdapter(Context c, ArrayList<Object> objects) {
        this.context = c;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null, so callers cannot fetch row data through the adapter. They
        // get the id instead, which equals the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] item = (Object[]) this.items.get(position);
        Bitmap icon = (Bitmap) item[0];
        String title = (String) item[1];
        String description = (String) item[2];
        // A new row is inflated without a parent only when no recycled view is supplied.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_home, null);
        }
        // The views are looked up again on every call because no holder is cached.
        ImageView image = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvMenu);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
        image.setImageBitmap(icon);
        tvTitle.setText(title);
        tvDescription.setText(description);
        return convertView;
    }
}
