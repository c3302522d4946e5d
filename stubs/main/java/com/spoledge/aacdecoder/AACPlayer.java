/*
 * Stand-in for the AAC decoder library's stream player, which no package registry serves. It
 * decodes nothing and plays no sound: playAsync reads the stream from the URL on its own thread,
 * calls playerStarted when the first bytes arrive and playerException when it can't read; stop
 * ends the read and calls playerStopped with the milliseconds it ran.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AACPlayer {

    private PlayerCallback playerCallback;
    private volatile boolean stopped;
    private volatile InputStream stream;
    private long startedAt;

    public AACPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.playerCallback = playerCallback;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void playAsync(final String url) {
        stopped = false;
        new Thread(new Runnable() {
            public void run() {
                play(url);
            }
        }, "AACPlayer").start();
    }

    private void play(String url) {
        byte[] buffer = new byte[4096];
        try {
            stream = new URL(url).openStream();
            boolean started = false;
            while (!stopped && stream.read(buffer) != -1) {
                if (!started) {
                    started = true;
                    startedAt = System.currentTimeMillis();
                    playerCallback.playerStarted();
                }
            }
        } catch (IOException e) {
            if (!stopped) {
                playerCallback.playerException(e);
            }
        }
    }

    public void stop() {
        stopped = true;
        InputStream in = stream;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        playerCallback.playerStopped(startedAt == 0 ? 0 : (int) (System.currentTimeMillis() - startedAt));
    }
}
