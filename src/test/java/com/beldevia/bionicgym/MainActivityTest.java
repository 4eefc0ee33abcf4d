/*
 * Signs in through the splash screen, then taps each navigation menu item and checks which
 * fragment fills the main frame. The connect item starts its own activity instead.
 */
package com.beldevia.bionicgym;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTestSupport {

    @Test
    public void opensOnTreatmentsAndTheMenuReachesEachScreen() throws Exception {
        MainActivity main = signedIn("ann@example.com");
        // shown idles the main looper first, so the fragment transaction from the click is
        // committed before the frame is read.
        assertTrue(shown(main) instanceof TreatmentsFragment);
        shadowOf(main).clickMenuItem(R.id.menu_notifications);
        assertTrue(shown(main) instanceof NotificationsFragment);
        shadowOf(main).clickMenuItem(R.id.menu_change_password);
        assertTrue(shown(main) instanceof ChangePasswordFragment);
        shadowOf(main).clickMenuItem(R.id.menu_faq_support);
        assertTrue(shown(main) instanceof FAQAndSupportFragment);
        shadowOf(main).clickMenuItem(R.id.menu_treatments);
        assertTrue(shown(main) instanceof TreatmentsFragment);
        shadowOf(main).clickMenuItem(R.id.menu_connect);
        opened(main, ConnectNowActivity.class);
    }
}
