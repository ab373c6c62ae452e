/*
 * Checks the circle tab of MainActivity and TopicListActivity against the backend: a grid of the
 * community's three topic types, the topic list behind the right top button, paging by pulling
 * that list up, and the no-data view. circle() and topicTab() wait for the grid's three rows and
 * for the five rows of the list's first page, so every test starts from loaded screens. ids()
 * reads the data rows only, so header and footer rows never count.
 */
package com.symerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.symerel.json.Topic;
import com.symerel.pulltorefresh.library.PullToRefreshListView;
import com.symerel.stub.Backend;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The circle tab and the topic list of one type. */
public class CircleTest extends AppTest {

    /**
     * The community has three topic types, one grid row each.
     */
    private static MainActivity circle() {
        MainActivity main = home();
        tab(main, R.id.public_circle);
        await(() -> rows(main.findViewById(R.id.gridView)) == 3);
        return main;
    }

    /**
     * The right top button swaps the grid for the list of all topics, whose first page holds five.
     */
    private static void topicTab(MainActivity main) {
        click(main, R.id.top_btn_right);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_circle)).getRefreshableView();
        await(() -> rows(list) == 5);
    }

    /**
     * items() skips the header and footer rows (id -1), so the ids are those of the data topics in
     * list order.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (Object topic : items(list)) {
            ids.add(((Topic) topic).id);
        }
        return ids;
    }

    @Test
    public void circleTabPagesTheCommunitysTopicsWithoutRepeats() {
        MainActivity main = circle();
        assertEquals(List.of("邻里闲聊", "二手转让", "失物招领"), texts(main.findViewById(R.id.gridView)));
        topicTab(main);
        PullToRefreshListView topics = main.findViewById(R.id.list_circle);
        // Pulling up loads the next page: 5 + 2 = 7 rows, and seven distinct ids show that no
        // topic was repeated across pages.
        pull(topics, true);
        await(() -> rows(topics.getRefreshableView()) == 7);
        assertEquals(7, new HashSet<>(ids(topics.getRefreshableView())).size());

        click(main, R.id.top_btn_left);
        await(() -> rows(main.findViewById(R.id.gridView)) == 3);
        // Returning to the topic list reloads it from page one, so five rows again, with topic "7"
        // first.
        click(main, R.id.top_btn_right);
        await(() -> rows(topics.getRefreshableView()) == 5);
        click(topics.getRefreshableView(), 0);
        assertEquals("7", started(main).getStringExtra("topicId"));
    }

    @Test
    public void recreatedCircleTabShowsTheTabThatWasChecked() {
        MainActivity main = circle();
        topicTab(main);
        tab(main, R.id.public_home);
        // Switching to the home tab and back rebuilds the circle tab, which must reopen on the
        // topic list, as that was the list checked last, and keep paging from there.
        tab(main, R.id.public_circle);
        PullToRefreshListView topics = main.findViewById(R.id.list_circle);
        await(() -> rows(topics.getRefreshableView()) == 5);
        pull(topics, true);
        await(() -> rows(topics.getRefreshableView()) == 7);
        assertEquals(View.GONE, main.findViewById(R.id.gridView).getVisibility());
        assertEquals(View.VISIBLE, topics.getVisibility());

        click(main, R.id.top_btn_left);
        await(() -> rows(main.findViewById(R.id.gridView)) == 3);
        tab(main, R.id.public_home);
        // After going back to the grid, the rebuilt tab opens on the grid, and row 1 carries
        // typeId "102".
        tab(main, R.id.public_circle);
        await(() -> rows(main.findViewById(R.id.gridView)) == 3);
        click(main.findViewById(R.id.gridView), 1);
        Intent list = started(main);
        assertEquals(TopicListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("102", list.getStringExtra("typeId"));
    }

    @Test
    public void topicListOfATypePagesFromPageOne() {
        MainActivity main = circle();
        click(main.findViewById(R.id.gridView), 0);
        TopicListActivity topics = next(main);
        assertEquals("邻里闲聊", text(topics, R.id.name));
        PullToRefreshListView view = topics.findViewById(R.id.list_circle);
        ListView list = view.getRefreshableView();
        await(() -> rows(list) == 5);
        pull(view, true);
        // Type "邻里闲聊" has six topics, so the second page adds one, and they are listed newest
        // first.
        await(() -> rows(list) == 6);
        assertEquals(List.of("7", "6", "5", "4", "2", "1"), ids(list));
        // Pulling down refreshes back to the first page of five.
        pull(view, false);
        await(() -> rows(list) == 5);

        // A refresh that finds the type emptied shows the no-data view, the list told of it.
        for (JsonElement topic : stored("topics")) {
            // Moving every stored topic to another type leaves this type empty for the next
            // refresh.
            topic.getAsJsonObject().addProperty("typeId", "109");
        }
        pull(view, false);
        await(() -> topics.findViewById(R.id.no_resource_view1).getVisibility() == View.VISIBLE);
        // ListView only updates its own count when told of a data change, so equal counts show the
        // emptied adapter was announced.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void categoriesThatAreNoJsonShowNoData() {
        MainActivity main = home();
        // The next circle.html answer is the HTML error page, which must show the no-data view
        // instead of the grid.
        Backend.failNext("circle.html", ERROR_PAGE);
        tab(main, R.id.public_circle);
        await(() -> main.findViewById(R.id.no_resource_view1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void topicTypeWithoutTopicsShowsNoData() {
        MainActivity main = circle();
        // The third type has no topics, so its list stays hidden and the no-data view shows.
        click(main.findViewById(R.id.gridView), 2);
        TopicListActivity topics = next(main);
        await(() -> topics.findViewById(R.id.no_resource_view1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, topics.findViewById(R.id.list_circle).getVisibility());
    }
}
