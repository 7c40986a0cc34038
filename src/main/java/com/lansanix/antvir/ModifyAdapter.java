/*
 * Adapter for the list of detections. Each row is an Object[] holding {ApplicationInfo, path,
 * virusName, scanType}. Rows of type "1" show the app's icon, label and source path. Other rows
 * show a root icon, the scan type and the path. Bracketed or braced detection tags are replaced by
 * localized strings, and the name is colored by a risk level from BackgroundService.getRiskColor.
 */
package com.lansanix.antvir;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ModifyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;
    private PackageManager packageManager;

    public ModifyAdapter(Context c, ArrayList<Object> objects, PackageManager manager) {
        this.context = c;
        this.items = objects;
        this.packageManager = manager;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's ApplicationInfo. The cast assumes item[0] holds one or is null.
        return (ApplicationInfo) ((Object[]) this.items.get(position))[0];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] item = (Object[]) this.items.get(position);
        String path = (String) item[1];
        String virusName = (String) item[2];
        String scanType = (String) item[3];
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_modify, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvPack = (TextView) convertView.findViewById(R.id.tvPack);
        TextView tvVName = (TextView) convertView.findViewById(R.id.tvVirusName);
        if (scanType.equals("1")) {
            ApplicationInfo ai = (ApplicationInfo) item[0];
            // Both source-directory fields are pointed at the row's path before the icon and label
            // load. This changes the ApplicationInfo object stored in the row itself.
            ai.sourceDir = path;
            ai.publicSourceDir = path;
            image.setImageDrawable(ai.loadIcon(this.packageManager));
            tvName.setText(ai.loadLabel(this.packageManager));
            tvPack.setText(ai.sourceDir);
        } else {
            // Only "Program" rows whose path contains "/su" get btn_root_on. Every other row shows
            // btn_root_off, whatever its name.
            if (!scanType.equals("Program") || !path.contains("/su")) {
                if (virusName.equals("{Unknown-process}")) {
                    image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.btn_root_off));
                } else {
                    image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.btn_root_off));
                }
            } else {
                image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.btn_root_on));
            }
            tvName.setText(scanType);
            tvPack.setText(path);
        }
        // Known tags map to localized strings. "{Unknown-process}" uses braces while the other
        // tags use square brackets. Any other name is shown unchanged.
        if (virusName.equals("{Unknown-process}")) {
            tvVName.setText(ActivityMain.getResString(R.string.check_process));
        } else if (virusName.equals("[Unknown-source]")) {
            tvVName.setText(ActivityMain.getResString(R.string.check_source));
        } else if (virusName.equals("[Super-process]")) {
            tvVName.setText(ActivityMain.getResString(R.string.check_suprocess));
        } else if (virusName.equals("[Super-program]")) {
            tvVName.setText(ActivityMain.getResString(R.string.check_sufile));
        } else if (virusName.equals("[Self-diagnosis]")) {
            tvVName.setText(ActivityMain.getResString(R.string.check_self));
        } else if (virusName.equals("[Suspicious-directory]")) {
            tvVName.setText(ActivityMain.getResString(R.string.check_susdir));
        } else if (virusName.equals("[Suspicious-file]")) {
            tvVName.setText(ActivityMain.getResString(R.string.check_susfile));
        } else {
            tvVName.setText(virusName);
        }
        // The risk color is chosen in this order. "[Verified]" gives level 0. Another bracketed
        // tag gives level 2 on "Program" or "Process" rows and level 5 otherwise, so
        // "[Unknown-source]" on a type "1" row gives 5. A name that does not start with '[' gives
        // 2, including "{Unknown-process}". An empty name leaves an empty color string, which
        // parseColor does not accept.
        String color = virusName.length() > 0 ? virusName.charAt(0) == '[' ? virusName.equals("[Verified]") ? BackgroundService.getRiskColor(0) : (scanType.equals("Program") || scanType.equals("Process") ? BackgroundService.getRiskColor(2) : BackgroundService.getRiskColor(5)) : BackgroundService.getRiskColor(2) : "";
        tvVName.setTextColor(Color.parseColor(color));
        return convertView;
    }
}
