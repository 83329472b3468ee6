/*
 * Pins the behaviour of Tools' string, number, byte and date helpers, which the '#' messages and
 * the log lines depend on, giving each case its exact expected result.
 */
package com.pelranor.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The parsing helpers that the game's messages and the app's logs rest on. */
public class ToolsTest {
    @Test
    public void splitStr_dropsALeadingSeparatorAndTakesRegexCharactersLiterally() {
        // A leading separator yields no empty first field, so these four fields are the shape
        // doMsgFromJS takes for the rotate form.
        assertArrayEquals(new String[]{"openWebView", "u", "t", "0"}, Tools.splitStr("#openWebView#u#t#0", "#"));
        // '|' and '.' are regex metacharacters, yet here they split as plain text.
        assertArrayEquals(new String[]{"a", "b"}, Tools.splitStr("a|b", "|"));
        assertArrayEquals(new String[]{"1", "2"}, Tools.splitStr("1.2", "."));
        // A null separator leaves the whole string as one field.
        assertArrayEquals(new String[]{"a#b"}, Tools.splitStr("a#b", null));
        assertArrayEquals(new String[][]{{"a", "b"}, {"c", "d"}}, Tools.splitStrToStrArr2("a,b;c,d", ";", ","));
    }

    @Test
    public void str2int_readsHexDecimalsAndFallsBackToZero() {
        assertEquals(255, Tools.str2int("0xff"));
        // Eight hex digits wrap into a signed 32-bit int, so 0xFFFFFFFF gives -1.
        assertEquals(-1, Tools.str2int("0xFFFFFFFF"));
        // Decimal text is cut toward zero, so 3.9 gives 3. Unreadable or null text gives 0.
        assertEquals(3, Tools.str2int("3.9"));
        assertEquals(0, Tools.str2int("abc"));
        assertEquals(0, Tools.str2int(null));
    }

    @Test
    public void hexAndBytes_roundTripAndRejectOddInput() {
        assertEquals("00FF7F", Tools.bytes2Hex(new byte[]{0, -1, 127}));
        assertArrayEquals(new byte[]{0, -1, 127}, Tools.hex2Bytes("00FF7F"));
        // Odd-length hex has no whole last byte, so it gives null.
        assertNull(Tools.hex2Bytes("ABC"));
        // "ab" fixed to 4 bytes is padded with two zero bytes.
        assertArrayEquals(new byte[]{'a', 'b', 0, 0}, Tools.getFixLenStr("ab", 4));
    }

    @Test
    public void getSubString_cutsBetweenMarkersOrGivesNull() {
        assertEquals("v", Tools.getSubString("k=v;", "=", ";"));
        // A null start marker cuts from the beginning and a null end marker cuts to the end. A
        // start marker that is not found gives null.
        assertEquals("k", Tools.getSubString("k=v;", null, "="));
        assertEquals("v;", Tools.getSubString("k=v;", "=", null));
        assertNull(Tools.getSubString("k=v;", "#", ";"));
    }

    @Test
    public void dates_parseTheirOwnFormatAndGiveNullOrZeroForBadText() {
        // The format is yyyy-MM-dd HH:mm:ss, and parsing and formatting agree on it.
        assertEquals("2026-01-02 03:04:05", Tools.date2str(Tools.str2date("2026-01-02 03:04:05")));
        assertNull(Tools.str2date("not a date"));
        // Unparsable text gives a difference of 0 instead of an exception.
        assertEquals(0f, Tools.timeDiff("not a date", java.util.Calendar.MINUTE), 0f);
    }
}
