package com.beldevia.bionicgym;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreeTearmsActivityTest extends StandInTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void agreeingToAllThreeActivatesTheUser() throws Exception {
        String id = registerUser("ann@example.com", false);
        PreferencesUtility.saveStringToSp(context, "usrID", id);
        AgreeTearmsActivity activity = Robolectric.buildActivity(AgreeTearmsActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(ApisList.termsAndConditionsUrlPage, shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView loads nothing: play the page's load finishing, as the engine would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ApisList.termsAndConditionsUrlPage);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.terms_bottom_layout).getVisibility());

        View submit = activity.findViewById(R.id.submit_button);
        submit.performClick();
        assertEquals("Please agree to the \"Terms & Conditions\" to proceed.", dialogText());
        ((CheckBox) activity.findViewById(R.id.terms_agree_checkbox)).setChecked(true);
        submit.performClick();
        assertEquals("Please agree to the \"Medical Issues\" to proceed.", dialogText());
        ((CheckBox) activity.findViewById(R.id.medical_agree_checkbox)).setChecked(true);
        submit.performClick();
        assertEquals("Please agree to read manual and safety issues to proceed.", dialogText());
        ((CheckBox) activity.findViewById(R.id.manual_agree_checkbox)).setChecked(true);
        submit.performClick();

        waitFor(activity::isFinishing);
        opened(activity, MainActivity.class);
        assertTrue(PreferencesUtility.getBooleanFromSP(context, "IsActive"));
        assertEquals("true", userRow("ann@example.com", "0000").getPropertyAsString("IsActive"));
    }
}
