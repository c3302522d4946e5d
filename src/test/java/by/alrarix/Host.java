package by.alrarix;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.alrarix.server.StationServer;

import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** What the system does around the app under Robolectric: the server up, the main thread run. */
public final class Host {

    private Host() {
    }

    public static void startServer() throws Exception {
        // A look-up that an interrupt cuts short, as when the main screen ends its song poller, is
        // kept as no failure for the next ones.
        Security.setProperty("networkaddress.cache.negative.ttl", "0");
        StationServer.start();
    }

    /** Runs the main thread, its clock kept in step with real time, until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            Thread.sleep(50);
        }
    }

    /** A slow network: the app's loads, which AsyncTask runs one after another, wait until the latch is counted down. */
    public static CountDownLatch slowNetwork() {
        final CountDownLatch network = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return network;
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
