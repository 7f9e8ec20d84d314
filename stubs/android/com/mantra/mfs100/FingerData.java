/* Plain stand-in for the Mantra MFS100 fingerprint SDK (not served by any registry): only the members this app calls. Result of one capture, filled by MFS100.AutoCapture. */
package com.mantra.mfs100;

public class FingerData {
    byte[] isoTemplate = new byte[0];
    byte[] rawData = new byte[0];

    public FingerData() {
    }

    /** ISO 19794-2 style minutiae template of the captured finger. */
    public byte[] ISOTemplate() {
        return isoTemplate;
    }

    /** 8-bit grayscale image, Width() x Height() bytes, row by row. */
    public byte[] RawData() {
        return rawData;
    }
}
