/*
 * Runs CardReader under Robolectric against a fake UsbManager holding made-up devices, with
 * ShadowCardReader as the driver. Tests put a card or a scanned code there through its static
 * calls before reading. They check how the reader is found and its permission receiver removed,
 * how a social security card read falls back to the card basics, and how error codes, scanned
 * data, photo bytes and HID transfers come back.
 */
package com.belnofen.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.belnofen.bean.SciCardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    private Application app;
    private UsbManager usbManager;
    private UsbDevice reader;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // These vendor and product ids are the ones the tests expect CardReader to pick out from
        // the attached devices.
        reader = device(0x06CE, 0xE03F, "/dev/bus/usb/001/002");
    }

    /**
     * The builder needs a serial reader, so a proxy that does nothing stands in for it; no
     * configurations are given, because the tests never open interfaces.
     */
    static UsbDevice device(int vid, int pid, String name) {
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[0], null, false, false, false, false, false)
                .build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
    }

    @Test
    public void attachFindsTheReaderAndUnregisterRemovesTheReceiver() {
        // An unrelated device is attached first, so the reader must be matched by its ids and not
        // by its place in the list; false means no permission is granted.
        shadowOf(usbManager).addOrUpdateUsbDevice(device(0x1234, 0x5678, "/dev/bus/usb/001/001"), false);
        shadowOf(usbManager).addOrUpdateUsbDevice(reader, false);
        Intent permission = new Intent("com.belnofen.devices.CardReaderUSB.USB_PERMISSION");

        CardReader cardReader = new CardReader(app);

        assertSame(reader, cardReader.usbDevice);
        assertSame(app, CardReader.getAppContext());
        assertTrue(shadowOf(app).hasReceiverForIntent(permission));
        cardReader.unregisterUSBReceiver();
        assertFalse(shadowOf(app).hasReceiverForIntent(permission));

        // A second reader is built on a context whose unregisterReceiver throws. Unregistering
        // through the first reader must not throw, and one permission receiver is expected to stay
        // on the application.
        CardReader first = new CardReader(app);
        new CardReader(new ContextWrapper(app) {
            @Override
            public void unregisterReceiver(BroadcastReceiver receiver) {
                throw new IllegalArgumentException("Receiver not registered: " + receiver);
            }
        });
        first.unregisterUSBReceiver();
        assertEquals(1, shadowOf(app).getReceiversForIntent(permission).size());
    }

    @Test
    public void errorMessage() {
        // Code -12 has a message; a code without one comes back as its decimal text, so -5 gives
        // "-5".
        assertEquals("未建立连接", CardReader.getErrorMessage(-12));
        assertEquals("-5", CardReader.getErrorMessage(-5));
    }

    @Test
    public void socialSecurityCardFallsBackToTheCardBasics() {
        CardReader cardReader = new CardReader(app);
        SciCardInfo info = new SciCardInfo();
        info.address = "old";
        // ShadowCardReader answers the PSAM read with NO_PSAM, so the read is expected to take
        // these '|'-separated basics, sent as GBK bytes. Fields 0, 1, 2, 4, 6, 7 and 8 give the
        // city code, id number, card number, name, version, issue date and expiry date. The birth
        // date 19900307 comes from id characters 6 to 13, and the 17th character '4' is even, so
        // the sex is "女". The nation is empty and the address keeps its old value.
        ShadowCardReader.insertCard("110100|110101199003072345|A12345678|id|张三|x|3.00|20200115|20300115|");

        assertEquals(0, cardReader.Belnofen_ReadSSCard(1, 0, info, new byte[256]));
        assertEquals("110100", info.cityCode);
        assertEquals("110101199003072345", info.idNO);
        assertEquals("A12345678", info.cardNO);
        assertEquals("张三", info.name);
        assertEquals("3.00", info.fullVersion);
        assertEquals("20200115", info.issueDate);
        assertEquals("20300115", info.expireDate);
        assertEquals("女", info.sex);
        assertEquals("19900307", info.birthDate);
        assertEquals("", info.nation);
        assertEquals("old", info.address);

        // With no card inserted, the driver's NO_CARD code (-4) is expected back unchanged.
        ShadowCardReader.reset();
        assertEquals(ShadowCardReader.NO_CARD, cardReader.Belnofen_ReadSSCard(1, 0, new SciCardInfo(), new byte[256]));
    }

    @Test
    public void idNumberGivesBirthdayAgeAndSex() {
        // The birthday falls thirty years ago plus one day, so it has not yet come this year and
        // the age must be 29; in "0013" the 17th character '1' is odd, giving "男".
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        String birthday = String.format(Locale.ROOT, "%1$tY%1$tm%1$td", birth);

        Map<String, String> map = Utils.getBirthdayAgeSex("110101" + birthday + "0013");

        assertEquals(birthday, map.get("birthday"));
        assertEquals("29", map.get("age"));
        assertEquals("男", map.get("sex"));
    }

    @Test
    public void scannedCodeComesBackWithItsCount() {
        CardReader cardReader = new CardReader(app);
        // A scanned code is read only once, and its byte count is written to size[0].
        ShadowCardReader.scan("6901234567892");
        int[] size = new int[1];
        byte[] data = new byte[64];

        assertEquals(0, cardReader.Belnofen_ReadScannerInfo(1000, size, data));
        assertEquals("6901234567892", new String(data, 0, size[0], StandardCharsets.UTF_8));
        // Both scanner-mode calls are expected to fail with -1.
        assertEquals(-1, cardReader.Belnofen_GetScannerMode(new byte[1]));
        assertEquals(-1, cardReader.Belnofen_SetScannerMode((byte) 1));
    }

    @Test
    public void photoRowsComeInReverseOrder() {
        CardReader cardReader = new CardReader(app);
        // ShadowCardReader returns these bytes as the pixels of a 102 by 126 photo, three bytes
        // per pixel. The first triple 0x80, 0x10, 0x20 is expected at (0, 125) as opaque
        // 0xFF801020, so the first row in the data is the bottom row of the bitmap.
        byte[] wlt = new byte[102 * 126 * 3];
        wlt[0] = (byte) 0x80;
        wlt[1] = 0x10;
        wlt[2] = 0x20;

        Bitmap bitmap = cardReader.getBMPByWlt(wlt);

        assertEquals(102, bitmap.getWidth());
        assertEquals(126, bitmap.getHeight());
        assertEquals(0xFF801020, bitmap.getPixel(0, 125));
        assertEquals(0xFF000000, bitmap.getPixel(0, 0));
        // A null photo gives a null bitmap.
        assertNull(cardReader.getBMPByWlt(null));
    }

    @Test
    public void hidReportReturnsTheTransferCount() {
        // The device is added with permission granted, so openDevice gives a connection.
        shadowOf(usbManager).addOrUpdateUsbDevice(reader, true);
        CardReader cardReader = new CardReader(app);
        byte[] cmd = {1, 2, 3, 4};

        // The length argument 3 is returned, not the command's four bytes.
        assertEquals(3, cardReader.sendToUSB(3, cmd, usbManager.openDevice(reader)));
    }
}
