/*
 * Stand-in for the app-rating dialog library, which no registry here serves: the callbacks that
 * the activity showing the dialog implements.
 */
package com.stepstone.apprating.listener;

public interface RatingDialogListener {

    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
