package com.calrilor.tool.core;

import java.util.ResourceBundle;

/**
 * Texts from the plentyText resource bundle.
 */
public class PlentyText {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("plentyText");

    public static String getString(String key) {
        return bundle.getString(key);
    }
}
