/*
 * Wraps the teacher-side batch, class, student-list and report endpoints of the shared Retrofit
 * APIInterface so that each request hands back LiveData. Each public method creates a new
 * MutableLiveData, queues the request with Config.getJwtToken() as its first argument, and returns
 * at once with no value set. The callback fills the LiveData later: the response body on success,
 * or null for an HTTP error, an empty body, a transport failure or a rejected body code. Every
 * callback also calls Util.dismissProDialog, whatever the outcome. Instances share nothing except
 * the lazily created singleton and its APIInterface.
 */
package com.melderio.example.teacher.networking;

import androidx.lifecycle.MutableLiveData;

import com.melderio.example.api_package.APIClient;
import com.melderio.example.api_package.APIInterface;
import com.melderio.example.config.Config;
import com.melderio.example.dao.GenericData;
import com.melderio.example.dao.UserTeachersResponseData;
import com.melderio.example.dao.batches.BatchIdData;
import com.melderio.example.teacher.dao.BlockStudentData;
import com.melderio.example.teacher.dao.ClassDetailsData;
import com.melderio.example.teacher.dao.ClassListData;
import com.melderio.example.teacher.dao.CreateBatchRequest;
import com.melderio.example.teacher.dao.CreateClassData;
import com.melderio.example.teacher.dao.FreeStudentEnrollData;
import com.melderio.example.teacher.dao.ManageStudentRequest;
import com.melderio.example.teacher.dao.MaterialReportData;
import com.melderio.example.teacher.dao.PaidOTStudentData;
import com.melderio.example.teacher.dao.PaidSubStudentData;
import com.melderio.example.teacher.dao.PrivateStudentsData;
import com.melderio.example.teacher.dao.PurchaseData;
import com.melderio.example.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no per-request state, so one instance can serve any number of requests at once; each
 * result lives only in the LiveData that its own method returned.
 */
public class BatchAPICall {

    /**
     * Filled by the first getInstance call and kept for the life of the process.
     */
    private static BatchAPICall batchAPICall;
    /**
     * Built once for each BatchAPICall instance; with the singleton, every method in this class
     * shares one service proxy.
     */
    private APIInterface apiInterface = APIClient.createService(APIInterface.class);

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static BatchAPICall getInstance() {
        if (batchAPICall == null) {
            batchAPICall = new BatchAPICall();
        }
        return batchAPICall;
    }

    /**
     * Callers must observe the returned LiveData, because the teacher list arrives after this
     * method has returned. A null value covers HTTP errors, failures and an empty teacher list
     * alike, so a null alone cannot tell "no teachers" apart from "request failed".
     */
    public MutableLiveData<UserTeachersResponseData> getTeachers() {
        // Each call gets a new LiveData, so an observer of an earlier call never sees the results
        // of later calls.
        final MutableLiveData<UserTeachersResponseData> data = new MutableLiveData<>();

        // The try guards only the synchronous part: reading the token, building the call and
        // enqueueing it. Errors that occur during the request arrive in onFailure instead.
        try {
            // The token is read at call time, so a token changed after this point does not affect
            // a request that is already queued.
            apiInterface.userTeachersResponse(Config.getJwtToken()).enqueue(new Callback<UserTeachersResponseData>() {
                @Override
                public void onResponse(Call<UserTeachersResponseData> call, Response<UserTeachersResponseData> response) {
                    // Dismissed before any value is set, so the dialog is gone by the time
                    // observers react, on every path including errors.
                    Util.dismissProDialog();
                    // isSuccessful checks the HTTP status (2xx), while getCode below checks a
                    // status field inside the body; both must pass to deliver data.
                    if (response.isSuccessful() && response.body() != null) {
                        UserTeachersResponseData userTeachersData = response.body();

                        if (userTeachersData != null) {
                            // A body code other than 200 matches neither branch here, so no value
                            // is set and observers receive nothing for this call. For example,
                            // HTTP 200 with body code 401 leaves the LiveData unset.
                            if (userTeachersData.getCode() == 200) {
                                // A body with code 200 but zero teachers is reported as null, the
                                // same as a failure.
                                if (userTeachersData.getTeachers().size() > 0) {
                                    data.setValue(userTeachersData);
                                } else {
                                    data.setValue(null);
                                }
                            }
                        } else {
                            data.setValue(null);
                        }

                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<UserTeachersResponseData> call, Throwable t) {
                    // Only the cause is printed, and that cause may itself be null, so the log
                    // line can read "null" even when a failure occurred.
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            // This value is set on the calling thread before the method returns, so an observer
            // added afterwards still receives the null.
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Unlike the getters, this method has no try block, so an exception thrown while building or
     * enqueueing the request reaches the caller. Any non-200 body code is turned into an explicit
     * null rather than being left unset.
     */
    public MutableLiveData<CreateClassData> createBatch(CreateBatchRequest request) {
        final MutableLiveData<CreateClassData> data = new MutableLiveData<>();

        apiInterface.createBatchV2(Config.getJwtToken(), request).enqueue(new Callback<CreateClassData>() {
            @Override
            public void onResponse(Call<CreateClassData> call, Response<CreateClassData> response) {
                Util.dismissProDialog();
                // The HTTP status and a non-null body must both hold before the body's own code is
                // checked; for example, HTTP 500 gives a null body and ends in the null branch.
                if (response.isSuccessful() && (response.body() != null)) {
                    CreateClassData createBatchData = response.body();
                    // Only body code 200 counts as created; any other code, such as 400, delivers
                    // null, so callers see a rejected creation the same way as a network failure.
                    if (createBatchData.getCode() == 200) {
                        data.setValue(createBatchData);
                    } else {
                        data.setValue(null);
                    }
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<CreateClassData> call, Throwable e) {
                System.out.println(e.getCause());
                // Prints the full stack trace besides the cause, so failures here log more detail
                // than failures in the getters.
                e.printStackTrace();
                data.setValue(null);
                Util.dismissProDialog();
            }
        });
        return data;
    }

    /**
     * Follows the same steps as getTeachers, with the batch list in place of the teacher list: an
     * empty batch list becomes null, and a non-200 body code sets nothing.
     */
    public MutableLiveData<ClassListData> getClassList() {
        final MutableLiveData<ClassListData> data = new MutableLiveData<>();

        try {
            apiInterface.getClassList(Config.getJwtToken()).enqueue(new Callback<ClassListData>() {
                @Override
                public void onResponse(Call<ClassListData> call, Response<ClassListData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        ClassListData classListData = response.body();

                        if (classListData != null) {
                            if (classListData.getCode() == 200) {
                                // Zero batches is reported as null, so a screen that treats null
                                // as an error shows an error for a teacher who has no classes yet.
                                if (classListData.getBatches().size() > 0) {
                                    data.setValue(classListData);
                                } else {
                                    data.setValue(null);
                                }
                            }
                        } else {
                            data.setValue(null);
                        }

                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<ClassListData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Unlike the list getters, this one checks no list size: any body with code 200 is delivered
     * as is. A non-200 body code leaves the LiveData unset.
     */
    public MutableLiveData<ClassDetailsData> getClassDetails(String batchId) {
        final MutableLiveData<ClassDetailsData> data = new MutableLiveData<>();

        try {
            // batchId is passed through unchanged; this method does not check it for null or
            // empty.
            apiInterface.getClassDetails(Config.getJwtToken(), batchId).enqueue(new Callback<ClassDetailsData>() {
                @Override
                public void onResponse(Call<ClassDetailsData> call, Response<ClassDetailsData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        ClassDetailsData classDetailsData = response.body();

                        if (classDetailsData != null) {
                            if (classDetailsData.getCode() == 200) {
                                data.setValue(classDetailsData);
                            }
                        } else {
                            data.setValue(null);
                        }

                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<ClassDetailsData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Fetches the free-enrolment students of one batch, with the same rules as getClassDetails:
     * code 200 delivers the body, a non-200 code sets nothing, and HTTP or transport errors give
     * null.
     */
    public MutableLiveData<FreeStudentEnrollData> getFreeClassStudent(String batchId) {
        final MutableLiveData<FreeStudentEnrollData> data = new MutableLiveData<>();

        try {
            apiInterface.getFreeEnrollStudent(Config.getJwtToken(), batchId).enqueue(new Callback<FreeStudentEnrollData>() {
                @Override
                public void onResponse(Call<FreeStudentEnrollData> call, Response<FreeStudentEnrollData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        FreeStudentEnrollData freeStudentsData = response.body();

                        if (freeStudentsData != null) {
                            if (freeStudentsData.getCode() == 200) {
                                data.setValue(freeStudentsData);
                            }
                        } else {
                            data.setValue(null);
                        }

                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<FreeStudentEnrollData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Calls the getFreeBlockStudent endpoint and delivers a BlockStudentData body. The rules match
     * getFreeClassStudent: code 200 delivers the body, a non-200 body code sets nothing, and other
     * errors give null.
     */
    public MutableLiveData<BlockStudentData> getBlockClassStudent(String batchId) {
        final MutableLiveData<BlockStudentData> data = new MutableLiveData<>();

        try {
            apiInterface.getFreeBlockStudent(Config.getJwtToken(), batchId).enqueue(new Callback<BlockStudentData>() {
                @Override
                public void onResponse(Call<BlockStudentData> call, Response<BlockStudentData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        BlockStudentData blockStudentsData = response.body();

                        if (blockStudentsData != null) {
                            if (blockStudentsData.getCode() == 200) {
                                data.setValue(blockStudentsData);
                            }
                        } else {
                            data.setValue(null);
                        }

                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<BlockStudentData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Purchase students of one batch, handled like the other per-batch getters; a body with code
     * 200 is delivered even if its lists are empty.
     */
    public MutableLiveData<PurchaseData> getPurchaseClassStudent(String batchId) {
        final MutableLiveData<PurchaseData> data = new MutableLiveData<>();

        try {
            apiInterface.getPurchaseStudent(Config.getJwtToken(), batchId).enqueue(new Callback<PurchaseData>() {
                @Override
                public void onResponse(Call<PurchaseData> call, Response<PurchaseData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        PurchaseData purchaseData = response.body();

                        if (purchaseData != null) {
                            if (purchaseData.getCode() == 200) {
                                data.setValue(purchaseData);
                            }
                        } else {
                            data.setValue(null);
                        }

                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<PurchaseData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Private students of one batch, handled like the other per-batch getters: code 200 delivers
     * the body, a non-200 code leaves the value unset, and errors give null.
     */
    public MutableLiveData<PrivateStudentsData> getPrivateClassStudent(String batchId) {
        final MutableLiveData<PrivateStudentsData> data = new MutableLiveData<>();

        try {
            apiInterface.getPrivateStudent(Config.getJwtToken(), batchId).enqueue(new Callback<PrivateStudentsData>() {
                @Override
                public void onResponse(Call<PrivateStudentsData> call, Response<PrivateStudentsData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        PrivateStudentsData privateStudentsData = response.body();

                        if (privateStudentsData != null) {
                            if (privateStudentsData.getCode() == 200) {
                                data.setValue(privateStudentsData);
                            }
                        } else {
                            data.setValue(null);
                        }
                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<PrivateStudentsData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Students of one batch from the getPaidOtStudent endpoint, handled like the other per-batch
     * getters.
     */
    public MutableLiveData<PaidOTStudentData> getPaidOtClassStudent(String batchId) {
        final MutableLiveData<PaidOTStudentData> data = new MutableLiveData<>();

        try {
            apiInterface.getPaidOtStudent(Config.getJwtToken(), batchId).enqueue(new Callback<PaidOTStudentData>() {
                @Override
                public void onResponse(Call<PaidOTStudentData> call, Response<PaidOTStudentData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        PaidOTStudentData paidStudentsData = response.body();

                        if (paidStudentsData != null) {
                            if (paidStudentsData.getCode() == 200) {
                                data.setValue(paidStudentsData);
                            }
                        } else {
                            data.setValue(null);
                        }
                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<PaidOTStudentData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Students of one batch from the getPaidSubStudent endpoint, handled like the other per-batch
     * getters.
     */
    public MutableLiveData<PaidSubStudentData> getPaidSubClassStudent(String batchId) {
        final MutableLiveData<PaidSubStudentData> data = new MutableLiveData<>();

        try {
            apiInterface.getPaidSubStudent(Config.getJwtToken(), batchId).enqueue(new Callback<PaidSubStudentData>() {
                @Override
                public void onResponse(Call<PaidSubStudentData> call, Response<PaidSubStudentData> response) {
                    Util.dismissProDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        PaidSubStudentData paidStudentsData = response.body();

                        if (paidStudentsData != null) {
                            if (paidStudentsData.getCode() == 200) {
                                data.setValue(paidStudentsData);
                            }
                        } else {
                            data.setValue(null);
                        }
                    } else {
                        data.setValue(null);
                    }
                }

                @Override
                public void onFailure(Call<PaidSubStudentData> call, Throwable t) {
                    System.out.println(t.getCause());
                    data.setValue(null);
                    Util.dismissProDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            data.setValue(null);
        }
        return data;
    }

    /**
     * Sends the same CreateBatchRequest type as createBatch, but to editBatchV2, and expects only
     * a GenericData status. As in createBatch, there is no try block, and any body code other than
     * 200 delivers null.
     */
    public MutableLiveData<GenericData> editBatch(CreateBatchRequest request) {
        final MutableLiveData<GenericData> data = new MutableLiveData<>();

        apiInterface.editBatchV2(Config.getJwtToken(), request).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && (response.body() != null)) {
                    GenericData createBatchData = response.body();
                    // An edit that the server rejects with a non-200 body code is shown to
                    // observers as null, the same as a network failure.
                    if (createBatchData.getCode() == 200) {
                        data.setValue(createBatchData);
                    } else {
                        data.setValue(null);
                    }
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable e) {
                System.out.println(e.getCause());
                e.printStackTrace();
                data.setValue(null);
                Util.dismissProDialog();
            }
        });
        return data;
    }

    /**
     * Sends a ManageStudentRequest and delivers the GenericData reply only when its body code is
     * 200; otherwise it delivers null. Exceptions raised before the request is queued reach the
     * caller.
     */
    public MutableLiveData<GenericData> manageStudents(ManageStudentRequest request) {
        final MutableLiveData<GenericData> data = new MutableLiveData<>();

        apiInterface.manageStudent(Config.getJwtToken(), request).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && (response.body() != null)) {
                    GenericData createBatchData = response.body();
                    if (createBatchData.getCode() == 200) {
                        data.setValue(createBatchData);
                    } else {
                        data.setValue(null);
                    }
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable e) {
                System.out.println(e.getCause());
                e.printStackTrace();
                data.setValue(null);
                Util.dismissProDialog();
            }
        });
        return data;
    }

    /**
     * Sends the batch id inside a request body rather than as a bare string, then follows the
     * create/edit pattern: body code 200 delivers the reply, and anything else delivers null.
     */
    public MutableLiveData<GenericData> deleteBatchById(String batchId) {
        final MutableLiveData<GenericData> data = new MutableLiveData<>();
        // Create batch ID object
        BatchIdData batchIdData = new BatchIdData(batchId);

        // The id is wrapped in BatchIdData first because deleteBatchByID takes that object as its
        // argument.
        apiInterface.deleteBatchByID(Config.getJwtToken(), batchIdData).enqueue(new Callback<GenericData>() {
            @Override
            public void onResponse(Call<GenericData> call, Response<GenericData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && (response.body() != null)) {
                    GenericData deleteBatchData = response.body();
                    if (deleteBatchData.getCode() == 200) {
                        data.setValue(deleteBatchData);
                    } else {
                        data.setValue(null);
                    }
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<GenericData> call, Throwable e) {
                System.out.println(e.getCause());
                e.printStackTrace();
                data.setValue(null);
                Util.dismissProDialog();
            }
        });
        return data;
    }

    /**
     * filterDate is passed unchanged to the materialReport endpoint; its expected format is
     * whatever that endpoint accepts, since this method does not check it.
     */
    public MutableLiveData<MaterialReportData> getReports(String filterDate) {
        final MutableLiveData<MaterialReportData> data = new MutableLiveData<>();

        apiInterface.materialReport(Config.getJwtToken(), filterDate).enqueue(new Callback<MaterialReportData>() {
            @Override
            public void onResponse(Call<MaterialReportData> call, Response<MaterialReportData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && (response.body() != null)) {
                    MaterialReportData materialReportData = response.body();
                    // Only body code 200 delivers the report; any other code or an HTTP error
                    // delivers null.
                    if (materialReportData.getCode() == 200) {
                        data.setValue(materialReportData);
                    } else {
                        data.setValue(null);
                    }
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<MaterialReportData> call, Throwable e) {
                System.out.println(e.getCause());
                e.printStackTrace();
                data.setValue(null);
                Util.dismissProDialog();
            }
        });
        return data;
    }

    /**
     * Same handling as getReports, but it sends an explicit start and end date to
     * materialReportDate; this method does not check their order or format.
     */
    public MutableLiveData<MaterialReportData> getReportsByDate(String startDate, String endDate) {
        final MutableLiveData<MaterialReportData> data = new MutableLiveData<>();

        apiInterface.materialReportDate(Config.getJwtToken(), startDate, endDate).enqueue(new Callback<MaterialReportData>() {
            @Override
            public void onResponse(Call<MaterialReportData> call, Response<MaterialReportData> response) {
                Util.dismissProDialog();
                if (response.isSuccessful() && (response.body() != null)) {
                    MaterialReportData materialReportData = response.body();
                    // As in getReports, a non-200 body code is turned into null rather than left
                    // unset.
                    if (materialReportData.getCode() == 200) {
                        data.setValue(materialReportData);
                    } else {
                        data.setValue(null);
                    }
                } else {
                    data.setValue(null);
                }
            }

            @Override
            public void onFailure(Call<MaterialReportData> call, Throwable e) {
                System.out.println(e.getCause());
                e.printStackTrace();
                data.setValue(null);
                Util.dismissProDialog();
            }
        });
        return data;
    }
}
