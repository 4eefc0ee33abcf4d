/*
 * Checks the notifications fragment's rows and the two ways out of the connect screen. The connect
 * screen is built directly, without signing in.
 */
package com.beldevia.bionicgym;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndConnectTest extends StandInTestSupport {

    @Test
    public void notificationsShowTheirItemsWithIcons() throws Exception {
        MainActivity main = signedIn("ann@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_notifications);
        View root = shown(main).getView();
        // Each pair holds a row's view id and the drawable that its left compound icon must be
        // created from.
        int[][] items = {
                {R.id.notifications_title, R.drawable.ic_notifications},
                {R.id.list_of_notifications, R.drawable.ic_list_of_notifications},
                {R.id.upgrade_pro, R.drawable.ic_p_pro},
                {R.id.treatment_status, R.drawable.ic_treatment_complete_icon},
                {R.id.treatment_error, R.drawable.ic_treatment_failed_icon}};
        for (int[] item : items) {
            TextView text = root.findViewById(item[0]);
            // Index 0 of getCompoundDrawables is the left drawable; 1 to 3 are top, right and
            // bottom.
            Drawable icon = text.getCompoundDrawables()[0];
            assertEquals(View.VISIBLE, text.getVisibility());
            assertEquals(item[1], shadowOf(icon).getCreatedFromResId());
        }
    }

    @Test
    public void connectScreenUpClosesAndConnectOpensMain() {
        ConnectNowActivity connect = Robolectric.buildActivity(ConnectNowActivity.class).setup().get();
        shadowOf(connect).clickMenuItem(android.R.id.home);
        assertTrue(connect.isFinishing());

        // A second activity is built because the first one is already finishing after the up
        // press.
        connect = Robolectric.buildActivity(ConnectNowActivity.class).setup().get();
        connect.findViewById(R.id.connect_button).performClick();
        assertTrue(connect.isFinishing());
        // The connect button both finishes this screen and starts the main screen, which is read
        // from the shadow's record of started activities.
        assertEquals(MainActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
    }
}
