/*
 * Base for activities that extend it; on creation it locks the screen to portrait when the
 * device_is_phone boolean resource is true, and leaves other devices free to rotate.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdetro.transurfingfree.R;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.device_is_phone)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
