/*
 * Single-method callback that an implementer uses to refresh yesterday's batch list view.
 */
package com.melderio.example.Interface.batch;

public interface YesterdayBatchListInterface {
    void updateYesterdayBatchListView();
}
