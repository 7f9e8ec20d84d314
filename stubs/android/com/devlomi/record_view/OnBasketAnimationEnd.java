/* Stand-in for the record view library (not served by any registry): only the members this app calls. */
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
