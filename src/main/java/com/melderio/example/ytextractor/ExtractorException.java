/*
 * Checked exception that carries only a message; the extractor passes it to the listener's error
 * callback.
 */
package com.melderio.example.ytextractor;

/**
 * Why a video's streams could not be read: no answer, an error status or an answer that is not a
 * player response.
 */
public class ExtractorException extends Exception {

    public ExtractorException(String message) {
        super(message);
    }
}
