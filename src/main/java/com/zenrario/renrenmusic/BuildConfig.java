package com.zenrario.renrenmusic;

/**
 * Build constants of the app.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zenrario.renrenmusic";
}
