package com.seltaren.eezyandroidlib.service.processing;

import android.content.Context;

import java.util.List;

/**
 * Decodes a scanned barcode into its GS1 elements: an EAN13 code (13 digits with a valid check
 * digit) by its prefix, any other code as a GS1-128 (EAN128) code.
 */
public final class ProcessingBarCode {

    private ProcessingBarCode() {
    }

    /**
     * @return the elements of the code; null for an EAN13 code whose prefix is unknown
     * @throws Exception PlatformException 80 when a GS1-128 code can't be parsed
     */
    public static List<Gs1Element> decodeBarCode(Context context, String barcode) throws Exception {
        List<Gs1Element> elements;
        Gs1Element.BarCOdeType type;
        if (barcode != null && barcode.matches("\\d{13}")
                && Ean13Processing.checkSum(barcode.substring(0, 12)) == barcode.charAt(12) - '0') {
            elements = Ean13Processing.decodeEan13BarCode(barcode, context);
            type = Gs1Element.BarCOdeType.EAN13;
        } else {
            elements = Ean128Processing.decodeEan128BarCode(barcode, context);
            type = Gs1Element.BarCOdeType.EAN128;
        }
        if (elements != null) {
            for (Gs1Element element : elements) {
                element.setBarCodeType(type);
            }
        }
        return elements;
    }
}
