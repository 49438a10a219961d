/*
 * Turns text into a QR BitMatrix. encode checks its arguments and takes the error correction level
 * and margin from hints, defaulting to L and 4 modules. It builds the code with ZXing's Encoder
 * and scales it with renderMatrix. A ZXing WriterException is rethrown as this package's
 * WriterException.
 */
package com.galtenor.kxqp.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrEncoder {

    private static BitMatrix renderMatrix(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // Integer scale that fits both axes. A 21-module code with margin 4 needs 29 modules, so a
        // 200x200 request gives a multiple of 6, a 126-pixel code and padding of (200 − 126) / 2 =
        // 37 on each side. Requests smaller than 29 grow to 29, with a multiple of 1 and padding
        // of 4.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);

        // The quiet zone is never drawn; it is the light padding left around the centered code,
        // which is always at least margin × multiple wide.
        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        int topPadding = (outputHeight - inputHeight * multiple) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                // Each dark module becomes a filled square of multiple × multiple pixels.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                    Map<EncodeHintType,?> hints) throws WriterException {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        // Zero is accepted; renderMatrix then uses the smallest size that holds the code and
        // margin.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        ErrorCorrectionLevel ecLevel = ErrorCorrectionLevel.L;
        int margin = 4;

        if (hints != null) {
            // Hint values are cast directly, so a hint of another type throws ClassCastException.
            // The same hints map is also passed to Encoder.
            ErrorCorrectionLevel requestedECLevel = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            if (requestedECLevel != null) {
                ecLevel = requestedECLevel;
            }

            Integer hintedMargin = (Integer) hints.get(EncodeHintType.MARGIN);
            if (hintedMargin != null) {
                margin = hintedMargin;
            }
        }

        QRCode code;
        try {
            code = Encoder.encode(contents, ecLevel, hints);
        } catch (com.google.zxing.WriterException e) {
            throw new WriterException(e);
        }
        return renderMatrix(code, width, height, margin);
    }
}
