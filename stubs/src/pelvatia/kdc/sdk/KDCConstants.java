// Stand-in for the KDC reader SDK (not served by any registry): the enums that KDCReader and the app use.
// Each enum is indexed by the number the reader answers (its ordinal); an unknown number gives null.
package pelvatia.kdc.sdk;

public class KDCConstants {

    static <E> E at(E[] values, int index) {
        return index >= 0 && index < values.length ? values[index] : null;
    }

    public enum DataType { UNKNOWN, BARCODE, MSR, NFC, GPS, POS_EMV, POS_PINBLOCK }

    public enum Symbology { UNKNOWN, CODE39, CODABAR, CODE128, I2OF5, CODE93, UPCA, UPCE, EAN13, EAN8, GS1_128,
        GS1_DATABAR, QRCODE, DATAMATRIX, PDF417 }

    public enum DataDelimiter { NONE, TAB, SPACE, COMMA, SEMICOLON }

    public enum RecordDelimiter { NONE, LF, CR, TAB, CRnLF }

    public enum ButtonLockType { SCAN_BUTTON_ONLY, UP_DOWN_SCAN, ALL_BUTTONS }

    public enum MessageTextAttribute { NORMAL_TEXT, REVERSE_TEXT }

    public enum FontSize { SMALL, LARGE }

    public enum LEDState { OFF, ON }

    public enum DataFormat { BARCODE_ONLY, PACKET_DATA;
        public static DataFormat GetDataFormat(int value) { return at(values(), value); } }

    public enum DataProcess { WEDGE_ONLY, WEDGE_STORE, STORE_ONLY;
        public static DataProcess GetDataProcess(int value) { return at(values(), value); } }

    public enum DataTerminator { NONE, CR, LF, CRLF;
        public static DataTerminator GetDataTerminator(String value) {
            try { return at(values(), Integer.parseInt(value.trim())); } catch (Exception e) { return null; } } }

    public enum AIMIDStatus { NONE, PREFIX, SUFFIX;
        public static AIMIDStatus GetAIMIDStatus(int value) { return at(values(), value); }
        public int GetAIMIDStatus() { return ordinal(); } }

    public enum PartialDataAction { DISCARD, SELECT;
        public static PartialDataAction GetActionFlag(int value) { return at(values(), value); } }

    public enum MSRDataType { PACKET, TEXT;
        public static MSRDataType GetMSRDataType(int value) { return at(values(), value); } }

    public enum MSRDataEncryption { NONE, AES;
        public static MSRDataEncryption GetMSRDataEncryption(int value) { return at(values(), value); } }

    public enum MSRTrackSeparator { NONE, SPACE, COMMA, SEMICOLON, CR, LF, CRLF, TAB;
        public static MSRTrackSeparator GetMSRTrackSeparator(int value) { return at(values(), value); } }

    public enum MSRCardType { FINANCIAL, GENERIC, DRIVER_LICENSE;
        public static MSRCardType GetMSRCardType(int value) { return at(values(), value); } }

    public enum AESBitLengths { AES_128, AES_192, AES_256;
        public static AESBitLengths GetAESBitLengths(int value) { return at(values(), value); } }

    public enum NFCDataFormat { PACKET, TEXT;
        public static NFCDataFormat GetNFCDataFormat(int value) { return at(values(), value); } }

    public enum RereadDelay { SHORT, MEDIUM, LONG, EXTRA_LONG;
        public static RereadDelay GetRereadDelay(int value) { return at(values(), value); } }

    public enum Volume { NONE, LOW, HIGH;
        public static Volume GetVolume(int value) { return at(values(), value); } }

    public enum SleepTimeout { DISABLED(0), SEC_1(1), SEC_10(10), MIN_1(60), MIN_10(600);
        private final int mSeconds;
        SleepTimeout(int seconds) { mSeconds = seconds; }
        public int GetSleepTimeout() { return mSeconds; }
        public static SleepTimeout GetSleepTimeout(int seconds) {
            for (SleepTimeout t : values()) if (t.mSeconds == seconds) return t;
            return null;
        } }

    public enum OperationMode { NORMAL(0), INVENTORY(1), KEYPAD(2);
        private final int mMode;
        OperationMode(int mode) { mMode = mode; }
        public int GetMode() { return mMode; }
        public static OperationMode GetOperationMode(int mode) { return at(values(), mode); } }

    public enum DisplayFormat { NORMAL(0), BATTERY(1), MEMORY(2);
        private final int mFormat;
        DisplayFormat(int format) { mFormat = format; }
        public int GetDisplayFormat() { return mFormat; } }

    public enum GPSPowerMode { NORMAL(0), POWER_SAVE(1);
        private final int mMode;
        GPSPowerMode(int mode) { mMode = mode; }
        public int GetGPSPowerMode() { return mMode; }
        public static GPSPowerMode GetGPSPowerMode(int mode) { return at(values(), mode); } }

    public enum BluetoothAutoPowerOffDelay { MIN_1(1), MIN_5(5), MIN_10(10), MIN_30(30);
        private final int mMinutes;
        BluetoothAutoPowerOffDelay(int minutes) { mMinutes = minutes; }
        public int GetMinutes() { return mMinutes; }
        public static BluetoothAutoPowerOffDelay GetBluetoothAutoPowerOffDelay(int minutes) {
            for (BluetoothAutoPowerOffDelay d : values()) if (d.mMinutes == minutes) return d;
            return null;
        } }

    public enum BluetoothAutoPowerOnDelay { SEC_1, SEC_2, SEC_3;
        public static BluetoothAutoPowerOnDelay GetBluetoothAutoPowerOnDelay(int value) { return at(values(), value); } }

    public enum PasswordValue { A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z;
        public static PasswordValue GetPasswordValue(char c) { return at(values(), c - 'A'); } }
}
