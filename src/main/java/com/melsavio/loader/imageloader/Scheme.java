package com.melsavio.loader.imageloader;

/**
 * Scheme of an image uri, as ImageFetcher tells network images from local files.
 */
public enum Scheme {
    HTTP("http"), HTTPS("https"), FILE("file");

    private final String prefix;

    Scheme(String scheme) {
        this.prefix = scheme + "://";
    }

    /**
     * The scheme the uri starts with, null for none of these.
     */
    public static Scheme getAttatchedScheme(String uri) {
        if (uri != null) {
            String lower = uri.toLowerCase();
            for (Scheme scheme : values()) {
                if (lower.startsWith(scheme.prefix)) {
                    return scheme;
                }
            }
        }
        return null;
    }

    /**
     * The uri without this scheme's prefix, e.g. "file:///sdcard/a.jpg" gives "/sdcard/a.jpg".
     */
    public String cropUri(String uri) {
        return uri.substring(prefix.length());
    }
}
