// Stand-in for the KDC reader SDK (not served by any registry): a KPOS command frame:
// STX 'C', 2-byte total length, 2 reserved bytes, 2-byte command code, parameters.
package pelvatia.kdc.sdk;

class KPOSCommand {
    private final byte[] mBytes;

    KPOSCommand(byte[] commandCode) {
        this(commandCode, new byte[0]);
    }

    KPOSCommand(byte[] commandCode, byte[] parameters) {
        mBytes = new byte[8 + parameters.length];
        mBytes[0] = 0x02;
        mBytes[1] = 'C';
        System.arraycopy(KDCConverter.To2ByteArray((short) mBytes.length), 0, mBytes, 2, 2);
        System.arraycopy(commandCode, 0, mBytes, 6, 2);
        System.arraycopy(parameters, 0, mBytes, 8, parameters.length);
    }

    byte[] GetCommandBytes() {
        return mBytes;
    }
}
