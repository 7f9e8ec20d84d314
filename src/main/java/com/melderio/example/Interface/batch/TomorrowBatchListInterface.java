/*
 * Single-method callback that an implementer uses to refresh tomorrow's batch list view.
 */
package com.melderio.example.Interface.batch;

public interface TomorrowBatchListInterface {
    void updateTomorrowBatchListView();
}
