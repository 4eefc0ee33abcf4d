package com.beldevia.bionicgym;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FAQAndSupportFragmentTest extends StandInTestSupport {

    private MainActivity main;
    private View screen;

    private void openScreen() throws Exception {
        main = signedIn("ann@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_faq_support);
        screen = shown(main).getView();
    }

    private void send(String email, String issue) {
        ((EditText) screen.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) screen.findViewById(R.id.issue_edittext)).setText(issue);
        screen.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void faqsAreNumberedWithTheirAnswersAndTutorials() throws Exception {
        openScreen();
        ExpandableListView faqs = screen.findViewById(R.id.faq_expandablelistview);
        ExpandableListAdapter adapter = faqs.getExpandableListAdapter();
        waitFor(() -> adapter.getGroupCount() == 2);
        assertEquals("1) How do I pair the device?", text(adapter.getGroupView(0, false, null, faqs), R.id.title_textview));
        assertEquals("2) How long is a treatment?", text(adapter.getGroupView(1, false, null, faqs), R.id.title_textview));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Switch it on and tap Connect now.", text(adapter.getChildView(0, 0, false, null, faqs), R.id.answer_textview));
        assertEquals("Keep the phone within a metre of it.", text(adapter.getChildView(0, 1, true, null, faqs), R.id.answer_textview));
        RecyclerView strip = screen.findViewById(R.id.tutorial_videos);
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
    }

    @Test
    public void supportRequestIsSentAndThanksLeadBackToTreatments() throws Exception {
        openScreen();
        send("ann.work@example.com", "The pads do not stick.");
        waitForDialog("Thanks, we'll try and get back as soon as we can.");
        assertTrue(standIn.log.contains("help asked by ann.work@example.com: The pads do not stick."));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        assertTrue(shown(main) instanceof TreatmentsFragment);
    }

    @Test
    public void formErrorsAndFailure() throws Exception {
        openScreen();
        send("", "help");
        assertEquals("You can't leave Email empty.", dialogText());
        send("ann@", "help");
        assertEquals("Enter valid Email.", dialogText());
        send("ann@example.com", " ");
        assertEquals("You can't leave Issue empty.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        assertTrue(shown(main) instanceof FAQAndSupportFragment);

        standIn.stop();
        send("ann@example.com", "help");
        waitFor(() -> "Something went wrong try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
