/* Stand-in for the record view library (not served by any registry): only the members this app calls. */
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    /** recordTime in milliseconds. */
    void onFinish(long recordTime);

    void onLessThanSecond();
}
