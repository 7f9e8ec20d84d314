package com.melderio.example.ytextractor.model;

/**
 * The details part (videoDetails) of a video's player response; the players read nothing of it.
 */
public class YoutubeMeta {
}
