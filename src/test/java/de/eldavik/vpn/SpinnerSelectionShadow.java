/*
 * Filters spinner setSelection calls so the listener hears only of a new, existing position, while
 * every call still moves the selection.
 */
package de.eldavik.vpn;

import android.widget.AbsSpinner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host fix: Android tells a spinner's listener of a selection only when it changes to an item
 * that exists, while Robolectric's spinner tells it on every setSelection, so a listener that sets
 * the selection it was told of (DestinationSelectedListener) would recurse without end.
 */
@Implements(AbsSpinner.class)
public class SpinnerSelectionShadow extends ShadowAbsSpinner {
    @RealObject AbsSpinner spinner;
    /**
     * The last position passed on to the listener; -1 means none yet.
     */
    private int told = -1;

    @Implementation
    @Override
    protected void setSelection(int position) {
        // A repeat, missing adapter or out-of-range position goes straight to AbsSpinner without
        // notifying; for example, a first setSelection(2) notifies, and the listener's own
        // setSelection(2) then just sets it.
        if (position == told || spinner.getAdapter() == null || position >= spinner.getAdapter().getCount()) {
            reflector(SpinnerReflector.class, spinner).setSelection(position);
            return;
        }
        told = position;
        super.setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        /**
         * Direct calls the original AbsSpinner method, bypassing this shadow and its notification.
         */
        @Direct
        void setSelection(int position);
    }
}
