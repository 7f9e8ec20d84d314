/*
 * Single-method callback that an implementer uses to refresh today's batch list view.
 */
package com.melderio.example.Interface.batch;

public interface TodayBatchListInterface {
    void updateTodayBatchListView();
}
