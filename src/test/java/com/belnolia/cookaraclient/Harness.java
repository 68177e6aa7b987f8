/*
 * Gives Robolectric tests a connected Wi-Fi network, real-time waits that drive the main looper, a
 * KaraokeMachine on a loopback port, and ways to read the latest toast and find views by their
 * text. machine sets the cookara.port and cookara.hosts system properties, so it must run before
 * code that reads them. waitFor runs posted work on the main looper while it polls, and the view
 * searches walk the current view tree depth-first.
 */
package com.belnolia.cookaraclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnolia.machine.KaraokeMachine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests: the host's Wi-Fi, the main looper and the view tree. */
public final class Harness {
    /**
     * Static helpers only, with no instances.
     */
    private Harness() {
    }

    public static void wifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a CONNECTED Wi-Fi NetworkInfo with the shadow ConnectivityManager, so code
        // that asks for the Wi-Fi network sees it as up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper in real time until the condition holds. */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        // The deadline uses nanoTime, which only moves forward, unlike wall-clock time.
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            // Advances the looper clock 50 ms and runs what is due, then sleeps 50 real ms so that
            // other threads can make progress before the next check.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // fail throws an AssertionError, which ends the test.
        fail("timed out waiting for " + what);
    }

    /** Starts a machine stand-in on a free loopback port and points the client library at it. */
    public static KaraokeMachine machine(String name, String... hosts) throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed before the machine binds
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("cookara.port", "" + port);
        // With no hosts given, both the property and the machine use 127.0.0.1.
        System.setProperty("cookara.hosts", String.join(",", hosts.length == 0 ? new String[]{"127.0.0.1"} : hosts));
        return KaraokeMachine.start(hosts.length == 0 ? "127.0.0.1" : hosts[0], port, name, 5);
    }

    public static String latestToast() {
        // A toast built with a custom view carries its text inside that view; a plain text toast
        // has no view, so its text is read directly.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        if (view == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // Null when the toast's view holds no TextView.
        TextView text = firstText(view);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Searches depth-first with children in order and returns the first TextView it meets, or
     * null.
     */
    static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View findText(View view, String text) {
        // Needs an exact, case-sensitive match on the whole text; the first match in depth-first
        // order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
