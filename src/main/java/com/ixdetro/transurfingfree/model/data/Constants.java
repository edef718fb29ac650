/*
 * String action constants, each prefixed with the app package name, and one notification id, 101.
 * The nested interfaces only group names, since fields in an interface are implicitly public
 * static final.
 */
package com.ixdetro.transurfingfree.model.data;

public class Constants {
    public interface ACTION {
        String MAIN_ACTION = "com.ixdetro.transurfingfree.action.main";
        String OPEN_Player_ACTION = "com.ixdetro.transurfingfree.action.openPlayer";
        String PLAY_ACTION = "com.ixdetro.transurfingfree.action.play";
        String Backtrack_ACTION = "com.ixdetro.transurfingfree.action.backtrack";
        String Newtrack_ACTION = "com.ixdetro.transurfingfree.action.newtrack";
        String STARTFOREGROUND_ACTION = "com.ixdetro.transurfingfree.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.ixdetro.transurfingfree.action.stopforeground";
        String PAUSEFOREGROUND_ACTION = "com.ixdetro.transurfingfree.action.pauseforeground";

    }

    public interface NOTIFICATION_ID {
        /**
         * Android requires a non-zero id for a foreground service notification, and 101 meets
         * that.
         */
        int FOREGROUND_SERVICE = 101;
    }



}
