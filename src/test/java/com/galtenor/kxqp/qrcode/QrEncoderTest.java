package com.galtenor.kxqp.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class QrEncoderTest {

    @Test
    public void encodesIntoTheRequestedSizeWithQuietZone() throws Exception {
        BitMatrix m = new QrEncoder().encode("hello", BarcodeFormat.QR_CODE, 100, 100, null);
        assertEquals(100, m.getWidth());
        assertEquals(100, m.getHeight());
        // version 1 is 21 modules + 2 * 4 quiet zone = 29; 100 / 29 = 3 pixels a module, 7 px padding
        int pad = (100 - 21 * 3) / 2;
        assertFalse(m.get(pad - 1, pad - 1));
        assertTrue(m.get(pad, pad));                   // finder pattern's dark corner
        assertFalse(m.get(pad + 3, pad + 3));          // its light ring
    }

    @Test
    public void marginHintChangesTheScale() throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix m = new QrEncoder().encode("hello", BarcodeFormat.QR_CODE, 42, 42, hints);
        assertTrue(m.get(0, 0));
        assertTrue(m.get(1, 1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesOtherFormats() throws Exception {
        new QrEncoder().encode("hello", BarcodeFormat.EAN_13, 10, 10, null);
    }

    @Test(expected = WriterException.class)
    public void tooLongContentsFailAsWriterException() throws Exception {
        new QrEncoder().encode(new String(new char[8000]).replace('\0', '9'), BarcodeFormat.QR_CODE, 10, 10, null);
    }
}
