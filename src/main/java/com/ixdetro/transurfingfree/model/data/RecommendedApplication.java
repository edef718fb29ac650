/*
 * Pairs an image URL with a link URL, both set once in the constructor.
 */
package com.ixdetro.transurfingfree.model.data;

public class RecommendedApplication {

    private String mImageUrl;
    private String mLinkUrl;

    public RecommendedApplication(String imageUrl, String linkUrl){
        mImageUrl = imageUrl;
        mLinkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
