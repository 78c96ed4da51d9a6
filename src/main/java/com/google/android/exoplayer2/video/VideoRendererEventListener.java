/*
 * Declares the callbacks that a video renderer reports to, plus an EventDispatcher that delivers
 * each of them on a given Handler. Each dispatcher method wraps its arguments in a Runnable and
 * posts it, so the listener runs on the handler's thread, later than the call, and the caller
 * never invokes it directly. When no listener is supplied, every dispatcher method returns without
 * posting anything.
 */
package com.google.android.exoplayer2.video;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.pelvavex.photosuit.decoder.DecoderCounters;
import com.pelvavex.photosuit.mediautil.Assertions;

public interface VideoRendererEventListener {
    void onDroppedFrames(int droppedFrameCount, long elapsedMs);

    void onRenderedFirstFrame(Surface surface);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onVideoDisabled(DecoderCounters decoderCounters);

    void onVideoEnabled(DecoderCounters decoderCounters);

    void onVideoInputFormatChanged(Format format);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /**
     * Holds one handler and one listener. Every method checks the listener before posting, so a
     * dispatcher built without a listener is a no-op.
     */
    public static final class EventDispatcher {
        private final Handler handler;
        private final VideoRendererEventListener listener;

        public EventDispatcher(Handler handler, VideoRendererEventListener listener) {
            // The handler passes through Assertions.checkNotNull only when a listener exists. With
            // no listener it is stored as null, which is never dereferenced because each method
            // returns first.
            this.handler = listener != null ? Assertions.checkNotNull(handler) : null;
            this.listener = listener;
        }

        /**
         * Arguments are captured as final locals for the Runnable. The listener sees the
         * DecoderCounters object as it is when the Runnable runs, not as it was at post time.
         */
        public void enabled(final DecoderCounters decoderCounters) {
            if (this.listener != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventDispatcher.this.listener.onVideoEnabled(decoderCounters);
                    }
                });
            }
        }

        /**
         * Both timing values reach onVideoDecoderInitialized unchanged and in the same order.
         */
        public void decoderInitialized(final String decoderName, final long initializedTimestampMs, final long initializationDurationMs) {
            if (this.listener != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventDispatcher.this.listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
                    }
                });
            }
        }

        public void inputFormatChanged(final Format format) {
            if (this.listener != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventDispatcher.this.listener.onVideoInputFormatChanged(format);
                    }
                });
            }
        }

        /**
         * The count and the elapsed time are forwarded as given, with no accumulation here.
         */
        public void droppedFrames(final int droppedFrameCount, final long elapsedMs) {
            if (this.listener != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventDispatcher.this.listener.onDroppedFrames(droppedFrameCount, elapsedMs);
                    }
                });
            }
        }

        /**
         * The four values are forwarded in the same order they arrive.
         */
        public void videoSizeChanged(final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
            if (this.listener != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventDispatcher.this.listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                    }
                });
            }
        }

        /**
         * The same Surface reference reaches the listener on the handler's thread.
         */
        public void renderedFirstFrame(final Surface surface) {
            if (this.listener != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventDispatcher.this.listener.onRenderedFirstFrame(surface);
                    }
                });
            }
        }

        public void disabled(final DecoderCounters decoderCounters) {
            if (this.listener != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // ensureUpdated runs on the handler's thread immediately before
                        // onVideoDisabled, so the listener receives the counters after that call.
                        decoderCounters.ensureUpdated();
                        EventDispatcher.this.listener.onVideoDisabled(decoderCounters);
                    }
                });
            }
        }
    }
}
