package com.jaldara.lib.utils.constants;

/**
 * Holds only constants. The prefix has no trailing slash, so a path appended to it must start with
 * one.
 */
public class Paths {

    /**
     * Base URL of the app server (game-data dictionary, game update check).
     */
    public static final String PATH_PREFIX_GENERAL = "http://api.example";
}
