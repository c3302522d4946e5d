/*
 * Stand-in for the AAC decoder library's player callback, which no package registry serves.
 */
package com.spoledge.aacdecoder;

public interface PlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);
}
