/*
 * Checks a 13-character EAN barcode against its check digit and, if it passes, maps its leading
 * digits to a localized prefix name and builds an EAN13Element whose GS1 elements are returned.
 * decodeEan13BarCode is the entry point. It runs the length and check-digit test first and only
 * then calls decodeEan13, which relies on that test for the 13 characters its fixed substrings
 * need. decodeEan13 walks nested switches on the first, second and third digits. The class holds
 * no fields, so each call stands alone, and both invalid barcodes and unmatched prefixes come back
 * as null.
 */
package com.seltaren.eezyandroidlib.service.processing;

import android.content.Context;

import com.seltaren.eezyandroidlib.R;

import java.util.List;

/**
 * Ean13Processing: EAN13 barcode processing class for Android applications
 *
 */
public class Ean13Processing {

	/**
	 * Returns null when validation fails or no prefix matches, and otherwise whatever list the
	 * built element holds, so callers must handle null.
	 */
	public static List<Gs1Element> decodeEan13BarCode(String barcode, Context context) throws Exception {
		// Stays null on every path that does not reach a matched element, so null is the only
		// failure signal; no empty list is made here.
		List<Gs1Element> gs1Elements = null;
		// Validation must come first because decodeEan13 reads characters up to index 11 by fixed
		// position and would throw StringIndexOutOfBoundsException on a string shorter than 12
		// characters.
		if (checkifBarcodeISvalidEan13(barcode))
		{
			EAN13Element element = decodeEan13(barcode, context);
			// decodeEan13 returns null for prefixes with no branch, such as a first digit of 3
			// followed by 9.
			if (element != null) {
				gs1Elements = element.getGs1Elements();
			}
		}
		return gs1Elements;
	}

	/**
	 *
	 * @param barcode
	 * @return true if barcode is valid
	 */
	private static boolean checkifBarcodeISvalidEan13(final String barcode) {

		// Stays false for null, for any length other than 13, and for a check digit that does not
		// match.
		boolean attrFlag = false;

		String barcodeProcess = barcode;

		// The null test short-circuits before length(), so a null barcode returns false instead of
		// throwing.
		if (barcodeProcess != null && barcodeProcess.length() == 13) {

			// The first twelve characters go to checkSum and the thirteenth is the stated check
			// digit. For 4006381333931 the prefix 400638133393 gives 1, which matches the last
			// character, so the barcode passes.
			final int checkDigit = checkSum(barcodeProcess.substring(0, barcodeProcess.length() - 1));
			// For digit input checkSum yields 0 to 9, so its decimal string is one character and
			// can be compared with the last character as a string. A non-digit last character
			// never equals a digit string and fails here.
			if (String.valueOf(checkDigit).equals(String.valueOf(barcode.charAt(12)))) {
				attrFlag = true;
			}
		}
		return attrFlag;
	}

	/**
	 *
	 * @param Input
	 * @return gives the checkSum to make sure that scanned barcode is valid
	 */
	public static int checkSum(final String Input) {
		// Weights characters by zero-based index: even positions count once and odd positions
		// three times, which is the EAN-13 weighting when the input is the twelve data digits.
		// Each character adds its offset from '0', and nothing here checks that characters are
		// digits. An empty string gives a total of 0 and a result of 0.
		int evenNumbersSum = 0;
		int oddNumbersSum = 0;
		int checkSum;
		for (int i = 0; i < Input.length(); i++) {
			if (i % 2 == 0) {
				evenNumbersSum += Input.charAt(i) - '0';
			} else {
				oddNumbersSum += Input.charAt(i) - '0';
			}
		}
		// Worked example for 400638133393: the even-index digits 4,0,3,1,3,9 sum to 20 and the
		// odd-index digits 0,6,8,3,3,3 sum to 23, so the total is 3*23+20 = 89.
		int total = 3 * oddNumbersSum + evenNumbersSum;
		// A total that is already a multiple of ten needs check digit 0; without this branch 10 -
		// 0 would give 10, which can never match a single digit.
		if (total % 10 == 0) {
			checkSum = 0;
		} else {
			// Continuing the example, 89 % 10 is 9 and the check digit is 10 - 9 = 1, the amount
			// that brings the total up to the next multiple of ten.
			checkSum = 10 - total % 10;
		}
		return checkSum;
	}


	/**
	 *
	 * @param codeBare the EAN13 code received from barcode reading engine
	 * @param context the application context or app mainActivity
	 * @return will return the EAN13Element with all content, or null if the prefix is not known
	 */

	private static EAN13Element decodeEan13(final String codeBare, final Context context) {

		// Some prefixes not matched within one group fall through to the lookup of the next group.
		switch (Character.getNumericValue(codeBare.charAt(0))) {

		// Every matched branch passes the same two slices, indices 2 to 6 and indices 7 to 11,
		// five characters each, leaving out the first two digits and the check digit. For
		// 4006381333931 they are 06381 and 33393. Only the localized name read from the string
		// resources differs between branches.
		case 0:
		case 1:
		case 2:
			// First digits 0 to 2 share one branch, and the second digit is never read.
			return new EAN13Element(context.getString(R.string.usa_and_canada), codeBare.substring(2, 7),
					codeBare.substring(7, 12), context);

		case 3:
			// Second digits 0 to 7 all give france, while second digit 9 has no case and goes
			// straight to return null.
			switch (Character.getNumericValue(codeBare.charAt(1))) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				return new EAN13Element(context.getString(R.string.france),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 8:
				// Unmatched third digits after 38 leave this inner switch and, because case 8 is
				// the last case of the second-digit switch, reach the return null below.
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				case 0:
					return new EAN13Element(context.getString(R.string.bulgaria),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 3:
					return new EAN13Element(context.getString(R.string.slovenia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 5:
					return new EAN13Element(context.getString(R.string.croatia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 7:
					return new EAN13Element(context.getString(R.string.bosnia_herzegowina),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				}
			}
			// Ends the first-digit-3 group, so no prefix starting with 3 falls into the group for
			// 4.
			return null;

		case 4:
			switch (Character.getNumericValue(codeBare.charAt(1))) {
			// The empty cases 0 to 3 fall through to case 4, so second digits 0 to 4 all give
			// germany.
			case 0:

			case 1:

			case 2:

			case 3:

			case 4:
				return new EAN13Element(context.getString(R.string.germany),
						codeBare.substring(2, 7), codeBare.substring(7, 12), context);

			// Second digit 5 falls through to case 9, so 45 and 49 both give japan.
			case 5:

			case 9:
				return new EAN13Element(context.getString(R.string.japan),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 6:
				return new EAN13Element(context.getString(R.string.russia),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 7:
				// Third digits 0, 2 and 3 after 47 are unmatched and return null just below.
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				case 1:
					return new EAN13Element(context.getString(R.string.taiwan),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 4:
					return new EAN13Element(context.getString(R.string.estonia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 5:
					return new EAN13Element(context.getString(R.string.latvia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 6:
					return new EAN13Element(context.getString(R.string.aserbeidjan),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 7:
					return new EAN13Element(context.getString(R.string.lithuania),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 8:
					return new EAN13Element(context.getString(R.string.usbekistan),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 9:
					return new EAN13Element(context.getString(R.string.sri_lanka),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				return null;
			case 8:
				// Third digits 2 and 4 both give the ukraine string, while 3 and 8 are unmatched
				// and reach the break.
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				case 0:
					return new EAN13Element(context.getString(R.string.philippines),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 1:
					return new EAN13Element(context.getString(R.string.belorussia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 2:
					return new EAN13Element(context.getString(R.string.ukraine),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 4:
					return new EAN13Element(context.getString(R.string.ukraine),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 5:
					return new EAN13Element(context.getString(R.string.armenien),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 6:
					return new EAN13Element(context.getString(R.string.georgien),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 7:
					return new EAN13Element(context.getString(R.string.kazakhstans),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.hong_kong),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				// This break only leaves the switch on the second digit, after which null is
				// returned.
				break;

			// Every digit 0 to 9 has its own case in this switch, so default is reached only when
			// the second character is not a decimal digit.
			default:
				break;
			}
			// Ends the first-digit-4 group, so unmatched prefixes starting with 4 never enter the
			// group for 5.
			return null;

		case 5:
			// Second digits 1, 5 and 8 have no case here and go to default.
			switch (Character.getNumericValue(codeBare.charAt(1))) {
			case 0:
				return new EAN13Element(context.getString(R.string.great_britain),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 2:
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				case 0:
					return new EAN13Element(context.getString(R.string.greece),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 8:
					return new EAN13Element(context.getString(R.string.lebanons),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.cyprus),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				return null;

			case 3:
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				case 1:
					return new EAN13Element(context.getString(R.string.macedonians),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 5:
					return new EAN13Element(context.getString(R.string.maltas),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.ireland),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}

			// Case 3 has no return after its inner switch, so an unmatched third digit falls into
			// this case. For example, 530 gives belgium_and_luxembourg rather than null.
			case 4:
				return new EAN13Element(context.getString(R.string.belgium_and_luxembourg),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 6:
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				case 0:
					return new EAN13Element(context.getString(R.string.portugal),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.iceland),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				}
				return null;

			case 7:
				return new EAN13Element(context.getString(R.string.denmark),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 9:
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				case 0:
					return new EAN13Element(context.getString(R.string.poland),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 4:
					return new EAN13Element(context.getString(R.string.rumania),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 9:
					return new EAN13Element(context.getString(R.string.hungary),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				// No return follows this switch, unlike in the groups for 3 and 4. After this
				// break, or the default break for second digits 1, 5 and 8, control enters the
				// first-digit-6 group, which reads the second and third digits again. For example,
				// 595 is unmatched here, and there second digit 9 with third digit 5 gives china;
				// 511 likewise gives morocco.
				break;

			default:
				break;
			}

		case 6:
			switch (Character.getNumericValue(codeBare.charAt(1))) {

			case 0:
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				// Third digits 0 and 1 both give south_africa through the empty case.
				case 0:

				case 1:
					return new EAN13Element(context.getString(R.string.south_africa),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 8:
					return new EAN13Element(context.getString(R.string.bahrein),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 9:
					return new EAN13Element(context.getString(R.string.mauritius),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				}
				return null;
			case 1:
				// Third digits not matched here fall through into case 2, which tests the third
				// digit against its own list.
				switch (Character.getNumericValue(codeBare.charAt(2))) {
				case 1:
					return new EAN13Element(context.getString(R.string.morocco),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 3:
					return new EAN13Element(context.getString(R.string.algeria),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 6:
					return new EAN13Element(context.getString(R.string.kenya),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.tunisia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}

			// Reached for second digit 2 or by falling from case 1. 614 finds no match there and
			// gives lybien here, while 610 matches neither list and returns null.
			case 2:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 1:
					return new EAN13Element(context.getString(R.string.syria),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 2:
					return new EAN13Element(context.getString(R.string.egypt),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 4:
					return new EAN13Element(context.getString(R.string.lybien),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 5:
					return new EAN13Element(context.getString(R.string.jordan),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 6:
					return new EAN13Element(context.getString(R.string.irans),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 7:
					return new EAN13Element(context.getString(R.string.kuwait),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 8:
					return new EAN13Element(context.getString(R.string.saudi_arabien),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.united_arab_emirates),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				}
				return null;

			case 4:
				return new EAN13Element(context.getString(R.string.finland),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 9:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 0:

				case 1:

				case 2:

				case 3:

				case 4:

				case 5:
					return new EAN13Element(context.getString(R.string.china),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				// After this break, or the default break for second digits 3 and 5 to 8, no return
				// follows, so control enters the first-digit-7 group with the same digits. For
				// example, 630 gives sweden there, 660 gives switzerland_and_liechtenstein, and
				// 696 gives brazil.
				break;

			default:
				break;
			}

		case 7:
			switch (Character.getNumericValue(codeBare.charAt(1))) {

			case 0:
				return new EAN13Element(context.getString(R.string.norway),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 2:
				// Third digit 1 gives the syria string, as 621 does in the group for 6.
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 1:
					return new EAN13Element(context.getString(R.string.syria),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.israels),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				}
				return null;

			case 3:
				return new EAN13Element(context.getString(R.string.sweden),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 4:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				// Third digits 0 to 5 share central_america through the empty cases.
				case 0:

				case 1:

				case 2:

				case 3:

				case 4:

				case 5:
					return new EAN13Element(
							 context.getString(R.string.central_america),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 6:
					return new EAN13Element(context.getString(R.string.dominican_republic),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				return null;

			case 5:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 0:
					return new EAN13Element(context.getString(R.string.mexico),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.venezuelas),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				return null;

			case 6:
				return new EAN13Element(context.getString(R.string.switzerland_and_liechtenstein),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 7:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 0:
					return new EAN13Element(context.getString(R.string.colombia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 3:
					return new EAN13Element(context.getString(R.string.uruguay),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 5:
					return new EAN13Element(context.getString(R.string.peru),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 7:
					return new EAN13Element(context.getString(R.string.bolivia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				case 9:
					return new EAN13Element(context.getString(R.string.argentina),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				}
				return null;

			case 8:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 0:
					return new EAN13Element(context.getString(R.string.chile),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 4:
					return new EAN13Element(context.getString(R.string.paraguay),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 6:
					return new EAN13Element(context.getString(R.string.ecuador),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.brazil),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				return null;

			// Any prefix starting 79 gives brazil without reading the third digit, the same name
			// 789 gives.
			case 9:
				return new EAN13Element(context.getString(R.string.brazil),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			// Among digits, only second digit 1 reaches this default. With no return after the
			// switch, control enters the first-digit-8 group, so 710 gives italy. Prefixes passed
			// down from the groups for 5 and 6 arrive the same way.
			default:
				break;
			}

		case 8:
			switch (Character.getNumericValue(codeBare.charAt(1))) {

			// Second digits 0 to 2 share italy through the empty cases, while 3 has no case and
			// goes to default.
			case 0:

			case 1:

			case 2:
				return new EAN13Element(context.getString(R.string.italy),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 4:
				return new EAN13Element(context.getString(R.string.spain),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 5:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 0:
					return new EAN13Element(context.getString(R.string.cuba),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 8:
					return new EAN13Element(context.getString(R.string.slovakia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.czech_republic),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				return null;

			case 6:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 0:
					return new EAN13Element(context.getString(R.string.yugoslavia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 7:
					return new EAN13Element(context.getString(R.string.nord_korea),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.turkey),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				return null;

			case 7:
				return new EAN13Element(context.getString(R.string.netherlands), codeBare.substring(2, 7),
						codeBare.substring(7, 12), context);

			case 8:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 0:
					return new EAN13Element(context.getString(R.string.south_korea),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 5:
					return new EAN13Element(context.getString(R.string.thailand),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 8:
					return new EAN13Element(context.getString(R.string.singapore),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				return null;

			case 9:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 0:
					return new EAN13Element(context.getString(R.string.india),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 3:
					return new EAN13Element(context.getString(R.string.vietnam),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 9:
					return new EAN13Element(context.getString(R.string.indonesia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				}
				// Third digits other than 0, 3 and 9 after 89 break out to the return null below.
				break;

			default:
				break;
			}
			// Ends the chain of fall-through. Whatever reaches the end of the first-digit-8 group,
			// directly or from groups 5 to 7, returns null here and never enters the group for 9.
			return null;

		case 9:
			// Second digits 2 and 6 have no case and reach the default, while 0 and 1 share
			// austria.
			switch (Character.getNumericValue(codeBare.charAt(1))) {

			case 0:

			case 1:
				return new EAN13Element(context.getString(R.string.austria),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 3:
				return new EAN13Element(context.getString(R.string.australia),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 4:
				return new EAN13Element(context.getString(R.string.new_zealand),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			case 5:
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 5:
					return new EAN13Element(context.getString(R.string.malaysia),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 8:
					return new EAN13Element(context.getString(R.string.makao),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				}
				return null;

			case 7:
				// A third digit of 7 gives magazines, and 8 or 9 give bücher.
				switch (Character.getNumericValue(codeBare.charAt(2))) {

				case 7:
					return new EAN13Element(context.getString(R.string.magazines),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);

				case 8:

				case 9:
					return new EAN13Element(context.getString(R.string.bücher),
							codeBare.substring(2, 7), codeBare.substring(7, 12),
							context);
				}

			// 98 and 99 share the voucher_codes branch. A second digit of 7 whose third digit is
			// not matched above also falls through to here.
			case 8:

			case 9:
				return new EAN13Element(context.getString(R.string.voucher_codes),
						codeBare.substring(2, 7), codeBare.substring(7, 12),
						context);

			// A first digit from 0 to 9 can also end with no element here. Some unmatched
			// prefixes from earlier groups fall through to this final switch.
			default:
				return null;
			}
		}
		// Reached only when the first character is not a decimal digit. Character.getNumericValue
		// gives -1 or a value of 10 or more for such characters, and no outer case matches them.
		// Every case from 0 to 9 either returns or falls into a later group that does.
		return null;
	}

}
