/*
 * List adapter for detected threats, where each row is an Object[] whose slot 3 marks an installed
 * app ('1') or a file. getView shows the name, path, threat name and a risk label. Name and path
 * are coloured by where the item lives; threat name and label are coloured by
 * BackgroundService.threatLevel mapped through getRiskColor. getItem returns the ApplicationInfo
 * in slot 0 rather than the row.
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

public class VirusListAdapter extends BaseAdapter{

	/**
	 * Static, so each new adapter replaces the manager used by every instance; the default icon
	 * below is likewise cached once for all instances.
	 */
	private static PackageManager packageManager;
	private static Drawable defaultIcon = null;

	private Context context;
	private ArrayList<Object> items;

	public VirusListAdapter(Context context, ArrayList<Object> items, PackageManager pm) {
		this.context = context;
		this.items = items;
		packageManager = pm;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		Object[] row = (Object[]) items.get(position);
		return (ApplicationInfo) row[0];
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
		// Slot 4 holds the level; a missing or non-numeric value leaves it at 0.
		String levelText = (String) row[4];

		int level = 0;
		try {
			level = Integer.parseInt(levelText);
		}
		catch (Exception e) {
		}

		// Inflation happens only when no recycled view is passed in.
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			convertView = li.inflate(R.layout.list_virus, null);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.ivIcon);

		TextView name = (TextView) convertView.findViewById(R.id.tvName);
		TextView pack = (TextView) convertView.findViewById(R.id.tvPack);
		TextView vir =  (TextView) convertView.findViewById(R.id.tvVirusName);
		TextView lvl =  (TextView) convertView.findViewById(R.id.tvRiskLevel);
		// Rows start with risk colour 0; app rows may change it by location below.
		String color = BackgroundService.getRiskColor(0);

		if (type.equals("1")){

			ApplicationInfo appInfo = (ApplicationInfo)row[0];
			// Setting both source paths to the scanned file makes loadIcon and loadLabel read from
			// that file.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;

			Drawable icon = null;
			// Package icons load only for paths isSystemPath accepts. A failed load falls back to
			// the default.
			if (ActivityMain.isSystemPath(path) == true) {
				try {
					icon = appInfo.loadIcon(packageManager);
				} catch (Exception e) {
					icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
				}
			}
			else {
				icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			}
			image.setImageDrawable( icon );

			try {
				name.setText( appInfo.loadLabel(packageManager) );
			} catch (Exception e) {
				// A failed label load shows a fixed placeholder name.
				name.setText("Unknown.Label");
			}

			pack.setText( appInfo.sourceDir );

			// path must be at least 12 characters here or substring throws. System apps get risk
			// colour 1; paths outside /data/app/ turn grey.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == (ApplicationInfo.FLAG_SYSTEM)
					|| path.substring(0, 12).equals("/system/app/")) {
				color = BackgroundService.getRiskColor(1);
			}
			else if (!path.substring(0, 10).equals("/data/app/")) {
				color = "#999999";
			}
		}
		else {

			// Files show the last path segment in brackets; for example, '/sdcard/x.apk' shows
			// '[x.apk]'. Only a path made solely of slashes splits to nothing and gets the fixed
			// name.
			String[] parts = path.split("/");
			if (parts.length > 0) {
				name.setText("[" + parts[parts.length-1] + "]");
			}
			else {
				name.setText("[Android.File]");
			}

			if (defaultIcon == null) {
				defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
			}

			image.setImageDrawable( defaultIcon );

			pack.setText( path );

			// File rows are always grey.
			color = "#999999";
		}
		name.setTextColor(Color.parseColor(color));
		pack.setTextColor(Color.parseColor(color));

		// Risk 2 or 4 is labelled high, 5 and above low, and every other value gets msg_grade_2.
		int risk = BackgroundService.threatLevel(level, threat);
		String riskText = "";
		if ((risk == 2) || (risk == 4)) {
			riskText = ActivityMain.getResString(R.string.hi_risk);
		}
		else if (risk >= 5) {
			riskText = ActivityMain.getResString(R.string.low_risk);
		}
		else {
			riskText = ActivityMain.getResString(R.string.msg_grade_2);
		}
		vir.setText( threat );
		lvl.setText( riskText );
		// The same risk value then picks the colour for the threat name and label, independent of
		// the location colour.
		color = BackgroundService.getRiskColor(risk);
		vir.setTextColor(Color.parseColor(color));
		lvl.setTextColor(Color.parseColor(color));

		return convertView;
	}
}
