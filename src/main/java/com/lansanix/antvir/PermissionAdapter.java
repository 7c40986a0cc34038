/*
 * Adapter for the permission list. Each row is an Object[] holding {ApplicationInfo, path,
 * virusName, scanType, flag digits, threat level}. Rows of type "1" show the app's icon, label and
 * path. Other rows show a default icon and the label "[Android.File]". Up to eight permission
 * icons are drawn active or inactive from the flag digits. The name and path get a color from a
 * status tag, and the detection name is colored by BackgroundService.threatLevel when that is
 * positive.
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

public class PermissionAdapter extends BaseAdapter {
    /**
     * Indexes 0 to 7 hold contact, SMS, voice, account, system, SMS-send, call and internet icons.
     * The same order is used in inactiveIcons and in the flag digits.
     */
    private Drawable[] activeIcons = new Drawable[8];
    private Context context;
    private Drawable[] inactiveIcons = new Drawable[8];
    private ArrayList<Object> items;
    private PackageManager packageManager;

    public PermissionAdapter(Context c, ArrayList<Object> objects, PackageManager manager) {
        this.context = c;
        this.items = objects;
        this.packageManager = manager;
        // All sixteen drawables load once here and are shared by every row.
        this.activeIcons[0] = this.context.getResources().getDrawable(R.drawable.icon_contact);
        this.activeIcons[1] = this.context.getResources().getDrawable(R.drawable.icon_sms);
        this.activeIcons[2] = this.context.getResources().getDrawable(R.drawable.icon_voice);
        this.activeIcons[3] = this.context.getResources().getDrawable(R.drawable.icon_google_account);
        this.activeIcons[4] = this.context.getResources().getDrawable(R.drawable.icon_system);
        this.activeIcons[5] = this.context.getResources().getDrawable(R.drawable.icon_sms_send);
        this.activeIcons[6] = this.context.getResources().getDrawable(R.drawable.icon_call);
        this.activeIcons[7] = this.context.getResources().getDrawable(R.drawable.icon_internet);
        this.inactiveIcons[0] = this.context.getResources().getDrawable(R.drawable.icon_contact_b);
        this.inactiveIcons[1] = this.context.getResources().getDrawable(R.drawable.icon_sms_b);
        this.inactiveIcons[2] = this.context.getResources().getDrawable(R.drawable.icon_voice_b);
        this.inactiveIcons[3] = this.context.getResources().getDrawable(R.drawable.icon_google_account_b);
        this.inactiveIcons[4] = this.context.getResources().getDrawable(R.drawable.icon_system_b);
        this.inactiveIcons[5] = this.context.getResources().getDrawable(R.drawable.icon_sms_send_b);
        this.inactiveIcons[6] = this.context.getResources().getDrawable(R.drawable.icon_call_b);
        this.inactiveIcons[7] = this.context.getResources().getDrawable(R.drawable.icon_internet_b);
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
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] item = (Object[]) this.items.get(position);
        String path = (String) item[1];
        String virusName = (String) item[2];
        String scanType = (String) item[3];
        String digits = (String) item[4];
        // item[5] must be an integer string. parseInt throws NumberFormatException for anything
        // else, including an empty string.
        int threatLevel = Integer.parseInt((String) item[5]);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_permission, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.ivIcon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView tvPack = (TextView) convertView.findViewById(R.id.tvPack);
        // The eight flag views line up by index with the two icon arrays.
        ImageView[] flagIcons = new ImageView[]{(ImageView) convertView.findViewById(R.id.ivIcon1), (ImageView) convertView.findViewById(R.id.ivIcon2), (ImageView) convertView.findViewById(R.id.ivIcon3), (ImageView) convertView.findViewById(R.id.ivIcon4), (ImageView) convertView.findViewById(R.id.ivIcon5), (ImageView) convertView.findViewById(R.id.ivIcon6), (ImageView) convertView.findViewById(R.id.ivIcon7), (ImageView) convertView.findViewById(R.id.ivIcon8)};
        if (scanType.equals("1")) {
            ApplicationInfo ai = (ApplicationInfo) item[0];
            // Both source-directory fields are set to the row's path before the icon and label
            // load. This changes the ApplicationInfo stored in the row.
            ai.sourceDir = path;
            ai.publicSourceDir = path;
            image.setImageDrawable(ai.loadIcon(this.packageManager));
            tvName.setText(ai.loadLabel(this.packageManager));
            tvPack.setText(ai.sourceDir);
        } else {
            // Non-"1" rows get the platform's default app icon.
            image.setImageDrawable(this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
            tvName.setText("[Android.File]");
            tvPack.setText(path);
        }
        String textColor = "";
        // Bracketed names are status tags, not virus names: pick a color and hide the tag
        if (virusName.length() > 0 && virusName.charAt(0) == '[') {
            // Only two tags pick a color here: "[System]" gives level 1 and "[Unknown-source]"
            // gives level 2. "[Verified]" and any other tag leave the color empty, so level 0 is
            // used below. The tag text itself is never shown.
            if (virusName.equals("[Verified]")) {
                textColor = "";
            } else if (virusName.equals("[System]")) {
                textColor = BackgroundService.getRiskColor(1);
            } else if (virusName.equals("[Unknown-source]")) {
                textColor = BackgroundService.getRiskColor(2);
            }
            virusName = "";
        }
        if (textColor.length() == 0) {
            textColor = BackgroundService.getRiskColor(0);
        }
        tvName.setTextColor(Color.parseColor(textColor));
        tvPack.setTextColor(Color.parseColor(textColor));
        // Each character of digits flags one icon: '1' shows the active icon, anything else the
        // inactive one. For example, "10000001" lights contact and internet. digits must have at
        // most 8 characters to fit flagIcons and the icon arrays.
        for (int i = 0; i < digits.length(); i++) {
            // Only positions below digits.length are set. With fewer than eight digits, the
            // remaining icons keep whatever image the layout or the recycled view already had.
            if (digits.substring(i, i + 1).equals("1")) {
                flagIcons[i].setImageDrawable(this.activeIcons[i]);
            } else {
                flagIcons[i].setImageDrawable(this.inactiveIcons[i]);
            }
        }
        TextView tvVName = (TextView) convertView.findViewById(R.id.tvVirusName);
        tvVName.setText(virusName);
        // The threat level is computed with the tag already cleared. A positive result colors the
        // name with that level's color. Zero or less reuses the name color, for example level 1
        // for a "[System]" row.
        int riskLevel = BackgroundService.threatLevel(threatLevel, virusName);
        tvVName.setTextColor(Color.parseColor(riskLevel > 0 ? BackgroundService.getRiskColor(riskLevel) : textColor));
        return convertView;
    }
}
