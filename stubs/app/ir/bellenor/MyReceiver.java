package ir.bellenor;

/**
 * Stand-in for the ad service's broadcast receiver, which can't be had. ReceiverPingRunnable only
 * names its type.
 */
public class MyReceiver {
}
