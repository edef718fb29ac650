/*
 * Single-method callback fired when yes is clicked in the save question.
 */
package com.ixdetro.transurfingfree.views.interfaces;

public interface QuestionSaveFragmentDialogListener {

    void onClickYesSaveFragment();
}
