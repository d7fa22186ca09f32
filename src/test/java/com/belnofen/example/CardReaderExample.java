/*
 * Reads a social security card once, as an application would: the reader is attached with
 * permission, a CardReader is built on the context, Belnofen_ReadSSCard fills a SciCardInfo, and
 * the receiver is unregistered at the end. The card's '|'-separated basics come from the card
 * system property. The run prints the record on code 0, and otherwise the code's message.
 */
package com.belnofen.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.belnofen.bean.SciCardInfo;
import com.belnofen.devices.CardReader;
import com.belnofen.devices.ShadowCardReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library's start, with Robolectric as the Android host and the reader served by the stand-in
 * ShadowCardReader: mvn -q test -Dtest=CardReaderExample -Dcard="..."
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderExample {

    @Test
    public void readSocialSecurityCard() {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x06CE, 0xE03F, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
                .build(ReflectionHelpers.createNullProxy(IUsbSerialReader.class));
        shadowOf(usbManager).addOrUpdateUsbDevice(reader, true);
        // Without the property no card is put in the reader, so the read returns
        // ShadowCardReader's NO_CARD and the error branch is printed.
        String card = System.getProperty("card");
        if (card != null && !card.isEmpty()) {
            ShadowCardReader.insertCard(card);
        }

        CardReader cardReader = new CardReader(context);
        SciCardInfo info = new SciCardInfo();
        long code = cardReader.Belnofen_ReadSSCard(1, 0, info, new byte[256]);
        if (code == 0) {
            System.out.print(info);
        } else {
            System.out.println(CardReader.getErrorMessage(code));
        }
        // Removes the USB permission receiver that the CardReader constructor registered on the
        // context.
        cardReader.unregisterUSBReceiver();
    }
}
