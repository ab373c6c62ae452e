/*
 * Exercises the app's pull-to-refresh list on its own, outside any app screen. Each test builds a
 * 30-row list in a bare activity, sends pulls or raw touch events, and records every listener
 * call, in order, in calls. A refresh blocks further pulls until onRefreshComplete, and the header
 * and footer rows must change neither the data positions nor the ids.
 */
package com.symerel.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.symerel.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The app's own pull-to-refresh list: gestures, listener calls, states and row ids. */
public class PullToRefreshListViewTest extends AppTest {

    private PullToRefreshListView view;
    /**
     * Tags of listener calls, in the order they happen, so a call that repeats or comes out of
     * order shows in the assertions.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void showList() {
        // A bare activity keeps the app's own screens and their loads out of this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToRefreshListView(activity, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            rows.add("row " + i);
        }
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(view);
        // Lets layout run, so the list has a height and child views before any gesture is sent.
        idle();
    }

    /**
     * Pulling down refreshes and pulling up loads more, and each appends its tag.
     */
    private void listen() {
        view.setOnRefreshListener(() -> calls.add("refresh"));
        view.setOnLoadMoreListener(() -> calls.add("more"));
    }

    @Test
    public void pullsCallTheirListenerOnceUntilCompleteAndKeepTheRows() {
        listen();
        ListView list = view.getRefreshableView();
        pull(view, false);
        assertEquals(List.of("refresh"), calls);
        assertEquals(View.VISIBLE, view.headerText.getVisibility());
        // A pull made while a refresh is still running is ignored, so no "more" is recorded.
        pull(view, true);
        assertEquals(List.of("refresh"), calls);
        view.onRefreshComplete();
        assertEquals(View.GONE, view.headerText.getVisibility());
        pull(view, true);
        assertEquals(List.of("refresh", "more"), calls);
        view.onRefreshComplete();
        // A second completion with nothing running is tolerated, and the checks below still hold.
        view.onRefreshComplete();

        // 30 rows plus the header and the footer make 32. Both extra rows have id -1, and row 0
        // sits at position 1 with the adapter's id 0.
        assertEquals(32, list.getCount());
        assertEquals(-1, list.getItemIdAtPosition(0));
        assertEquals(-1, list.getItemIdAtPosition(31));
        assertEquals(0, list.getItemIdAtPosition(1));
        assertEquals("row 29", list.getItemAtPosition(30));
    }

    @Test
    public void aShortPullOrAPullInTheMiddleDoesNothing() {
        listen();
        ListView list = view.getRefreshableView();
        // Mid-list, a downward drag of 60 px (from 100 to 160) scrolls the list and must not start
        // a refresh.
        list.setSelection(10);
        list.scrollListBy(list.getHeight());
        float x = view.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1, android.view.MotionEvent.ACTION_MOVE, x, 160, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2, android.view.MotionEvent.ACTION_UP, x, 160, 0));
        assertTrue(calls.isEmpty());

        // At the top, a drag of only 40 px (from 100 to 140) is too short, so no refresh starts
        // and the header stays hidden.
        list.scrollListBy(-10000);
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 3, android.view.MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 4, android.view.MotionEvent.ACTION_MOVE, x, 140, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 5, android.view.MotionEvent.ACTION_UP, x, 140, 0));
        assertTrue(calls.isEmpty());
        assertEquals(View.GONE, view.headerText.getVisibility());
    }

    @Test
    public void withoutListenersAPullDoesNothing() {
        // With no listener set, neither pull shows the header or the footer.
        pull(view, false);
        pull(view, true);
        assertEquals(View.GONE, view.headerText.getVisibility());
        assertEquals(View.GONE, view.footerText.getVisibility());
    }
}
