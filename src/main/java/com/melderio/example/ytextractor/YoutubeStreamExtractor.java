/*
 * Extract builds one GET request, enqueues it on a new OkHttpClient and returns at once, and
 * OkHttp then calls back on a background thread. A successful answer is parsed by Gson into the
 * nested PlayerResponse and StreamingData classes, whose field names match the JSON keys. Every
 * outcome, success or failure, is posted through mainHandler, so the listener only ever runs on
 * the main thread. The only state is the final listener and handler, so one instance can serve
 * several Extract calls, each answered on its own.
 */
package com.melderio.example.ytextractor;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.melderio.example.api_package.APIClient;
import com.melderio.example.utils.Util;
import com.melderio.example.ytextractor.model.YTMedia;
import com.melderio.example.ytextractor.model.YTSubtitles;
import com.melderio.example.ytextractor.model.YoutubeMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the streams of a YouTube video from its player response: streamingData.adaptiveFormats
 * (video-only and audio-only streams) and streamingData.formats (muxed ones). YouTube itself
 * cannot be reached, so the response is asked from the server of the base-URL setting under
 * youtube/&lt;video id&gt;. Extract takes a video id or link, works in the background and answers
 * the listener on the main thread.
 */
public class YoutubeStreamExtractor {

    /**
     * For each Extract call exactly one of these two methods runs, always on the main thread.
     */
    public interface ExtractorListner {
        void onExtractionGoesWrong(ExtractorException e);

        void onExtractionDone(List<YTMedia> adativeStream, List<YTMedia> muxedStream, List<YTSubtitles> subList, YoutubeMeta ytMeta);
    }

    private final ExtractorListner listener;
    /**
     * Bound to the main looper, so Runnables posted from OkHttp's callback threads run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YoutubeStreamExtractor(ExtractorListner listener) {
        this.listener = listener;
    }

    /**
     * The player response is read without signing in to any account.
     */
    public YoutubeStreamExtractor useDefaultLogin() {
        // Changes no state; returning the same instance lets a caller chain Extract after it.
        return this;
    }

    public void Extract(String videoId) {
        Request request = new Request.Builder().url(APIClient.getBaseUrl() + "youtube/" + Util.getYouTubeId(videoId)).build();
        // A fresh client is built for every call; enqueue runs the request off the caller's
        // thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No answer at all, such as a refused connection or a timeout, is reported with
                // the exception's toString as the message.
                goesWrong(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Any non-2xx status is reported without reading the body, for example
                        // "HTTP 404".
                        goesWrong("HTTP " + response.code());
                        return;
                    }
                    // Gson fills the private fields by name and ignores unknown keys; an empty
                    // body gives null, and text that is not JSON throws, which the catch below
                    // turns into an error.
                    final PlayerResponse player = new Gson().fromJson(response.body().string(), PlayerResponse.class);
                    // Only the top two levels are checked, so formats or adaptiveFormats can still
                    // be null and are handed on as they are.
                    if (player == null || player.streamingData == null) {
                        goesWrong("no streams");
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Adaptive streams go first and muxed ones second, matching the
                            // listener's parameters; subtitles are always a new empty list.
                            listener.onExtractionDone(player.streamingData.adaptiveFormats, player.streamingData.formats,
                                    new ArrayList<YTSubtitles>(), player.videoDetails);
                        }
                    });
                } catch (Exception e) {
                    // This catches body-read failures and malformed JSON, so the listener still
                    // gets exactly one answer.
                    goesWrong(e.toString());
                } finally {
                    // The finally block also runs after the early returns, so the response is
                    // closed on every path.
                    response.close();
                }
            }
        });
    }

    /**
     * Wraps the text in an ExtractorException and posts it, so errors reach the listener on the
     * main thread just as results do.
     */
    private void goesWrong(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExtractionGoesWrong(new ExtractorException(message));
            }
        });
    }

    /**
     * Gson fills these fields reflectively, so no setters or constructor are needed; only the
     * parts the extractor reads are declared.
     */
    private static class PlayerResponse {
        private YoutubeMeta videoDetails;
        private StreamingData streamingData;
    }

    /**
     * formats holds the muxed streams, and adaptiveFormats holds the separate video and audio
     * streams.
     */
    private static class StreamingData {
        private List<YTMedia> formats;
        private List<YTMedia> adaptiveFormats;
    }
}
