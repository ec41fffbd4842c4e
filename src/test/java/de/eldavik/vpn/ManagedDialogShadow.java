/*
 * Replaces Activity's managed dialogs with a per-activity cache: each id is created once through
 * onCreateDialog and prepared with its args on every show.
 */
package de.eldavik.vpn;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix: Android prepares a managed dialog through onPrepareDialog(id, dialog, args) each
 * time showDialog shows it, while Robolectric's activity prepares it only when it is created,
 * and without the args form; the main screen sets the texts of its message boxes there.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject Activity activity;
    /**
     * One map per shadowed activity, keyed by dialog id, so dialogs persist across shows like
     * Android's.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    @Override
    protected void showDialog(int id) {
        showDialog(id, null);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = reflector(DialogOwner.class, activity).onCreateDialog(id, args);
            // Nothing is cached when creation returns null, so a later call with the same id tries
            // again.
            if (dialog == null)
                return false;
            dialogs.put(id, dialog);
        }
        // Runs on every show, with null args when the one-argument form was used.
        reflector(DialogOwner.class, activity).onPrepareDialog(id, dialog, args);
        dialog.show();
        return true;
    }

    /**
     * The reflector calls these protected methods on the real activity, so subclass overrides such
     * as the main screen's are the ones that run.
     */
    @ForType(Activity.class)
    interface DialogOwner {
        Dialog onCreateDialog(int id, Bundle args);

        void onPrepareDialog(int id, Dialog dialog, Bundle args);
    }
}
