/*
 * Collects the text and file fields of a multipart/form-data request in two insertion-ordered
 * maps; put ignores a null key or value, and the package-private getters return the maps
 * themselves, not copies.
 */
package com.melsavio.utils.multipartrequest;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text fields and file fields of a multipart/form-data request.
 */
public class MultipartRequestParams {
    /**
     * A repeated key replaces its value but keeps its first position.
     */
    private final Map<String, String> stringParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            stringParams.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParams.put(key, file);
        }
    }

    Map<String, String> getStringParams() {
        return stringParams;
    }

    Map<String, File> getFileParams() {
        return fileParams;
    }
}
