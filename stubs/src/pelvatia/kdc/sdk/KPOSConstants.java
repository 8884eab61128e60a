// Stand-in for the KDC reader SDK (not served by any registry): KPOS frame constants.
package pelvatia.kdc.sdk;

class KPOSConstants {
    /** STX and 'E': the header of an event frame ('S' for a response, 'C' for a command). */
    static final byte[] HEADER_EVT_BYTES = {0x02, 'E'};
}
