/*
 * Caches decoded JsonNode values by int key, calling the supplied Loader to produce missing ones.
 */
package com.maxmind.db;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public interface NodeCache {
    JsonNode get(int key, Loader loader) throws IOException;

    interface Loader {
        JsonNode load(int key) throws IOException;
    }
}
