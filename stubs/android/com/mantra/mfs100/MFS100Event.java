/* Plain stand-in for the Mantra MFS100 fingerprint SDK (not served by any registry): only the members this app calls. Device events for the USB reader. */
package com.mantra.mfs100;

public interface MFS100Event {
    void OnDeviceAttached(int vid, int pid, boolean hasPermission);

    void OnDeviceDetached();

    void OnHostCheckFailed(String err);
}
