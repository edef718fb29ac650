/*
 * Ties sessions to a lifecycle: on ON_START it starts a session and on ON_STOP ends one, each time
 * handing the shared OwlyPanel instance to SessionUtil.
 */
package com.ixdetro.apidemo.custom;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.util.SessionUtil;

public class OwlyApiLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStartActivity() {
        SessionUtil.startSession(OwlyPanel.getOwlyPanelInstance());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStopActivity() {
        SessionUtil.endSession(OwlyPanel.getOwlyPanelInstance());
    }
}
