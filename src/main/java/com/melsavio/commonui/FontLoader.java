package com.melsavio.commonui;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets once and applies them to text views. A font that cannot
 * be loaded leaves the view's typeface unchanged.
 */
public class FontLoader {

    private static FontLoader instance;

    private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private FontLoader() {
    }

    public static synchronized FontLoader getInstance() {
        if (instance == null) {
            instance = new FontLoader();
        }
        return instance;
    }

    /**
     * fontName is a path inside the assets, e.g. "numbers.TTF".
     */
    public void applyFont(TextView textView, String fontName) {
        if (textView == null || fontName == null) {
            return;
        }
        Typeface typeface;
        synchronized (typefaces) {
            if (typefaces.containsKey(fontName)) {
                typeface = typefaces.get(fontName);
            } else {
                try {
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), fontName);
                } catch (RuntimeException e) {
                    typeface = null;
                }
                typefaces.put(fontName, typeface);
            }
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
