/*
 * Guesses whether a byte array is UTF-8, Shift_JIS or ISO-8859-1 and returns a Java charset name.
 * A charset given in the hints wins outright. Otherwise one pass runs three validators side by
 * side, each dropping its candidate on the first impossible byte, while counting evidence such as
 * multibyte UTF-8 characters, katakana runs and high Latin-1 symbols. The rules after the loop
 * then choose in a fixed order, ending with the platform default.
 */
package app.decode;

import java.nio.charset.Charset;
import java.util.Map;

import barcode.HintKey;

/**
 * Detect charset
 */
public final class CharsetDetector {
    private static final String defaultCharset = Charset.defaultCharset().name();
    /**
     * Computed once from the platform default; when it is a Japanese encoding, any input still
     * valid as Shift_JIS is reported as SJIS.
     */
    private static final boolean isJapaneseDefault = "SJIS".equalsIgnoreCase(defaultCharset) || "EUC_JP".equalsIgnoreCase(defaultCharset);

    /**
     * guessCharset
     *
     * @return charset
     */
    public static String guessCharset(byte[] bytes, Map<HintKey, ?> hints) {
        // The hint value is returned through toString, whatever its object type.
        if (hints != null && hints.containsKey(HintKey.CHARACTER_SET)) {
            return hints.get(HintKey.CHARACTER_SET).toString();
        }

        // bytes must not be null, since its length is read unguarded.
        int length = bytes.length;
        boolean canBeISO88591 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;
        int utf8BytesLeft = 0;
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisBytesLeft = 0;
        int sjisKatakanaChars = 0;
        int sjisCurKatakanaWordLength = 0;
        int sjisCurDoubleBytesWordLength = 0;
        int sjisMaxKatakanaWordLength = 0;
        int sjisMaxDoubleBytesWordLength = 0;
        int isoHighOther = 0;

        // Does it start with BOM?
        boolean utf8bom = bytes.length > 3 &&
                bytes[0] == (byte) 0xEF &&
                bytes[1] == (byte) 0xBB &&
                bytes[2] == (byte) 0xBF;

        // Stops early once all three candidates are ruled out.
        for (int i = 0; i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8); i++) {

            int value = bytes[i] & 0xFF;

            // UTF-8 stuff
            if (canBeUTF8) {
                // The lead byte's high bits set how many continuation bytes follow: 0xE3
                // (1110xxxx) sets utf8BytesLeft to 2 and counts a three-byte char, while 11111xxx
                // or a 10xxxxxx lead rules UTF-8 out. Continuation bytes are checked only for
                // their top bit.
                if (utf8BytesLeft > 0) {
                    if ((value & 0x80) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft--;
                    }
                } else if ((value & 0x80) != 0) {
                    if ((value & 0x40) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft++;
                        if ((value & 0x20) == 0) {
                            utf2BytesChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((value & 0x10) == 0) {
                                utf3BytesChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((value & 0x08) == 0) {
                                    utf4BytesChars++;
                                } else {
                                    canBeUTF8 = false;
                                }
                            }
                        }
                    }
                }
            }

            // ISO-8859-1 stuff
            if (canBeISO88591) {
                // Bytes 0x80 to 0x9F are C1 controls and rule Latin-1 out; 0xA0 to 0xBF, 0xD7 and
                // 0xF7 are symbols rather than letters and are counted in isoHighOther.
                if (value > 0x7F && value < 0xA0) {
                    canBeISO88591 = false;
                } else if (value > 0x9F) {
                    if (value < 0xC0 || value == 0xD7 || value == 0xF7) {
                        isoHighOther++;
                    }
                }
            }

            // Shift_JIS stuff
            if (canBeShiftJIS) {
                if (sjisBytesLeft > 0) {
                    // A second byte must lie in 0x40 to 0xFC and must not be 0x7F.
                    if (value < 0x40 || value == 0x7F || value > 0xFC) {
                        canBeShiftJIS = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    canBeShiftJIS = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    sjisKatakanaChars++;
                    sjisCurDoubleBytesWordLength = 0;
                    sjisCurKatakanaWordLength++;
                    if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength) {
                        sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
                    }
                } else if (value > 0x7F) {
                    sjisBytesLeft++;
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength++;
                    if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength) {
                        sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
                    }
                } else {
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength = 0;
                }
            }
        }

        // A multibyte sequence cut off at the end of the input disqualifies that encoding.
        if (canBeUTF8 && utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }
        if (canBeShiftJIS && sjisBytesLeft > 0) {
            canBeShiftJIS = false;
        }

        // Easy -- if assuming UTF-8 contains valid multibyte data, then go with that
        if (canBeUTF8 && (utf8bom || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return "UTF8";
        }

        if (canBeShiftJIS && (isJapaneseDefault ||
                sjisMaxKatakanaWordLength >= 3 ||
                sjisMaxDoubleBytesWordLength >= 3)) {
            return "SJIS";
        }

        // Distinguishing Shift_JIS and ISO-8859-1 can be a little tough for short words. The crude heuristic is:
        // - If we saw
        //   - only two consecutive katakana chars in the whole text, or
        //   - at least 10% of bytes that could be "major" katakana
        // , then we classify it as Shift_JIS
        // - Otherwise, we classify it as ISO-8859-1
        if (canBeISO88591 && canBeShiftJIS) {
            // For example, 20 bytes with 2 high symbol bytes give 2 * 10 >= 20, so SJIS; plain
            // ASCII such as "abc" gives 0 >= 3, false, so ISO8859_1.
            return sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2 || isoHighOther * 10 >= length
                    ? "SJIS" : "ISO8859_1";
        }

        // Past this point at most one of ISO-8859-1 and Shift_JIS can still be possible.
        if (canBeISO88591) {
            return "ISO8859_1";
        }
        if (canBeShiftJIS) {
            return "SJIS";
        }
        if (canBeUTF8) {
            return "UTF8";
        }

        // Otherwise, we take a wild guess with platform encoding
        return defaultCharset;
    }
}
