/* Plain stand-in for the Ant Media Android broadcaster (not served by any registry): only the members this app calls; no camera, no RTMP. */
package io.antmedia.android.broadcaster;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import io.antmedia.android.broadcaster.utils.Resolution;

public interface ILiveVideoBroadcaster {
    void init(Activity activity, GLSurfaceView glView);

    boolean isPermissionGranted();

    /** Asks for CAMERA and RECORD_AUDIO with request code 8954. */
    void requestPermission();

    void openCamera(int cameraId);

    void changeCamera();

    void setAdaptiveStreaming(boolean enable);

    void setResolution(Resolution resolution);

    /** Blocking: connects to the RTMP url and starts streaming; true on success. */
    boolean startBroadcasting(String rtmpUrl);

    void stopBroadcasting();

    boolean isConnected();

    void pause();
}
