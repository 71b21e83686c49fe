/*
 * Host callbacks for each of three tutorial slide buttons and the close button.
 */
package com.garvotia.android.deliveryhub.fragments;

public interface TutorialNavigationListener {
    public void onSlide1ButtonClick();
    public void onSlide2ButtonClick();
    public void onSlide3ButtonClick();
    public void onCloseButtonClick();
}
