/*
 * Checks that VideoRendererEventListener.EventDispatcher hands each event to its listener through
 * the given Handler. A dynamic proxy serves as the listener: it asserts it runs on the main
 * looper, then records every call as the method name followed by its argument list. Nothing is
 * recorded until that looper is idled under Robolectric, showing the calls are posted rather than
 * made directly. A second test covers null handler and listener combinations.
 */
package com.google.android.exoplayer2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.pelvavex.photosuit.decoder.DecoderCounters;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoEventDispatcherTest {

    @Test
    public void eventsReachListenerOnHandlerLooper() {
        final List<String> calls = new ArrayList<>();
        // The proxy answers every listener method the same way, so each call appears as name plus
        // Arrays.asList(args); 10L prints as 10 and 1.5f as 1.5.
        VideoRendererEventListener listener = (VideoRendererEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VideoRendererEventListener.class}, (proxy, method, args) -> {
                    assertEquals(Looper.getMainLooper(), Looper.myLooper());
                    calls.add(method.getName() + Arrays.asList(args));
                    return null;
                });
        VideoRendererEventListener.EventDispatcher dispatcher =
                new VideoRendererEventListener.EventDispatcher(new Handler(Looper.getMainLooper()), listener);
        DecoderCounters counters = new DecoderCounters();
        Format format = new Format();
        // A Surface over a real SurfaceTexture gives renderedFirstFrame an argument whose toString
        // can be matched below.
        Surface surface = new Surface(new android.graphics.SurfaceTexture(0));
        dispatcher.enabled(counters);
        dispatcher.decoderInitialized("avc", 10L, 20L);
        dispatcher.inputFormatChanged(format);
        dispatcher.droppedFrames(3, 40L);
        dispatcher.videoSizeChanged(640, 480, 90, 1.5f);
        dispatcher.renderedFirstFrame(surface);
        dispatcher.disabled(counters);
        // Every dispatcher call so far has only posted to the main looper, which the test thread
        // has not yet run.
        assertTrue(calls.isEmpty());
        // Running the queued messages delivers them in posting order, which the expected list
        // checks entry by entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onVideoEnabled[" + counters + "]", "onVideoDecoderInitialized[avc, 10, 20]",
                "onVideoInputFormatChanged[" + format + "]", "onDroppedFrames[3, 40]", "onVideoSizeChanged[640, 480, 90, 1.5]",
                "onRenderedFirstFrame[" + surface + "]", "onVideoDisabled[" + counters + "]"), calls);
    }

    @Test
    public void listenerWithoutHandlerIsRefused() {
        // With no listener a null handler is accepted, and an event call neither throws nor needs
        // the handler.
        new VideoRendererEventListener.EventDispatcher(null, null).droppedFrames(1, 2L);
        try {
            // A listener without a handler is refused at construction with NullPointerException.
            new VideoRendererEventListener.EventDispatcher(null, (VideoRendererEventListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {VideoRendererEventListener.class}, (p, m, a) -> null));
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
