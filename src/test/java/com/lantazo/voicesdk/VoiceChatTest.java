/*
 * Tests the VoiceChat lifecycle. getInstance fails until initVoiceChat stores a nonzero user id. A
 * later init keeps the same instance and only updates the user. CleanUp releases the open engine
 * and drops the instance, so the next getInstance builds a new one from the stored id. Engine
 * state is read from the IllegalStateException messages, and engine() pulls the engine number out
 * of them.
 */
package com.lantazo.voicesdk;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric runner: libvoicesdk may be loaded by one class loader only.
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {

    @Test
    public void instanceFollowsInitAndCleanUp() throws Exception {
        // CleanUp and zeroing the static initUserId through reflection remove any instance or id
        // left by another test.
        VoiceChat.CleanUp();
        Field userId = VoiceChat.class.getDeclaredField("initUserId");
        userId.setAccessible(true);
        userId.setLong(null, 0);
        IVoiceChatEventHandler handler = new IVoiceChatEventHandler() { };

        try {
            VoiceChat.getInstance();
            fail("getInstance before initVoiceChat");
        } catch (VoiceChatUninitializedException expected) {
        }
        // An id of 0 is refused with -1 and nothing is stored.
        assertEquals(-1, VoiceChat.initVoiceChat(0, handler));
        try {
            VoiceChat.getInstance();
            fail("initVoiceChat(0) stored an id");
        } catch (VoiceChatUninitializedException expected) {
        }

        // The stand-in refuses a second engine while one is open and reports its state
        // ("engine N, user U") in the IllegalStateException it throws.
        assertEquals(0, VoiceChat.initVoiceChat(7, handler));
        VoiceChat first = VoiceChat.getInstance();
        assertSame(first, VoiceChat.getInstance());
        // A second init with user 8 and a null handler returns 0 and keeps the same instance; the
        // message check below shows the user is now 8.
        assertEquals(0, VoiceChat.initVoiceChat(8, null));
        assertSame(first, VoiceChat.getInstance());
        // The private ctor opens an engine; calling it again on an instance that already has one
        // must fail.
        Method ctor = VoiceChat.class.getDeclaredMethod("ctor", long.class);
        ctor.setAccessible(true);
        String open = null;
        try {
            ctor.invoke(first, 1L);
        } catch (InvocationTargetException e) {
            // Reflection wraps the thrown exception, so its message comes from the cause.
            open = e.getCause().getMessage();
        }
        assertTrue(open, open.endsWith(", user 8)"));

        VoiceChat.CleanUp();
        // After CleanUp, getInstance works without a new init because initUserId still holds 8,
        // and it opens a new instance.
        VoiceChat second = VoiceChat.getInstance();
        assertNotSame(first, second);
        String released = null;
        try {
            // The first instance's engine was released by CleanUp, so reinitializing it throws.
            first.ReinitializeVoiceChat(9);
        } catch (IllegalStateException e) {
            released = e.getMessage();
        }
        // The new instance opened the next engine, so the number is one above the one in the
        // earlier message, and user 8 carries over.
        assertEquals("voicesdk: this instance has no open engine (engine " + (engine(open) + 1) + ", user 8)", released);
        VoiceChat.CleanUp();
    }

    /**
     * Takes the digits between "engine " and the next comma, for example 4 from "(engine 4, user
     * 8)".
     */
    private static int engine(String message) {
        return Integer.parseInt(message.replaceAll(".*engine (\\d+),.*", "$1"));
    }
}
