/* Stand-in for the nekolaboratory emulator detector (not served by any registry): only the members this app calls. */
package com.nekolaboratory;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Locale;

/**
 * Emulator check by the board/hardware names in android.os.Build and by the files emulator
 * images ship (qemu and goldfish devices, emulator-only libraries).
 */
public final class EmulatorDetector {

    private static final String[] EMULATOR_NAMES = {"goldfish", "ranchu", "vbox", "nox", "ttvm", "qemu"};
    private static final String[] EMULATOR_FILES = {
            "/dev/qemu_pipe", "/dev/socket/qemud", "/dev/goldfish_pipe", "/sys/qemu_trace",
            "/system/bin/qemu-props", "/system/lib/libc_malloc_debug_qemu.so",
            "/system/bin/nox-prop", "/system/bin/ttVM-prop", "/system/bin/androVM-prop",
    };

    private EmulatorDetector() {
    }

    public static boolean isEmulator(Context context) {
        String[] buildValues = {Build.HARDWARE, Build.BOARD, Build.PRODUCT, Build.DEVICE, Build.BOOTLOADER};
        for (String value : buildValues) {
            String v = value == null ? "" : value.toLowerCase(Locale.ROOT);
            for (String name : EMULATOR_NAMES) {
                if (v.contains(name)) {
                    return true;
                }
            }
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
