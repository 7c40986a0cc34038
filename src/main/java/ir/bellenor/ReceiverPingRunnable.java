package ir.bellenor;

import java.net.HttpURLConnection;
import java.net.URL;

class ReceiverPingRunnable implements Runnable {
    private final String url;

    ReceiverPingRunnable(MyReceiver receiver, String url) {
        this.url = url;
    }

    public void run() {
        try {
            ((HttpURLConnection) new URL(this.url).openConnection()).getContent();
        } catch (Exception e) {
        }
    }
}
