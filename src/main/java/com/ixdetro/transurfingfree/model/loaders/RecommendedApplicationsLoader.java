/*
 * Fetches recommended applications from the remote service on a background thread, but only when
 * the device is online. The database is not involved.
 */
package com.ixdetro.transurfingfree.model.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.RecommendedApplication;
import com.ixdetro.transurfingfree.utils.AppUtil;

import java.util.ArrayList;

public class RecommendedApplicationsLoader extends AsyncTaskLoader<ArrayList<RecommendedApplication>> {
    private Context mContext;
    
    public RecommendedApplicationsLoader(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    public ArrayList<RecommendedApplication> loadInBackground() {
        if (AppUtil.deviseIsOnline(mContext)) {
            return ServiceClient.getRecommendedApplications(mContext);
        }
        // When offline the loader returns an empty list rather than null, so callers can iterate
        // the result without a null check.
        return new ArrayList<>();
    }
}
