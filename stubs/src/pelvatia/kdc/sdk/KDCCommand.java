// Stand-in for the KDC reader SDK (not served by any registry): a text command, its parameters written
// after it (numbers in decimal, flags as 1/0, dates as yyMMddHHmmss), ended by CR.
package pelvatia.kdc.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class KDCCommand {
    private final String mText;

    KDCCommand(String command) { mText = command; }

    KDCCommand(String command, int value) { this(command + value); }

    KDCCommand(String command, boolean flag) { this(command + (flag ? "1" : "0")); }

    KDCCommand(String command, String value) { this(command + (value == null ? "" : value)); }

    KDCCommand(String command, Date date) { this(command + new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(date)); }

    KDCCommand(String command, int first, int second) { this(command + first + "," + second); }

    KDCCommand(String command, int first, int second, int third) { this(command + first + "," + second + "," + third); }

    KDCCommand(String command, int length, String value) { this(command + length + value); }

    byte[] GetCommandWoTerminator() {
        return mText.getBytes();
    }

    byte[] GetCommandBytes() {
        return (mText + "\r").getBytes();
    }
}
