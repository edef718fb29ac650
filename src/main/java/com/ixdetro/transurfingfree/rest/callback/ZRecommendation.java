/*
 * Gson model of the recommendations reply: a list of ZRecommendationItem entries plus period,
 * sorting and last-date values, each bound to its JSON key by @SerializedName and exposed through
 * plain getters and setters.
 */
package com.ixdetro.transurfingfree.rest.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ZRecommendation {

    @Expose
    @SerializedName("added")
    private List<ZRecommendationItem> added = new ArrayList<>();
    @Expose
    @SerializedName("period")
    private String period;
    @Expose
    @SerializedName("random_sorting")
    private String randomSorting;
    @Expose
    @SerializedName("last_date")
    private Integer lastDate;

    public List<ZRecommendationItem> getAdded() {
        return added;
    }

    public void setAdded(List<ZRecommendationItem> added) {
        this.added = added;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getRandomSorting() {
        return randomSorting;
    }

    public void setRandomSorting(String randomSorting) {
        this.randomSorting = randomSorting;
    }

    public Integer getLastDate() {
        return lastDate;
    }

    public void setLastDate(Integer lastDate) {
        this.lastDate = lastDate;
    }

}
