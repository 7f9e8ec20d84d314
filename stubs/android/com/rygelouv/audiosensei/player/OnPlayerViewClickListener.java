/* Stand-in for the audio player view library (not served by any registry): only the members this app calls. */
package com.rygelouv.audiosensei.player;

import android.view.View;

public interface OnPlayerViewClickListener {
    void onPlayerViewClick(View view);
}
