/*
 * Maps each label or tape size to the printer models that can print on it, and lets callers list
 * the sizes a chosen printer supports. Each constant stores its printers in an array fixed when
 * the enum loads. getPaperFormats walks the constants in declaration order and keeps every format
 * whose array holds the given printer.
 */
package com.seltaren.eezyprinter.enumPrinter;

import java.util.ArrayList;
import java.util.List;

public enum EnumPaperFormat {
	/**
	 * Each constant passes its printers as varargs. The two QL_820 variants get every QL_720
	 * format plus W54H29 and W62RB. The TD_2120N gets only the nine formats from W51H26 to W58.
	 */
	W51H26(EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W30H30(EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W40H40(
			EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W40H50(EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W40H60(
			EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W50H30(
			EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W60H60(
			EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W57(EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W58(
			EnumPrinter.BROTHER_TD_2120N_BLUETOOTH), W17H54(EnumPrinter.BROTHER_QL_720,
					EnumPrinter.BROTHER_QL_820_BLUETOOTH, EnumPrinter.BROTHER_QL_820_WIFI), W17H87(
							EnumPrinter.BROTHER_QL_720, EnumPrinter.BROTHER_QL_820_BLUETOOTH,
							EnumPrinter.BROTHER_QL_820_WIFI), W23H23(EnumPrinter.BROTHER_QL_720,
									EnumPrinter.BROTHER_QL_820_BLUETOOTH, EnumPrinter.BROTHER_QL_820_WIFI), W29H42(
											EnumPrinter.BROTHER_QL_720, EnumPrinter.BROTHER_QL_820_BLUETOOTH,
											EnumPrinter.BROTHER_QL_820_WIFI), W29H90(EnumPrinter.BROTHER_QL_720,
													EnumPrinter.BROTHER_QL_820_BLUETOOTH,
													EnumPrinter.BROTHER_QL_820_WIFI), W38H90(
															EnumPrinter.BROTHER_QL_720,
															EnumPrinter.BROTHER_QL_820_BLUETOOTH,
															EnumPrinter.BROTHER_QL_820_WIFI), W39H48(
																	EnumPrinter.BROTHER_QL_720,
																	EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																	EnumPrinter.BROTHER_QL_820_WIFI), W52H29(
																			EnumPrinter.BROTHER_QL_720,
																			EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																			EnumPrinter.BROTHER_QL_820_WIFI), W62H29(
																					EnumPrinter.BROTHER_QL_720,
																					EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																					EnumPrinter.BROTHER_QL_820_WIFI), W62H100(
																							EnumPrinter.BROTHER_QL_720,
																							EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																							EnumPrinter.BROTHER_QL_820_WIFI), W12(
																									EnumPrinter.BROTHER_QL_720,
																									EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																									EnumPrinter.BROTHER_QL_820_WIFI), W29(
																											EnumPrinter.BROTHER_QL_720,
																											EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																											EnumPrinter.BROTHER_QL_820_WIFI), W38(
																													EnumPrinter.BROTHER_QL_720,
																													EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																													EnumPrinter.BROTHER_QL_820_WIFI), W50(
																															EnumPrinter.BROTHER_QL_720,
																															EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																															EnumPrinter.BROTHER_QL_820_WIFI), W54(
																																	EnumPrinter.BROTHER_QL_720,
																																	EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																																	EnumPrinter.BROTHER_QL_820_WIFI), W62(
																																			EnumPrinter.BROTHER_QL_720,
																																			EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																																			EnumPrinter.BROTHER_QL_820_WIFI), W60H86(
																																					EnumPrinter.BROTHER_QL_720,
																																					EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																																					EnumPrinter.BROTHER_QL_820_WIFI), W54H29(
																																							EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																																							EnumPrinter.BROTHER_QL_820_WIFI), W62RB(
																																									EnumPrinter.BROTHER_QL_820_BLUETOOTH,
																																									EnumPrinter.BROTHER_QL_820_WIFI);

  /**
   * Holds the array built for this constant's varargs call, so its order is the order the printers
   * are written in above.
   */
  private EnumPrinter[] printers;

  EnumPaperFormat(EnumPrinter... printers) {
    this.printers = printers;
  }

  /**
   * Returns the stored array itself, not a copy, so writing into it changes what getPaperFormats
   * finds for this format.
   */
  public EnumPrinter[] getPrinters() {
    return printers;
  }

  /**
   * Get all paper formats supported on this printer
   * @param printer Printer to be used
   * @return a list of paper format
   */
  public static List<EnumPaperFormat> getPaperFormats(EnumPrinter printer) {
    // A new list is built on every call, so callers may change it freely. For EPSON_LW_600P or a
    // null printer it stays empty, because no constant lists EPSON_LW_600P and equals(null) is
    // false.
    List<EnumPaperFormat> paperFormats = new ArrayList<EnumPaperFormat>();
    // values() keeps declaration order, so QL_720 yields 17 formats from W17H54 to W60H86, and
    // each QL_820 variant yields those 17 followed by W54H29 and W62RB.
    for (EnumPaperFormat enumPaperFormat : values()) {
      for (EnumPrinter enumPrinter : enumPaperFormat.getPrinters()) {
        if (enumPrinter.equals(printer)) {
          paperFormats.add(enumPaperFormat);
          // Stops at the first match, so a format that named a printer twice would still be added
          // only once.
          break;
        }
      }
    }
    return paperFormats;
  }
}
