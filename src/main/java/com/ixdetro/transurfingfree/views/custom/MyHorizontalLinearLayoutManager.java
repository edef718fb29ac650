package com.ixdetro.transurfingfree.views.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Left-to-right horizontal list used for the book rows.
 */
public class MyHorizontalLinearLayoutManager extends LinearLayoutManager {

    public MyHorizontalLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }
}
