/*
 * Keeps one process-wide BatchesResponseData, so code that holds no reference to it can still read
 * the batches stored here.
 */
package com.melderio.example.dao.singleton;

import com.melderio.example.dao.BatchesResponseData;

public class BatchSingletonClass {

    private static BatchSingletonClass single_instance = null;
    /**
     * Public as well as exposed through the accessors, and null until something assigns it.
     */
    public BatchesResponseData batchesResponseData;

    private BatchSingletonClass()
    {

    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static BatchSingletonClass getInstance()
    {
        if (single_instance == null)
            single_instance = new BatchSingletonClass();

        return single_instance;
    }

    public BatchesResponseData getBatchesResponseData() {
        return batchesResponseData;
    }

    public void setBatchesResponseData(BatchesResponseData batchesResponseData) {
        this.batchesResponseData = batchesResponseData;
    }
}
