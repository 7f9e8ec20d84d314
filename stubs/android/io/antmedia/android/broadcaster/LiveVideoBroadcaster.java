/* Plain stand-in for the Ant Media Android broadcaster (not served by any registry): only the members this app calls; no camera, no RTMP. */
package io.antmedia.android.broadcaster;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.IBinder;

import io.antmedia.android.broadcaster.utils.Resolution;

/**
 * A bound service that records what it is asked to do. startBroadcasting(url) succeeds (and
 * isConnected() turns true) for a non-empty rtmp:// or rtmps:// url and records it;
 * stopBroadcasting()/pause() disconnect. openCamera needs the CAMERA and RECORD_AUDIO permissions;
 * without them it asks for them (request code 8954), as requestPermission() does.
 * Test hooks: getBroadcastUrl() (url of the last successful start), getResolution(),
 * getCameraId() (-1 = no camera open).
 */
public class LiveVideoBroadcaster extends Service implements ILiveVideoBroadcaster {
    private static final int PERMISSION_REQUEST_CODE = 8954;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private final IBinder binder = new LocalBinder();
    private Activity activity;
    private GLSurfaceView glView;
    private volatile boolean connected;
    private volatile String broadcastUrl;
    private Resolution resolution;
    private boolean adaptiveStreaming;
    private int cameraId = -1;

    public class LocalBinder extends Binder {
        public ILiveVideoBroadcaster getService() {
            return LiveVideoBroadcaster.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopBroadcasting();
        cameraId = -1;
        super.onDestroy();
    }

    @Override
    public void init(Activity activity, GLSurfaceView glView) {
        this.activity = activity;
        this.glView = glView;
    }

    @Override
    public boolean isPermissionGranted() {
        android.content.Context c = activity != null ? activity : this;
        for (String p : PERMISSIONS) {
            if (c.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @Override
    public void requestPermission() {
        if (activity != null) activity.requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void openCamera(int cameraId) {
        if (!isPermissionGranted()) {
            requestPermission();
            return;
        }
        this.cameraId = cameraId;
    }

    @Override
    public void changeCamera() {
        if (cameraId >= 0) cameraId = cameraId == 0 ? 1 : 0;
    }

    @Override
    public void setAdaptiveStreaming(boolean enable) {
        adaptiveStreaming = enable;
    }

    @Override
    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    @Override
    public boolean startBroadcasting(String rtmpUrl) {
        String url = rtmpUrl == null ? "" : rtmpUrl.trim();
        String lower = url.toLowerCase(java.util.Locale.ROOT);
        if (!(lower.startsWith("rtmp://") || lower.startsWith("rtmps://")) || url.length() <= 8) {
            connected = false;
            return false;
        }
        broadcastUrl = url;
        connected = true;
        return true;
    }

    @Override
    public void stopBroadcasting() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void pause() {
        stopBroadcasting();
    }

    /** Test hook: the url of the last successful startBroadcasting, or null. */
    public String getBroadcastUrl() {
        return broadcastUrl;
    }

    /** Test hook: the resolution last set (may be null). */
    public Resolution getResolution() {
        return resolution;
    }

    /** Test hook: the open camera, -1 if none. */
    public int getCameraId() {
        return cameraId;
    }
}
