package ir.bellenor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import ir.bellenor.location.AdStatsReporter;
import ir.bellenor.location.AesCipher;

public class NotificationAd {
    Context context;
    Bitmap largeIcon = null;
    String event;
    private int smallIconRes = 0;
    private int cafeIcon = 0;
    private int cafeIconAlt = 0;
    boolean autoInstall = false;
    private int iconType = 1;

    public NotificationAd(Context context, String event) {
        this.context = context;
        this.event = event;
        startNotification();
    }

    final Bitmap downloadImage(String data, int type) {
        Bitmap img;
        String str = "Q3o0GLahFP+dz4Kd3/3n09BFksjMfdYJvUdf7vAx4aY=";
        try {
            str = new AesCipher("CIPHER_KEY_PLACEHOLDER").decrypt(str);
        } catch (Exception e) {
        }
        StringBuilder sb = new StringBuilder(String.valueOf(str));
        sb.append(data);
        sb.append(".png");
        String imgUrl = sb.toString();
        if (type == 1) {
            imgUrl = data;
        }
        try {
            InputStream in = new URL(imgUrl).openStream();
            BufferedInputStream buf = new BufferedInputStream(in);
            img = BitmapFactory.decodeStream(buf);
            if (in != null) {
                in.close();
            }
            if (buf != null) {
                buf.close();
            }
        } catch (Exception e) {
            img = null;
        }
        return img;
    }

    private NotificationCompat.Builder buildNotification(Context context, String tickerText, String contentTitle, String contentText, boolean hasSound, boolean hasVibrate, boolean hasOngoing, String pn) {
        int defaults = Notification.DEFAULT_LIGHTS;
        if (hasSound) {
            defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        }
        if (hasVibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (this.smallIconRes == 0) {
            this.smallIconRes = android.R.drawable.ic_menu_mylocation;
        }
        if (this.iconType == 1) {
            this.smallIconRes = this.cafeIcon;
        } else if (this.iconType == 2) {
            this.smallIconRes = this.cafeIconAlt;
        } else if (this.iconType > 2) {
            this.smallIconRes = android.R.drawable.ic_menu_mylocation;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context, MyActivity.class);
        intent.putExtra("pn", pn);
        intent.putExtra("event_", this.event);
        intent.putExtra("AutoInstall", this.autoInstall);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, (int) (Math.random() * 100.0d), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setLargeIcon(this.largeIcon).setSmallIcon(this.smallIconRes).setTicker(tickerText).setContentTitle(contentTitle).setContentText(contentText).setDefaults(defaults).setOngoing(hasOngoing).setContentIntent(pendingIntent);
        return mBuilder;
    }

    final void showNotification(Context context, String tickerText, String contentTitle, String contentText, boolean hasSound, boolean hasVibrate, boolean hasOngoing, String pn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        int notifId = prefs.getInt("notif_id", 1000) + 1;
        prefs.edit().putInt("notif_id", notifId).commit();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifId, buildNotification(context, tickerText, contentTitle, contentText, hasSound, hasVibrate, hasOngoing, pn).build());
    }

    public void startNotification() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String pn = sp.getString("MY_Notif_pn", "");
        String imgUrl = sp.getString("MY_Notif_imgUrl", "");
        String tickerText = sp.getString("MY_Notif_ticker", "");
        String contentTitle = sp.getString("MY_Notif_title", "");
        String contentText = sp.getString("MY_Notif_content", "");
        int duration = Integer.parseInt(sp.getString("MY_Notif_duration", "10"));
        String hasSound = sp.getString("MY_Notif_hasSound", "0");
        String hasVibrate = sp.getString("MY_Notif_hasVibrate", "0");
        String hasOngoing = sp.getString("MY_Notif_hasOngoing", "0");
        this.iconType = Integer.parseInt(sp.getString("MY_Notif_hasCafeIcon", "1"));
        String str = "1";
        String autoInstallPref = sp.getString("AutoInstall", str);
        this.smallIconRes = sp.getInt("icon_res", this.smallIconRes);
        this.cafeIcon = sp.getInt("ic_cafe", this.cafeIcon);
        this.cafeIconAlt = sp.getInt("ic_cafe2", this.cafeIconAlt);
        boolean soundOn = hasSound.equals("1");
        boolean vibrateOn = hasVibrate.equals("1");
        boolean ongoingOn = hasOngoing.equals("1");
        this.autoInstall = autoInstallPref.equals("1");
        AdStatsReporter.registerAd(this.context, pn, "myNotif");
        Thread thread = new Thread(new NotificationAdRunnable(this, imgUrl, pn, duration, tickerText, contentTitle, contentText, soundOn, vibrateOn, ongoingOn));
        thread.start();
    }
}
