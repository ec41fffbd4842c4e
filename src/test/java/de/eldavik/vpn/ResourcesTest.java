/*
 * Checks that error codes map to their texts and that the fixed id constants name the expected
 * resources.
 */
package de.eldavik.vpn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import de.eldavik.vpn.ncpmon.ErrorStrings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void errorTextAndFixedIdsResolveToTheirResources() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("ISDN error 3.", ErrorStrings.getErrorText(ctx, 1003));
        // Code 0 has no text and yields an empty string, not an error.
        assertEquals("", ErrorStrings.getErrorText(ctx, 0));
        // The constant classes must match the generated resource ids, checked here by entry name.
        assertEquals("app_name", ctx.getResources().getResourceEntryName(StringIds.app_name));
        assertEquals("icon_connected", ctx.getResources().getResourceEntryName(DrawableIds.icon_connected));
    }
}
