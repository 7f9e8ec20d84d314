/* Stand-in for the skeleton library (not served by any registry): only the members this app calls. */
package com.ethanhua.skeleton;

/** A placeholder currently on screen; hide() puts the real content back. */
public interface SkeletonScreen {
    void hide();
}
