// Stand-in for the thermometer library (not served by any registry): the error it throws.
package uk.co.galnorio.thermalib;

public class ThermaLibException extends Exception {
    public ThermaLibException(String message) {
        super(message);
    }
}
