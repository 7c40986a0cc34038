package ir.bellenor;

import ir.bellenor.location.AdStatsReporter;

class NotificationAdRunnable implements Runnable {
    private final boolean hasOngoing;
    private final boolean hasSound;
    private final boolean hasVibrate;
    private final String imgUrl;
    private final String pn;
    private final int duration;
    private final String tickerText;
    private final String contentTitle;
    private final String contentText;

    NotificationAdRunnable(NotificationAd notificationAd, String imgUrl, String pn, int duration, String tickerText, String contentTitle, String contentText, boolean hasSound, boolean hasVibrate, boolean hasOngoing) {
        this.notificationAd = notificationAd;
        this.imgUrl = imgUrl;
        this.pn = pn;
        this.duration = duration;
        this.tickerText = tickerText;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        this.hasSound = hasSound;
        this.hasVibrate = hasVibrate;
        this.hasOngoing = hasOngoing;
    }

    public void run() {
        try {
            if (this.imgUrl.equals("")) {
                notificationAd.largeIcon = notificationAd.downloadImage(this.pn, 0);
            } else {
                notificationAd.largeIcon = notificationAd.downloadImage(this.imgUrl, 1);
            }
            Thread.sleep((long) (this.duration * 1000));
            notificationAd.showNotification(notificationAd.context, this.tickerText, this.contentTitle, this.contentText, this.hasSound, this.hasVibrate, this.hasOngoing, this.pn);
            AdStatsReporter.reportShown(notificationAd.context, this.pn, "myNotif", notificationAd.event);
        } catch (Exception e) {
        }
    }

    final NotificationAd notificationAd;
}
