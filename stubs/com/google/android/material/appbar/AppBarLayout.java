// Stand-in for com.google.android.material.appbar.AppBarLayout of Material Components for Android
// (served only as an AAR): a View with the offset listeners that com.jalvibex.library.e.f uses.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout that tells its listeners when its vertical offset changes.
 */
public class AppBarLayout extends LinearLayout {

    /** Called when the layout's vertical offset changes. */
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<OnOffsetChangedListener>();

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        for (OnOffsetChangedListener listener : new ArrayList<OnOffsetChangedListener>(listeners)) {
            listener.onOffsetChanged(this, (int) translationY);
        }
    }
}
