package com.jalleno.promoincloud.ui.view;

/**
 * Splash screen shown while the app loads its settings.
 */
public interface LoadingView {
    void startAnimation();
}
