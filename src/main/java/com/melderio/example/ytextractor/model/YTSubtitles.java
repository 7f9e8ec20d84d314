package com.melderio.example.ytextractor.model;

/**
 * A subtitle track of a video. The players show none, so the extractor hands over an empty list.
 */
public class YTSubtitles {
}
