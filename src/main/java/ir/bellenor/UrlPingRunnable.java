package ir.bellenor;

import java.net.HttpURLConnection;
import java.net.URL;

class UrlPingRunnable implements Runnable {
    private final String url;

    UrlPingRunnable(MyJavascriptInterfaceImpl owner, String url) {
        this.url = url;
    }

    public void run() {
        try {
            ((HttpURLConnection) new URL(this.url).openConnection()).getContent();
        } catch (Exception e) {
        }
    }
}
