/*
 * Stand-in for JHotDraw's ResourceBundleUtil, which no registry here serves. It holds only
 * the members that the PDF panel calls, over a java.util.ResourceBundle.
 */
package org.jhotdraw.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleUtil {
    private final ResourceBundle resource;

    private ResourceBundleUtil(ResourceBundle resource) {
        this.resource = resource;
    }

    /**
     * Gets the bundle of the given base name, in the default locale.
     *
     * @throws MissingResourceException if there is no such bundle
     */
    public static ResourceBundleUtil getBundle(String baseName) {
        return new ResourceBundleUtil(ResourceBundle.getBundle(baseName));
    }

    /**
     * Gets the string for the key, or the key itself if the bundle has none.
     */
    public String getString(String key) {
        try {
            return resource.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Gets the text of the key: what getString(key + ".text") gives.
     */
    public String getTextProperty(String key) {
        return getString(key + ".text");
    }
}
