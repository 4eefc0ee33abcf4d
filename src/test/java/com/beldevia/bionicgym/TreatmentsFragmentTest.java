/*
 * Signs in to reach the treatments fragment, then works through its expandable list of groups, the
 * nested list of rows under a chosen child, the intensity screen a row starts and the tutorial
 * video strip. Every test opens the fragment through openTreatments, which waits until the
 * service's two groups have loaded. Row text and icons are read by building each row from the
 * nested list's adapter.
 */
package com.beldevia.bionicgym;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TreatmentsFragmentTest extends StandInTestSupport {

    private MainActivity main;
    private ExpandableListView list;

    private void openTreatments() throws Exception {
        main = signedIn("ann@example.com");
        list = shown(main).getView().findViewById(R.id.select_treatment_listview);
        // The fragment fills its list from a background request, so the group count is polled
        // rather than read once.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
    }

    /** Taps a child row of the expanded group, as a finger on the list would. */
    private void clickChild(int group, int child) {
        // This turns the group and child pair into the flat position the list uses for clicks:
        // with group 0 expanded, child 0 of group 0 is position 1, just below the group header.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, child);
        // The click's effects are posted, so the looper is idled before the list is read.
        shadowOf(main.getMainLooper()).idle();
    }

    /** The nested list of treatment rows shown on screen, or null when none shows. */
    private ListView shownRows() {
        for (int i = 0; i < list.getChildCount(); i++) {
            ListView rows = list.getChildAt(i).findViewById(R.id.child_item_listview);
            // Only a nested list that is visible counts, and the first one found is returned.
            if (rows != null && rows.getVisibility() == View.VISIBLE) {
                return rows;
            }
        }
        return null;
    }

    private List<String> rowLabels(ListView rows) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with a null convertView, so rows not yet laid out
            // are checked too.
            View row = rows.getAdapter().getView(i, null, rows);
            labels.add(text(row, R.id.title_textview) + ": " + text(row, R.id.description_textview));
            // Each row's right-hand drawable, at index 2, must come from the open lock icon.
            assertEquals(R.drawable.ic_lock_open, shadowOf(((TextView) row.findViewById(R.id.title_textview)).getCompoundDrawables()[2]).getCreatedFromResId());
        }
        return labels;
    }

    @Test
    public void treatmentsAreGroupedNestedAndLabelled() throws Exception {
        openTreatments();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("Muscle Toning", text(adapter.getGroupView(0, false, null, list), R.id.title_textview));
        assertEquals("Recovery", text(adapter.getGroupView(1, false, null, list), R.id.title_textview));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));

        list.expandGroup(1);
        list.expandGroup(0);
        // Expanding group 0 closed group 1, which had been opened just before.
        assertFalse(list.isGroupExpanded(1));
        assertEquals("Beginner", text(adapter.getChildView(0, 0, false, null, list), R.id.title_textview));
        shadowOf(main.getMainLooper()).idle();
        // An expanded group shows no nested rows until one of its children is tapped.
        assertEquals(null, shownRows());
        clickChild(0, 0);
        assertEquals(List.of("Core Tone 1: Not Started", "Core Tone 2: Started"), rowLabels(shownRows()));
        // Tapping the same child again hides its rows, and tapping another child then shows that
        // child's rows.
        clickChild(0, 0);
        assertEquals(null, shownRows());
        clickChild(0, 1);
        assertEquals(List.of("Power Tone: Completed"), rowLabels(shownRows()));

        list.expandGroup(1);
        clickChild(1, 0);
        assertEquals(List.of("Deep Relax: Paused", "Cool Down: Stopped"), rowLabels(shownRows()));
    }

    @Test
    public void startingATreatmentShowsItRunning() throws Exception {
        openTreatments();
        list.expandGroup(0);
        clickChild(0, 0);
        ListView rows = shownRows();
        // Row 1 is the second treatment, and clicking it starts the intensity screen for a result.
        rows.performItemClick(rows.getChildAt(1), 1, 1);

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The screen is built from the recorded intent, so it gets the extras the fragment sent.
        IntensityActivity intensity = Robolectric.buildActivity(IntensityActivity.class, started).setup().get();
        assertEquals("Core Tone 2", text(intensity.getWindow().getDecorView(), R.id.title_textview));
        intensity.findViewById(R.id.start_button).performClick();
        assertTrue(intensity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intensity).getResultCode());
        // The intensity screen's result is delivered back to the main screen, as happens on
        // return, and the looper is then idled so the rows refresh.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(intensity).getResultIntent());
        shadowOf(main.getMainLooper()).idle();
        assertEquals(List.of("Core Tone 1: Not Started", "Core Tone 2: Running..."), rowLabels(shownRows()));

        // A reload keeps the saved workout running.
        shadowOf(main).clickMenuItem(R.id.menu_treatments);
        // Reopening the fragment replaces its views, so the list is looked up again and its groups
        // are awaited before the check.
        list = shown(main).getView().findViewById(R.id.select_treatment_listview);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        list.expandGroup(0);
        clickChild(0, 0);
        assertEquals(List.of("Core Tone 1: Not Started", "Core Tone 2: Running..."), rowLabels(shownRows()));
    }

    @Test
    public void tutorialStripAndVideoButtons() throws Exception {
        List<Uri> imagesAsked = new ArrayList<>();
        // Picasso keeps its instance in a private static field, and setSingletonInstance refuses
        // to replace one already set, so the field is cleared by reflection first.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // The request transformer records the address of every image Picasso is asked to load; it
        // is set before openTreatments so the strip's loads go through it.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(request -> {
                    imagesAsked.add(request.uri);
                    return request;
                }).build());

        openTreatments();
        RecyclerView strip = shown(main).getView().findViewById(R.id.tutorial_videos);
        // Both counts are awaited, so the two items are laid out and findViewByPosition can return
        // the first.
        waitFor(() -> strip.getAdapter().getItemCount() == 2 && strip.getChildCount() == 2);
        ViewGroup first = (ViewGroup) strip.getLayoutManager().findViewByPosition(0);
        assertEquals("Getting started", text(first, R.id.category_text));
        waitFor(() -> imagesAsked.contains(Uri.parse("https://media.example/tutorials/1.png")));

        first.findViewById(R.id.video_play_icon).performClick();
        VideoPlayActivity video = opened(main, VideoPlayActivity.class);
        WebView webView = video.findViewById(R.id.web_view);
        assertEquals("https://videos.example/tutorials/1", shadowOf(webView).getLastLoadedUrl());
        // The video screen must load the tutorial's video address in a WebView with JavaScript
        // turned on.
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        shown(main).getView().findViewById(R.id.get_start_button).performClick();
        // The two buttons each start a screen, and its play_url extra is compared character for
        // character.
        assertEquals("https://vimeo.com/album/5275659", shadowOf(main).getNextStartedActivity().getStringExtra("play_url"));
        shown(main).getView().findViewById(R.id.tips_button).performClick();
        assertEquals(" https://vimeo.com/album/5595898", shadowOf(main).getNextStartedActivity().getStringExtra("play_url"));
    }
}
