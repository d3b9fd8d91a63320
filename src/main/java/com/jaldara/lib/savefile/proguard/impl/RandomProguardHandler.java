package com.jaldara.lib.savefile.proguard.impl;

import com.jaldara.lib.savefile.proguard.ProguardHandler;

import java.util.UUID;

/**
 * A random name that keeps the extension of the given one.
 */
public class RandomProguardHandler implements ProguardHandler {

    @Override
    public String proguard(String name) {
        // The extension starts at the last dot, so "save.tar.gz" keeps only ".gz" and ".nomedia"
        // is kept whole. A name with no dot gets no extension.
        int dot = name.lastIndexOf('.');
        // Each call gives a new random name, even for the same input.
        return UUID.randomUUID().toString() + (dot == -1 ? "" : name.substring(dot));
    }
}
