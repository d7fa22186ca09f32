/*
 * Stand-in for the card reader and its native driver libBelnofen, a device that is not rebuilt.
 * A Robolectric shadow of CardReader that serves only the native methods that the library's own
 * Java code calls. The caller's side puts a card in the reader with insertCard and a code at the
 * scanner with scan. The reader has no PSAM module, and the driver's WLT codec is not rebuilt:
 * wltTobmp takes the given bytes as the decoded pixel data.
 */
package com.belnofen.devices;

import com.belnofen.bean.SciCardInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(CardReader.class)
public class ShadowCardReader {
    public static final long NO_PSAM = -3;
    public static final long NO_CARD = -4;
    public static final long NO_CODE = -5;

    private static final int PHOTO_SIZE = 102 * 126 * 3;

    private static String cardBasics;
    private static String scannedCode;

    /** Puts a card in the reader; its basics are '|'-separated fields. */
    public static void insertCard(String basics) {
        cardBasics = basics;
    }

    /** Puts a code at the scanner, read once. */
    public static void scan(String code) {
        scannedCode = code;
    }

    @Resetter
    public static void reset() {
        cardBasics = null;
        scannedCode = null;
    }

    @Implementation
    protected long Belnofen_ReadSSCardPre(int slotPSAM, int nType, SciCardInfo sciCardInfo, byte[] errInfo) {
        return NO_PSAM;
    }

    @Implementation
    protected long Belnofen_iReadCardBas(int type, byte[] cardBas) {
        if (cardBasics == null) {
            return NO_CARD;
        }
        byte[] bytes = cardBasics.getBytes(Charset.forName("GBK"));
        System.arraycopy(bytes, 0, cardBas, 0, Math.min(bytes.length, cardBas.length));
        return 0;
    }

    @Implementation
    protected long Belnofen_iReadScanCode(int timeout, int[] dataSize, byte[] data) {
        if (scannedCode == null) {
            return NO_CODE;
        }
        byte[] bytes = scannedCode.getBytes(StandardCharsets.UTF_8);
        int count = Math.min(bytes.length, data.length);
        System.arraycopy(bytes, 0, data, 0, count);
        dataSize[0] = count;
        scannedCode = null;
        return 0;
    }

    @Implementation
    protected byte[] wltTobmp(byte[] wlt) {
        return wlt == null ? null : Arrays.copyOf(wlt, PHOTO_SIZE);
    }
}
