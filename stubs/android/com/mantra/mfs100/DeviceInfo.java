/* Plain stand-in for the Mantra MFS100 fingerprint SDK (not served by any registry): only the members this app calls. Size of the reader's image sensor. */
package com.mantra.mfs100;

public class DeviceInfo {
    private final int width;
    private final int height;

    DeviceInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int Width() {
        return width;
    }

    public int Height() {
        return height;
    }
}
