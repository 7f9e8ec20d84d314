/*
 * Gives screens LiveData for a batch's classes and materials. Each call asks the batch API object
 * for a LiveData and stores it in a field.
 */
package com.melderio.example.student.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melderio.example.student.dao.BatchMaterialData;
import com.melderio.example.student.dao.ClassStudentsData;
import com.melderio.example.student.networking.BatchAPICall;

public class BatchViewModel extends ViewModel {
    private MutableLiveData<ClassStudentsData> classStudentsDataMutableLiveData;
    private MutableLiveData<BatchMaterialData> batchMaterialDataMutableLiveData;
    private BatchAPICall batchAPICall;

    public void init() {
        batchAPICall = BatchAPICall.getInstance();
    }

    /**
     * Fetches the API object itself if init() was skipped. Each call runs getClasses() again and
     * replaces the stored LiveData, so keep observing the returned one rather than calling
     * repeatedly.
     */
    public LiveData<ClassStudentsData> getClassList() {
        if (batchAPICall == null)
            batchAPICall = BatchAPICall.getInstance();
        classStudentsDataMutableLiveData = batchAPICall.getClasses();
        return classStudentsDataMutableLiveData;
    }

    /**
     * Works like getClassList(). batch_id is passed to getMaterial() without a null or empty
     * check.
     */
    public LiveData<BatchMaterialData> getMaterialList(String batch_id) {
        if (batchAPICall == null)
            batchAPICall = BatchAPICall.getInstance();
        batchMaterialDataMutableLiveData = batchAPICall.getMaterial(batch_id);
        return batchMaterialDataMutableLiveData;
    }
}
