/* Plain stand-in for youtube-jextractor (YouTube cannot be reached here; the extractor reads stream data from the backend replacement): only the members this app calls. */
package com.github.kotvertolet.youtubejextractor.exception;

/** The video data could not be fetched (connection failure or server error). */
public class YoutubeRequestException extends Exception {
    public YoutubeRequestException(String message) {
        super(message);
    }

    public YoutubeRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
