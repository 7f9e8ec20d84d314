package com.melderio.example.utils;

import android.os.Handler;
import android.os.Looper;

import com.melderio.example.config.Config;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads files one request each, as multipart forms under the caller's base URL, on a background
 * thread. Progress and the final result reach the callback on the main thread; onFinish gets the
 * response bodies in the order of the files.
 */
public class FileUploader {

    public interface FileUploaderCallback {
        void onError();

        void onFinish(String[] responses);

        void onProgressUpdate(int currentpercent, int totalpercent, int filenumber);
    }

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void uploadFiles(boolean isFree, String baseUrl, String subjectId, String chapterId, int productType, String batchId,
                            String fileName, String fileField, String month, String year, String attemptCount,
                            File[] files, FileUploaderCallback callback) {
        MultipartBody.Builder fields = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("free", String.valueOf(isFree))
                .addFormDataPart("subject_id", subjectId)
                .addFormDataPart("chapter_id", chapterId)
                .addFormDataPart("type", String.valueOf(productType))
                .addFormDataPart("batch_id", batchId)
                .addFormDataPart("name", fileName)
                .addFormDataPart("month", month)
                .addFormDataPart("year", year)
                .addFormDataPart("attempt_count", attemptCount);
        upload(baseUrl + "uploadMaterial", fields, fileField, files, callback);
    }

    public void uploadAssignment(String baseUrl, int docType, String fileField, File[] files, FileUploaderCallback callback) {
        upload(baseUrl + "uploadAssignment", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(docType)), fileField, files, callback);
    }

    public void uploadAssignmentStudent(String baseUrl, int docType, String fileField, File[] files, FileUploaderCallback callback) {
        upload(baseUrl + "uploadAssignmentStudent", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(docType)), fileField, files, callback);
    }

    public void uploadAttachment(String baseUrl, int materialType, String liveClassId, String name, String fileField,
                                 File[] files, FileUploaderCallback callback) {
        upload(baseUrl + "uploadAttachment", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(materialType))
                .addFormDataPart("liveclass_id", liveClassId)
                .addFormDataPart("name", name), fileField, files, callback);
    }

    /**
     * The builder's form fields go with every file; the callback's totalpercent runs over all
     * files together.
     */
    private void upload(final String url, final MultipartBody.Builder fields, final String fileField, final File[] files,
                        final FileUploaderCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] responses = new String[files.length];
                try {
                    long total = 0;
                    for (File file : files) total += file.length();
                    long sentBefore = 0;
                    MultipartBody base = fields.build();
                    for (int i = 0; i < files.length; i++) {
                        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        for (MultipartBody.Part part : base.parts()) body.addPart(part);
                        body.addFormDataPart(fileField, files[i].getName(),
                                new ProgressBody(files[i], i + 1, sentBefore, Math.max(total, 1), callback));
                        Request request = new Request.Builder().url(url)
                                .header("Authorization", Config.getJwtToken())
                                .post(body.build()).build();
                        try (Response response = client.newCall(request).execute()) {
                            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                            responses[i] = response.body().string();
                        }
                        sentBefore += files[i].length();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(responses);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        }).start();
    }

    private class ProgressBody extends RequestBody {
        private final File file;
        private final int fileNumber;
        private final long sentBefore, total;
        private final FileUploaderCallback callback;

        ProgressBody(File file, int fileNumber, long sentBefore, long total, FileUploaderCallback callback) {
            this.file = file;
            this.fileNumber = fileNumber;
            this.sentBefore = sentBefore;
            this.total = total;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long length = Math.max(file.length(), 1);
            long sent = 0;
            try (Source source = Okio.source(file)) {
                okio.Buffer buffer = new okio.Buffer();
                long read;
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    sent += read;
                    final int current = (int) (100 * sent / length);
                    final int overall = (int) (100 * (sentBefore + sent) / total);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgressUpdate(current, overall, fileNumber);
                        }
                    });
                }
            }
        }
    }
}
