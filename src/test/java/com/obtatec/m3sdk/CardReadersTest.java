/*
 * Exercises the msr, icc, nfc and card channels against the terminal that ConnectedTest connects
 * before each test and closes after it. Card actions are scripted on host.terminal.cards (swipe,
 * insert, tap, remove, or cutting the next read short) and the plugin's answers are then checked.
 * open, close, reset and cancel are expected to answer 0. Card search results arrive as events on
 * searchCardStartStream, so the tests listen on that stream before starting a search.
 */
package com.obtatec.m3sdk;

import static com.obtatec.m3sdk.FlutterHost.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.util.Map;

public class CardReadersTest extends ConnectedTest {
    @Test
    public void msrReadReturnsTheSwipedTracksAndNullWhenCutShortInsideATrack() {
        assertEquals(0, host.call("msr", "open", null));
        // Three track strings are given, and the empty third one is expected back as "" rather
        // than null.
        host.terminal.cards.swipe("B4000123456789^CARD/TEST^2512", "4000123456789=2512", "");
        assertEquals(true, host.call("msr", "check", null));
        Map<?, ?> tracks = (Map<?, ?>) host.call("msr", "read", null);
        assertEquals("B4000123456789^CARD/TEST^2512", tracks.get("track1"));
        assertEquals("4000123456789=2512", tracks.get("track2"));
        assertEquals("", tracks.get("track3"));

        host.terminal.cards.swipe("B4000123456789^CARD/TEST^2512", "4000123456789=2512", "");
        // The terminal's next read answer is cut partway through a track, and the plugin is
        // expected to answer null rather than partial tracks.
        host.terminal.cards.cutNextRead = true;
        assertNull(host.call("msr", "read", null));

        // A fresh swipe is pending when reset is called, and check turning false afterwards shows
        // that reset discarded it.
        host.terminal.cards.swipe("", "4000123456789=2512", "");
        assertEquals(0, host.call("msr", "reset", null));
        assertEquals(false, host.call("msr", "check", null));
        assertEquals(0, host.call("msr", "close", null));
    }

    @Test
    public void iccResetReturnsTheAtrAndApduTheTerminalsAnswer() {
        byte[] atr = {0x3B, 0x65, 0x00, 0x00, 0x20, 0x63, (byte) 0xCB, (byte) 0xA0};
        assertEquals(0, host.call("icc", "open", null));
        // Before anything is inserted, check must be false.
        assertEquals(false, host.call("icc", "check", null));
        host.terminal.cards.insert(atr);
        assertEquals(true, host.call("icc", "check", null));
        // reset returns exactly the bytes inserted as the ATR.
        assertArrayEquals(atr, (byte[]) host.call("icc", "reset", null));
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};
        // The terminal is expected to answer the command followed by the two bytes 0x90 0x00.
        assertArrayEquals(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00, (byte) 0x90, 0x00},
                (byte[]) host.call("icc", "apdu", args("send", select)));
        assertEquals(0, host.call("icc", "close", null));
    }

    @Test
    public void nfcCheckGivesTypeAndUidAsHexAndRemoveTurnsTrueOnceTheCardIsTaken() {
        assertEquals(0, host.call("nfc", "open", null));
        // Arguments are a card type, UID bytes, and no extra data.
        host.terminal.cards.tap(2, new byte[]{(byte) 0xAA, (byte) 0xBB, 0x0C, 0x0D}, null);
        Map<?, ?> card = (Map<?, ?>) host.call("nfc", "check", null);
        assertEquals(2, ((Number) card.get("type")).intValue());
        // UID bytes become uppercase hex with two digits each, so 0x0C gives "0C" and the four
        // bytes give eight characters.
        assertEquals("AABB0C0D", card.get("uid"));
        // Passing null as the third tap argument leaves "other" null in the answer.
        assertNull(card.get("other"));
        assertArrayEquals(new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, (byte) 0x90, 0x00},
                (byte[]) host.call("nfc", "apdu", args("send", new byte[]{0x00, (byte) 0xB0, 0x00, 0x00})));

        // remove answers false while the card is still present and turns true only after
        // cards.remove().
        assertEquals(false, host.call("nfc", "remove", null));
        host.terminal.cards.remove();
        assertEquals(true, host.call("nfc", "remove", null));
        assertEquals(0, host.call("nfc", "close", null));
    }

    @Test
    public void searchCardStartReportsASwipedCardAndTimesOutWithoutOne() {
        FlutterHost.Events events = host.listen("searchCardStartStream");
        assertEquals(0, host.call("card", "searchCardInit", args("isMSR", true, "isICC", true, "isPICC", true)));
        // The swipe is scripted before the search starts, so the search finds it on its first
        // look.
        host.terminal.cards.swipe("", "4000123456789=2512", "996");
        host.call("card", "searchCardStart", args("isMSR", true, "isICC", true, "isPICC", true, "timeout", 5000));
        @SuppressWarnings("unchecked")
        Map<String, Object> card = (Map<String, Object>) events.await("getReadState", 5000).get("mposCardData");
        // A swiped card gives 0 for both the return type and the card type, with all three tracks
        // copied into mposCardData.
        assertEquals(0, card.get("eReturnType"));
        assertEquals(0, card.get("eCardType"));
        assertEquals("", card.get("track1"));
        assertEquals("4000123456789=2512", card.get("track2"));
        assertEquals("996", card.get("track3"));

        // No further card is scripted, so this 500 ms search is expected to time out and report
        // onNotification with eReturnType 1.
        host.call("card", "searchCardStart", args("isMSR", true, "isICC", true, "isPICC", true, "timeout", 500));
        assertEquals(1, events.await("onNotification", 5000).get("eReturnType"));
        assertEquals(0, host.call("card", "cancelSearchCard", null));
    }

    @Test
    public void aCardEventPostedBeforeTheStreamIsCancelledIsDropped() {
        FlutterHost.Events events = host.listen("searchCardStartStream");
        host.call("card", "searchCardInit", args("isMSR", true, "isICC", true, "isPICC", true));
        host.terminal.cards.swipe("", "4000123456789=2512", "996");
        host.call("card", "searchCardStart", args("isMSR", true, "isICC", true, "isPICC", true, "timeout", 5000));
        // The stream is cancelled before the looper runs, so the card event posted by the search
        // must be dropped.
        host.messenger.cancel("searchCardStartStream", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.events.isEmpty());
    }
}
