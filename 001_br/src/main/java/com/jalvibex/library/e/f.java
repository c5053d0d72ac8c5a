/*
 * Forwards app bar scroll-offset events from either of two AppBarLayout classes to a single
 * OffsetCallback. The constructor builds, once, a listener of the type chosen by mode. attach then
 * casts the view to the matching layout class and registers that same listener. Because the same
 * listener object is reused, attach can run repeatedly on one view.
 */
package com.jalvibex.library.e;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import androidx.annotation.NonNull;

class f {

    public interface OffsetCallback {
        void onOffsetChanged(View view, int offset);
    }

    // 2 selects the support library AppBarLayout, 1 the material one
    private int mode;
    /**
     * Typed as Object so either listener kind fits, and stays null if mode is neither 1 nor 2.
     */
    private Object listener;
    private final OffsetCallback callback;

    public f(@NonNull final OffsetCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
        if (this.mode == 2)
            createAndroidListener();
        else if (this.mode == 1)
            createMaterialListener();
    }

    /**
     * The view must be the AppBarLayout class chosen by mode, or the cast throws
     * ClassCastException; for any other mode nothing happens.
     */
    public void attach(View view) {
        if (mode == 2)
            attachAndroid(view);
        else if (mode == 1)
            attachMaterial(view);
    }

    private void createAndroidListener() {
        listener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                callback.onOffsetChanged(appBarLayout, verticalOffset);
            }
        };
    }

    private void createMaterialListener() {
        listener = new com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(com.google.android.material.appbar.AppBarLayout appBarLayout, int verticalOffset) {
                callback.onOffsetChanged(appBarLayout, verticalOffset);
            }
        };
    }

    private void attachAndroid(View view) {
        AppBarLayout layout = (AppBarLayout)view;
        // Removing first keeps the listener from being registered twice when attach runs again on
        // the same layout.
        layout.removeOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener)listener);
        layout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener)listener);
    }

    private void attachMaterial(View view) {
        com.google.android.material.appbar.AppBarLayout layout = (com.google.android.material.appbar.AppBarLayout)view;
        layout.removeOnOffsetChangedListener((com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener)listener);
        layout.addOnOffsetChangedListener((com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener)listener);
    }
}
