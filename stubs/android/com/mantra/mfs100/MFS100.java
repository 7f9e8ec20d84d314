/*
 * Plain stand-in for the Mantra MFS100 USB fingerprint reader SDK (not served by any registry):
 * only the members this app calls. There is no USB device; a test puts a "finger" on the reader
 * with MFS100.placeFinger(name) and takes it off with placeFinger(null).
 *
 * - Init()/LoadFirmware() succeed while the (simulated) device is attached (default: attached;
 *   a test can unplug it with setDeviceAttached(false)).
 * - AutoCapture(data, timeoutMs, detectFinger) waits up to timeoutMs for a finger; no finger ->
 *   CAPTURE_TIMEOUT error; StopAutoCapture() aborts the wait. On success the FingerData holds a
 *   synthetic grayscale image (RawData) that depends only on the finger's name and an ISO-style
 *   template (ISOTemplate, "FMR\0" record) carrying a key derived from that image.
 * - ExtractISOImage(raw, out, compression) writes an ISO-style image record ("FIR\0") carrying the
 *   same key (compression 0 = raw pixels, anything else = lossy: 4x4-averaged pixels, deflated).
 * - MatchISO(a, b) accepts templates and image records: 1400 when both came from the same finger,
 *   0 otherwise, a negative error when a record is not readable.
 * Return codes: 0 = success, negative = error; GetErrorMsg(code) gives the text.
 */
package com.mantra.mfs100;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.Deflater;

public class MFS100 {

    private static final int SUCCESS = 0;
    private static final int NO_DEVICE = -1001;
    private static final int NOT_INITIALIZED = -1002;
    private static final int CAPTURE_TIMEOUT = -1003;
    private static final int CAPTURE_STOPPED = -1004;
    private static final int INVALID_PARAM = -1005;
    private static final int INVALID_TEMPLATE = -1006;
    private static final int BUFFER_TOO_SMALL = -1007;

    private static final int WIDTH = 256;
    private static final int HEIGHT = 360;
    private static final int MATCH_SCORE = 1400;
    private static final int KEY_OFFSET = 18;
    private static final int KEY_LENGTH = 32;
    private static final int HEADER_LENGTH = KEY_OFFSET + KEY_LENGTH;

    private static volatile String fingerOnReader;
    private static volatile boolean deviceAttached = true;

    /**
     * This is stored but never called here, whereas the real SDK reports USB attach and detach
     * through it.
     */
    private final MFS100Event event;
    private Context context;
    private volatile boolean initialized;
    private volatile boolean stopRequested;

    public MFS100(MFS100Event event) {
        this.event = event;
    }

    /** Test hook: the finger now lying on the reader (any name); null lifts it. */
    public static void placeFinger(String fingerName) {
        fingerOnReader = fingerName;
    }

    /** Test hook: plug (true, the default) or unplug the simulated USB reader. */
    public static void setDeviceAttached(boolean attached) {
        deviceAttached = attached;
    }

    /**
     * The context is kept but never used, whereas the real SDK needs it to reach the USB reader.
     */
    public void SetApplicationContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public int LoadFirmware() {
        return deviceAttached ? SUCCESS : NO_DEVICE;
    }

    public int Init() {
        if (!deviceAttached) {
            initialized = false;
            return NO_DEVICE;
        }
        initialized = true;
        return SUCCESS;
    }

    public int UnInit() {
        stopRequested = true;
        initialized = false;
        return SUCCESS;
    }

    public int Dispose() {
        UnInit();
        context = null;
        return SUCCESS;
    }

    public DeviceInfo GetDeviceInfo() {
        return initialized && deviceAttached ? new DeviceInfo(WIDTH, HEIGHT) : null;
    }

    public int StopAutoCapture() {
        stopRequested = true;
        return SUCCESS;
    }

    public int AutoCapture(FingerData data, int timeout, boolean detectFinger) {
        if (data == null) return INVALID_PARAM;
        if (!deviceAttached) return NO_DEVICE;
        if (!initialized) return NOT_INITIALIZED;
        stopRequested = false;
        long deadline = System.nanoTime() + Math.max(0, timeout) * 1_000_000L;
        String finger = fingerOnReader;
        while (finger == null && detectFinger) {
            if (stopRequested) return CAPTURE_STOPPED;
            if (!initialized || !deviceAttached) return NOT_INITIALIZED;
            if (System.nanoTime() >= deadline) return CAPTURE_TIMEOUT;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return CAPTURE_STOPPED;
            }
            finger = fingerOnReader;
        }
        if (finger == null) return CAPTURE_TIMEOUT;
        byte[] raw = renderFinger(finger);
        data.rawData = raw;
        data.isoTemplate = buildTemplate(sha256(raw));
        return SUCCESS;
    }

    public int ExtractISOImage(byte[] rawData, byte[] isoImage, int compressionType) {
        if (rawData == null || isoImage == null || rawData.length != WIDTH * HEIGHT) return INVALID_PARAM;
        byte[] pixels = compressionType == 0 ? rawData : deflate(downsample(rawData));
        int size = HEADER_LENGTH + pixels.length;
        if (isoImage.length < size) return BUFFER_TOO_SMALL;
        writeHeader(isoImage, "FIR", "010", size, compressionType, sha256(rawData));
        System.arraycopy(pixels, 0, isoImage, HEADER_LENGTH, pixels.length);
        return size;
    }

    public int MatchISO(byte[] probeTemplate, byte[] galleryTemplate) {
        byte[] a = readKey(probeTemplate);
        byte[] b = readKey(galleryTemplate);
        if (a == null || b == null) return INVALID_TEMPLATE;
        return Arrays.equals(a, b) ? MATCH_SCORE : 0;
    }

    public String GetErrorMsg(int errorCode) {
        switch (errorCode) {
            case SUCCESS: return "Success";
            case NO_DEVICE: return "No device found";
            case NOT_INITIALIZED: return "Device not initialized";
            case CAPTURE_TIMEOUT: return "Capture timeout: no finger on the reader";
            case CAPTURE_STOPPED: return "Capture stopped";
            case INVALID_PARAM: return "Invalid parameter";
            case INVALID_TEMPLATE: return "Invalid or unreadable template";
            case BUFFER_TOO_SMALL: return "Output buffer too small";
            default: return "Unknown error (" + errorCode + ")";
        }
    }

    /* A ridge-like pattern whose shape depends only on the finger's name, white outside an ellipse. */
    private static byte[] renderFinger(String finger) {
        byte[] seed = sha256(finger.getBytes(StandardCharsets.UTF_8));
        double cx = WIDTH * (0.35 + 0.3 * u(seed[0]));
        double cy = HEIGHT * (0.35 + 0.3 * u(seed[1]));
        double period = 7.0 + 4.0 * u(seed[2]);
        double squash = 0.6 + 0.8 * u(seed[3]);
        double twist = 2.0 * u(seed[4]) - 1.0;
        double phase = 2 * Math.PI * u(seed[5]);
        byte[] img = new byte[WIDTH * HEIGHT];
        double rx = WIDTH * 0.45, ry = HEIGHT * 0.45;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double dx = x - cx, dy = y - cy;
                double ex = (x - WIDTH / 2.0) / rx, ey = (y - HEIGHT / 2.0) / ry;
                int v;
                if (ex * ex + ey * ey > 1.0) {
                    v = 255;
                } else {
                    double r = Math.sqrt(dx * dx + dy * dy * squash * squash);
                    double ridge = Math.sin(2 * Math.PI * r / period + twist * Math.atan2(dy, dx) + phase);
                    v = (int) Math.round(128 + 100 * ridge);
                }
                img[y * WIDTH + x] = (byte) v;
            }
        }
        return img;
    }

    private static byte[] buildTemplate(byte[] key) {
        // The minutiae are derived from hashes of the key rather than found in the image, unlike a
        // real extractor.
        int count = 12 + (key[0] & 0xff) % 20;
        int size = HEADER_LENGTH + count * 6;
        byte[] t = new byte[size];
        writeHeader(t, "FMR", "020", size, 0, key);
        t[16] = (byte) (60 + (key[1] & 0xff) % 40);
        t[17] = (byte) count;
        byte[] chain = key;
        for (int i = 0; i < count; i++) {
            if (i % 5 == 0) chain = sha256(chain);
            int o = (i % 5) * 6;
            int mx = ((chain[o] & 0xff) << 8 | (chain[o + 1] & 0xff)) % WIDTH;
            int my = ((chain[o + 2] & 0xff) << 8 | (chain[o + 3] & 0xff)) % HEIGHT;
            int p = HEADER_LENGTH + i * 6;
            t[p] = (byte) (mx >> 8);
            t[p + 1] = (byte) mx;
            t[p + 2] = (byte) (my >> 8);
            t[p + 3] = (byte) my;
            t[p + 4] = chain[o + 4];
            t[p + 5] = (byte) (chain[o + 5] & 0x1);
        }
        return t;
    }

    private static void writeHeader(byte[] out, String magic, String version, int size, int flag, byte[] key) {
        byte[] m = magic.getBytes(StandardCharsets.US_ASCII);
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(m, 0, out, 0, 3);
        out[3] = 0;
        System.arraycopy(v, 0, out, 4, 3);
        out[7] = 0;
        out[8] = (byte) (size >>> 24);
        out[9] = (byte) (size >>> 16);
        out[10] = (byte) (size >>> 8);
        out[11] = (byte) size;
        out[12] = (byte) (WIDTH >> 8);
        out[13] = (byte) WIDTH;
        out[14] = (byte) (HEIGHT >> 8);
        out[15] = (byte) HEIGHT;
        out[16] = (byte) flag;
        out[17] = 0;
        System.arraycopy(key, 0, out, KEY_OFFSET, KEY_LENGTH);
    }

    private static byte[] readKey(byte[] record) {
        if (record == null || record.length < HEADER_LENGTH || record[3] != 0 || record[7] != 0) return null;
        String magic = new String(record, 0, 3, StandardCharsets.US_ASCII);
        if (!magic.equals("FMR") && !magic.equals("FIR")) return null;
        return Arrays.copyOfRange(record, KEY_OFFSET, KEY_OFFSET + KEY_LENGTH);
    }

    private static byte[] downsample(byte[] img) {
        int w = WIDTH / 4, h = HEIGHT / 4;
        byte[] out = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int dy = 0; dy < 4; dy++) {
                    for (int dx = 0; dx < 4; dx++) sum += img[(y * 4 + dy) * WIDTH + x * 4 + dx] & 0xff;
                }
                out[y * w + x] = (byte) (sum / 16);
            }
        }
        return out;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 4);
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    private static double u(byte b) {
        return (b & 0xff) / 255.0;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
