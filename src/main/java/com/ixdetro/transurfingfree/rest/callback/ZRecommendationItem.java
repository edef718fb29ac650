/*
 * Gson model of one element of ZRecommendation's added list: five string fields bound by
 * @SerializedName to snake_case JSON keys, with plain getters and setters. None of the fields has
 * an initializer, so a key missing from the reply leaves its field null, and callers must check
 * before use.
 */
package com.ixdetro.transurfingfree.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZRecommendationItem {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("url_large_img")
    private String urlLargeImg;
    @Expose
    @SerializedName("url_link")
    private String urlLink;

    @Expose
    @SerializedName("url_android")
    private String urlAndroid;
    /**
     * The transition_app value arrives as a string, not a boolean, so any test on it compares
     * text.
     */
    @Expose
    @SerializedName("transition_app")
    private String transitionApp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrlLargeImg() {
        return urlLargeImg;
    }

    public void setUrlLargeImg(String urlLargeImg) {
        this.urlLargeImg = urlLargeImg;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getUrlAndroid() {
        return urlAndroid;
    }

    public void setUrlAndroid(String urlAndroid) {
        this.urlAndroid = urlAndroid;
    }

    public String getTransitionApp() {
        return transitionApp;
    }

    public void setTransitionApp(String transitionApp) {
        this.transitionApp = transitionApp;
    }
}
