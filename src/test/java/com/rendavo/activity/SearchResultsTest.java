/*
 * Drives the search screens under Robolectric against the StandIn server started before each test,
 * checking what each action shows and which search.php requests it sends. Tests build MainActivity
 * or SearchResults, wait with StandIn.await on list state, then type, click or drag, and compare
 * both the rendered rows and the server's request log. The helpers shownTitles and count read the
 * RecyclerView, searches filters the log from a remembered index, and drag builds a touch gesture.
 * A request-count snapshot must be taken before the action it measures.
 */
package com.rendavo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rendavo.R;
import com.rendavo.StandIn;
import com.rendavo.util.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.lists.SearchResultsAdapter;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in launch before every test; its requests list is the ordered log that searches
     * reads by index.
     */
    private ApiServer server;

    @Before
    public void launch() throws Exception {
        server = StandIn.start();
        App.init2(app); // as Splash does at launch
    }

    /**
     * Reads only the rows currently laid out as children, not the whole adapter, so it reflects
     * what is on screen after scrolling; rows without the title view are skipped.
     */
    private static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.search_result_title);
            if (title != null) titles.add(title.getText().toString()); // not a placeholder row
        }
        return titles;
    }

    /**
     * Any adapter other than SearchResultsAdapter gives 0, so a wait such as count(list) == 10
     * only passes once real results are attached.
     */
    private static int count(RecyclerView list) {
        // placeholder rows don't count
        return list.getAdapter() instanceof SearchResultsAdapter ? list.getAdapter().getItemCount() : 0;
    }

    private SearchResults open(String query) {
        Intent intent = new Intent(app, SearchResults.class).putExtra("query", query);
        return Robolectric.buildActivity(SearchResults.class, intent).setup().get();
    }

    /**
     * Skips the first from entries of the log and keeps those mentioning search.php; callers pass
     * server.requests.size() read before an action, so only the searches that action caused
     * remain.
     */
    private List<String> searches(int from) {
        List<String> out = new ArrayList<>();
        for (String r : server.requests.stream().skip(from).toList()) {
            if (r.contains("search.php")) out.add(r);
        }
        return out;
    }

    @Test
    public void searchFromMainShowsMatchesEnterAndButtonSearchAgainDragLoadsNextPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread tasks before the toolbar and its menu are read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = main.findViewById(androidx.appcompat.R.id.action_bar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("drama", true);
        // Submitting the query (second argument true) should start SearchResults; Robolectric only
        // records the intent, so the screen is built from it by hand next.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResults.class.getName(), intent.getComponent().getClassName());
        assertEquals("drama", intent.getStringExtra("query"));

        SearchResults screen = Robolectric.buildActivity(SearchResults.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.search_results_recycler_view);
        // Waits for a full first page of 10 hits with at least one row laid out, so shownTitles is
        // not read from an empty list.
        StandIn.await(() -> count(list) == 10 && list.getChildCount() > 0);
        for (String title : shownTitles(list)) assertTrue(title, title.toLowerCase().contains("drama"));

        // enter in the box: a new search with its text, logged
        EditText box = screen.findViewById(R.id.search_query);
        box.setText("e");
        // Only the ACTION_DOWN of Enter is sent; the screen is expected to search on that alone.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A first row starting with "Sticky" marks that the drama results have been replaced by
        // those for "e".
        StandIn.await(() -> shownTitles(list).size() > 0 && shownTitles(list).get(0).startsWith("Sticky"));
        assertEquals(10, count(list));
        // loggedEvents is read from its end, so the check is on the most recent event, the one
        // this Enter search logged.
        android.util.Pair<String, android.os.Bundle> event =
                FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertEquals("search", event.first);
        assertEquals("e", event.second.getString("search"));

        // dragging to the end asks for the page after the last shown item and appends it
        int before = server.requests.size();
        // Every event reuses time t; the finger goes from y 300 to -1500 in 20-pixel steps (90
        // moves), pulling the list about 1800 pixels up so its end comes into view.
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= -1500; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -1500, 0));
        // The next page of 10 is appended, so the count goes from 10 to 20 instead of being
        // replaced.
        StandIn.await(() -> count(list) == 20);
        List<String> asked = searches(before);
        // Exactly one search since before means the drag asked for one page, not several.
        assertEquals(1, asked.size());
        // With items at positions 0 to 9 shown, the next page is asked for with offset=9, the
        // position of the last shown item.
        assertTrue(asked.get(0), asked.get(0).contains("query=e, offset=9,"));
        // The loading spinner must be hidden again once the page is appended.
        assertEquals(View.GONE, screen.findViewById(R.id.search_results_loading_progress).getVisibility());
        List<String> shown = shownTitles(list);
        assertEquals("Family Drama episode 9", shown.get(shown.size() - 1));

        // the button: a new search with the box's text replaces the list
        box.setText("kids");
        screen.findViewById(R.id.search_button).performClick();
        // The kids search gives 5 hits, so a count of 5 shows the list was replaced, not extended
        // from 20.
        StandIn.await(() -> count(list) == 5 && list.getChildCount() > 0);
        assertEquals("Kids Corner song 1", shownTitles(list).get(0));
    }

    @Test
    public void blankQueryFromBoxOrButtonSendsNothingAndKeepsResults() throws Exception {
        SearchResults screen = open("kids");
        RecyclerView list = screen.findViewById(R.id.search_results_recycler_view);
        StandIn.await(() -> count(list) == 5 && list.getChildCount() > 0);
        // The adapter instance is kept so assertSame below can show it was never swapped.
        RecyclerView.Adapter<?> results = list.getAdapter();
        int before = server.requests.size();

        EditText box = screen.findViewById(R.id.search_query);
        // Three spaces count as blank: neither Enter nor the button below may send a request.
        box.setText("   ");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.findViewById(R.id.search_button).performClick();
        // Runs anything the two actions posted before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(results, list.getAdapter()); // no placeholder rows either
        assertEquals(5, count(list));
        assertEquals("Kids Corner song 1", shownTitles(list).get(0));

        // a real search afterwards is the only one the stand-in sees
        box.setText("drama");
        screen.findViewById(R.id.search_button).performClick();
        StandIn.await(() -> count(list) == 10);
        List<String> asked = searches(before);
        // The log is read from before the blank attempts, so exactly one search proves they sent
        // none; asked.toString() shows the log if this fails.
        assertEquals(asked.toString(), 1, asked.size());
        assertTrue(asked.get(0).contains("query=drama"));
    }

    @Test
    public void queryWithNoHitsShowsNotFoundImage() throws Exception {
        // The snapshot precedes open because the screen searches as soon as it is created.
        int before = server.requests.size();
        SearchResults screen = open("zebra");
        View notFound = screen.findViewById(R.id.search_notfound);
        // Waits until the no-results image is shown, which happens once the empty response is
        // handled.
        StandIn.await(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        RecyclerView list = screen.findViewById(R.id.search_results_recycler_view);
        assertEquals(0, count(list));
        // Log entries are a path followed by parameters in braces, so the first search must carry
        // query=zebra as its first parameter.
        assertTrue(searches(before).get(0).startsWith("/text/search.php {query=zebra"));
    }

    @Test
    public void searchInMainHidesSpinnerWhenPageFailsAndCardsShowOnlyTheirOwnEpisode() throws Exception {
        // MainActivity given a query extra shows results in its own list, which the rest of the
        // test drives.
        Intent intent = new Intent(app, MainActivity.class).putExtra("query", "a");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView list = main.findViewById(R.id.search_results_recycler_view);
        View spinner = main.findViewById(R.id.search_results_loading_progress);
        StandIn.await(() -> count(list) == 10 && list.getChildCount() > 0);

        // the next page fails on the network: the spinner goes away again
        String baseUrl = App.baseUrl;
        // Port 1 on the loopback address is expected to refuse the connection, so the next page
        // request fails; App.baseUrl is static and is put back below.
        App.baseUrl = "http://127.0.0.1:1/text/";
        // drag moves 3000 pixels up in 150 steps of 20 from the list's centre.
        drag(list, -3000);
        // The drag shows the spinner at once, before the failed request comes back.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        StandIn.await(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());

        // a later drag loads it; scrolled up and down again, the cards recycled for items with no
        // episode show no episode label
        App.baseUrl = baseUrl;
        // 150 down gives 7 steps of 20 (the remainder is dropped), then 300 up gives 15 steps, a
        // net 160 pixels upward after a downward start.
        drag(list, 150, -300);
        StandIn.await(() -> count(list) > 10);
        // Scrolling to the top and back down 2000 pixels in 50-pixel steps makes the list rebind
        // recycled cards to other items, which the episode check below needs.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 40; i++) list.scrollBy(0, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTitles(list).toString(), shownTitles(list).contains("Live TV channel lookup"));
        // Each laid-out card must either hide its episode label or show one whose text, after its
        // first character, ends the title; a label left over from another item fails this.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            String title = ((TextView) card.findViewById(R.id.search_result_title)).getText().toString();
            TextView episode = card.findViewById(R.id.search_result_episode_number);
            // For a title ending in " 9", the label's text after its first character must be "9".
            assertTrue(title + " " + episode.getText(), episode.getVisibility() != View.VISIBLE
                    || title.endsWith(" " + episode.getText().toString().substring(1)));
        }
    }

    /**
     * Starts at the view's centre, splits each move into 20-pixel steps (Math.abs(dy) / 20, so a
     * remainder under 20 is dropped) in its sign's direction, advances event time by 10 ms a step
     * and lifts 100 ms after the last move. Moves are applied in order, so drag(list, 150, -300)
     * goes down 140 and then up 300.
     */
    private static void drag(View v, int... moves) {
        long down = android.os.SystemClock.uptimeMillis(), t = down;
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy : moves) {
            for (int i = 0; i < Math.abs(dy) / 20; i++) {
                y += Math.signum(dy) * 20;
                v.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
