/*
 * Checks ProcessingBarCode.decodeBarCode on GS1-128 strings with the "]C1" prefix, on 13-digit
 * codes, and on codes it must refuse with a PlatformException of code 80. The element tests read
 * names, raw values, identifiers and formatted values from the returned list, in the order the
 * elements appear in the code.
 */
package com.seltaren.eezyandroidlib.service.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.seltaren.eezyandroidlib.exception.PlatformException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessingBarCodeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gs1128CodeGivesItsElements() throws Exception {
        // GTIN with its check digit, use-by date, lot ended by GS, net weight 1.250 kg
        List<Gs1Element> elements = ProcessingBarCode.decodeBarCode(context,
                "]C1" + "0109501101020917" + "17250131" + "10LOT42" + Gs1Element.GROUP_SEP + "3103001250");

        // 01 takes the next 14 digits as the GTIN, and 17 reads 250131 as 31/01/2025. 10 takes the
        // variable lot up to the GS separator. 3103 is identifier 310, whose last digit puts three
        // decimals into 001250, giving 1.250.
        assertEquals(4, elements.size());
        assertEquals("GTIN", elements.get(0).getName());
        assertEquals("09501101020917", elements.get(0).getValue());
        assertEquals("31/01/2025", elements.get(1).getFormatedValue());
        assertEquals("BATCH/LOT", elements.get(2).getName());
        assertEquals("LOT42", elements.get(2).getValue());
        assertEquals("310", elements.get(3).getIdentifier());
        // Building the expected text with String.format uses the test JVM's default locale, so the
        // decimal separator matches.
        assertEquals(String.format("%.3f", 1.25f), elements.get(3).getFormatedValue());
    }

    @Test
    public void gs1DateWithDayZeroIsTheMonthsLastDay() throws Exception {
        List<Gs1Element> elements = ProcessingBarCode.decodeBarCode(context, "]C1" + "17250200");

        // Day 00 of 2502 is read as the month's last day; 2025 is not a leap year, so the day is
        // 28.
        assertEquals("28/02/2025", elements.get(0).getFormatedValue());
    }

    @Test
    public void ean13CodeGivesManufacturerProductAndOrigin() throws Exception {
        List<Gs1Element> elements = ProcessingBarCode.decodeBarCode(context, "4006381333931");

        assertEquals(3, elements.size());
        // Digits 8 to 12 come first, then digits 3 to 7; the check digit is left out.
        assertEquals("33393", elements.get(0).getValue());
        assertEquals("06381", elements.get(1).getValue());
        assertEquals("Germany", elements.get(2).getValue());
        // 30 to 37 is France
        assertEquals("France", ProcessingBarCode.decodeBarCode(context, "3017620422003").get(2).getValue());
    }

    /**
     * An unlisted prefix makes the whole result null, not a list that lacks its origin.
     */
    @Test
    public void ean13CodeWithUnlistedPrefixGivesNoOrigin() throws Exception {
        // 565 lies between Portugal (560) and Iceland (569) and is in no list
        assertEquals(null, ProcessingBarCode.decodeBarCode(context, "5650123456786"));
    }

    @Test
    public void unreadableCodesAreRefused() throws Exception {
        // These codes lack the ]C1 prefix but are still read as GS1 elements. 05 is no known
        // identifier, 01 needs more digits than 123, and AB0101 is no date.
        assertRefused("0512345", "Unknown GS1 element");
        assertRefused("01123", "The element is too short");
        assertRefused("17AB0101", "The value is not a date");
    }

    private void assertRefused(String code, String message) throws Exception {
        try {
            ProcessingBarCode.decodeBarCode(context, code);
            fail(code);
        } catch (PlatformException e) {
            // Every refusal carries code 80. Only the start of the message is compared, so the
            // text may go on with details.
            assertEquals(80, e.getCodeException());
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
