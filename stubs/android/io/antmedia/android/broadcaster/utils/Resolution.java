/* Plain stand-in for the Ant Media Android broadcaster (not served by any registry): only the members this app calls; no camera, no RTMP. */
package io.antmedia.android.broadcaster.utils;

import java.io.Serializable;

public class Resolution implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Resolution && ((Resolution) o).width == width && ((Resolution) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
