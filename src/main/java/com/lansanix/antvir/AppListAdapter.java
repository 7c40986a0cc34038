/*
 * List adapter that renders rows held as Object arrays, each giving an icon, a name, a detail line
 * and a name colour chosen by risk. getView reads the row fields by index and branches on the type
 * string at index 3: '1' for an installed app, '2' for a text entry with a root icon, and anything
 * else for a file path. Colours come from BackgroundService.getRiskColor and go through
 * Color.parseColor, so they must be valid colour strings.
 */
package com.lansanix.antvir;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Each element must be an Object[] with strings at indexes 1 to 5 (path, threat, type, text,
	 * colour); type '1' rows also need an ApplicationInfo at 0 and strings at 6 and 7.
	 */
	private ArrayList<Object> items;
	private PackageManager packageManager;

	public AppListAdapter(Context context, ArrayList<Object> items, PackageManager pm) {
		this.context = context;
		this.items = items;
		this.packageManager = pm;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object[] row = (Object[]) items.get(position);
		String path = (String) row[1];
		String threat = (String) row[2];
		String type = (String) row[3];
		String text = (String) row[4];
		// Index 5 is first shown as the detail text, and the variable is then reused for the name
		// colour.
		String color = (String) row[5];

		if (convertView == null) {

			LayoutInflater li = LayoutInflater.from(context);
			// Inflation happens only when no recycled view is passed in; otherwise the recycled
			// row's views are overwritten.
			convertView = li.inflate(R.layout.list_taskmgr, null);

		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ivIcon);

		TextView name = (TextView) convertView.findViewById(R.id.tvName);
		TextView data = (TextView) convertView.findViewById(R.id.tvData);

		if (type.equals("1")){

			ApplicationInfo appInfo = (ApplicationInfo)row[0];
			// Pointing both source paths at the stored path makes loadIcon and loadLabel read from
			// the scanned file.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;

			image.setImageDrawable( appInfo.loadIcon(packageManager) );
			name.setText( appInfo.loadLabel(packageManager) );
			data.setText(color);
			// With no threat name, row[6] equal to 'a' picks risk colour 0 and any other value
			// picks colour 1. Otherwise the level in row[7] and the threat name go through
			// threatLevel.
			if (threat.length() == 0) {
				if (((String)row[6]).equals("a")) {
					color = BackgroundService.getRiskColor(0);
				}
				else {
					color = BackgroundService.getRiskColor(1);
				}
			}
			else {
				String levelText = (String)row[7];
				int level = 0;
				if (levelText.length() > 0) {
					// Only an empty level string defaults to 0; a non-numeric one throws here.
					level = Integer.parseInt(levelText);
				}
				color = BackgroundService.getRiskColor(BackgroundService.threatLevel(level, threat));
			}
		}
		else if (type.equals("2")){

			Drawable icon = null;
			// An empty path leaves the icon null, which clears the image.
			if (path.length() > 0) {
				icon = context.getResources().getDrawable(R.drawable.btn_root_on);
			}

			image.setImageDrawable( icon );
			name.setText(text);
			data.setText(color);
			color = BackgroundService.getRiskColor(2);
		}
		else {

			Drawable icon = null;
			if (path.length() > 0) {
				icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			}

			image.setImageDrawable( icon );
			name.setText(path);
			data.setText(color);
			color = BackgroundService.getRiskColor(1);
		}
		name.setTextColor(Color.parseColor(color));

		return convertView;
	}
}
