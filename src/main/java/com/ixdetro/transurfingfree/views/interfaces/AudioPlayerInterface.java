/*
 * Callbacks through which player code updates its screen: play state, blocking all buttons, buffer
 * progress against duration, stopping, and scrolling.
 */
package com.ixdetro.transurfingfree.views.interfaces;

public interface AudioPlayerInterface {



        void updatePlayerToPlayState(boolean isStart);
        void blockallbuttons(boolean isBlock);
        void  setBufferPosition(int msec, int duration);
        void stopPlayerinActivity();
        void changeScroll();



}
