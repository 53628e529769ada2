/*
 * Holds one stock image result as a pair of URLs, a web-format preview and a full HD version, set
 * once at construction.
 */
package com.velritia.eraser.tool.picker.model;

public class Hit {
    private String webFormatURL;
    private String fullHDURL;

    public Hit(String webFormatURL, String fullHDURL) {
        this.webFormatURL = webFormatURL;
        this.fullHDURL = fullHDURL;
    }

    public String getFullHDURL() {
        return fullHDURL;
    }

    public String getWebFormatURL() {
        return webFormatURL;
    }

}
