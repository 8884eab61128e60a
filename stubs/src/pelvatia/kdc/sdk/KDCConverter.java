// Stand-in for the KDC reader SDK (not served by any registry): byte conversions. Multi-byte numbers are
// big-endian; command answers are ASCII text; a packet timestamp is 4 bytes of seconds since 1970.
package pelvatia.kdc.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class KDCConverter {

    static int ToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) value = (value << 8) | (b & 0xFF);
        return value;
    }

    static short ToShort(byte[] bytes) { return (short) ToInt(bytes); }

    static int ToInt32(byte[] text) {
        try {
            return Integer.parseInt(new String(text).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static boolean ToBoolean(byte[] text) { return ToInt32(text) > 0; }

    static Date ToDateTime(byte[] text) {
        try {
            return new SimpleDateFormat("yyMMddHHmmss", Locale.US).parse(new String(text).trim());
        } catch (Exception e) {
            return null;
        }
    }

    static Date FourBytesToDateTime(byte[] bytes) { return new Date((ToInt(bytes) & 0xFFFFFFFFL) * 1000L); }

    static byte[] To2ByteArray(short value) { return new byte[]{(byte) (value >> 8), (byte) value}; }

    static byte[] To4ByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    static String ToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    static String ToHexString(byte value) { return ToHexString(new byte[]{value}); }

    static String ToHexString(int value) { return Integer.toHexString(value).toUpperCase(Locale.US); }

    static void Reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }
}
