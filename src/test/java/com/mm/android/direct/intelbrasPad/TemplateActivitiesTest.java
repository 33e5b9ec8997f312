package com.mm.android.direct.intelbrasPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupMenu;

import com.mm.android.dahua.utility.MMUtilityActivity;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The template activities: TestActivity's player grid, and the two that only set a layout. */
@RunWith(RobolectricTestRunner.class)
public class TemplateActivitiesTest {

    /**
     * Only checks that each activity gets through setup() and shows its first state. Nothing is
     * tapped afterwards.
     */
    @Test
    public void theyOpen() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        PlayWindow grid = (PlayWindow) test.findViewById(R.id.playback_window);
        // A new TestActivity's grid starts split into 16 windows, with the first window selected.
        assertEquals(16, grid.getSplitNumber());
        assertEquals(0, grid.getSelectedWindowIndex());

        // This activity only sets a layout, so the content view being present is all there is to
        // check.
        MMUtilityActivity utility = Robolectric.buildActivity(MMUtilityActivity.class).setup().get();
        assertNotNull(utility.findViewById(android.R.id.content));

        com.mm.android.dhproxy.client.MainActivity proxy =
                Robolectric.buildActivity(com.mm.android.dhproxy.client.MainActivity.class).setup().get();
        // the menu key's options menu inflates its menu resource (it failed while that was a colour)
        assertTrue(proxy.onCreateOptionsMenu(new PopupMenu(proxy, proxy.findViewById(android.R.id.content)).getMenu()));
    }
}
