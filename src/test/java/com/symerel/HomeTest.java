/*
 * Checks the home, convenient and on-sale tabs of MainActivity and the recommended merchants
 * screen against the backend. Each test edits the backend state or makes the next answer fail,
 * then checks what the screens show and which extras each tap sends. The stored merchants belong
 * to community "1", the first one home() picks, so moving them elsewhere empties its lists. Lists
 * are counted with rows(), which leaves out header and footer rows.
 */
package com.symerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.symerel.pulltorefresh.library.PullToRefreshListView;
import com.symerel.stub.Backend;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The home, convenient and on-sale tabs, and the recommended merchants. */
public class HomeTest extends AppTest {

    @Test
    public void homeTabShowsTheCommunityAndEachTapOpensItsScreen() {
        MainActivity main = home();
        GridView grid = main.findViewById(R.id.gridView);
        ListView onSale = main.findViewById(R.id.listOnSale);
        ListView topics = main.findViewById(R.id.listTopic);
        ListView recommend = main.findViewById(R.id.listRecommend);
        // The grid starts on the two home categories; the centre and right top buttons swap its
        // content for other groups.
        await(() -> rows(grid) == 2);
        assertEquals(List.of("家政保洁", "家电维修"), texts(grid));
        click(main, R.id.top_btn_center);
        assertEquals(List.of("超市便利", "水果生鲜"), texts(grid));
        click(main, R.id.top_btn_right);
        assertEquals(List.of("餐饮美食"), texts(grid));
        assertTrue(texts(onSale).containsAll(List.of("鲜牛奶", "大米", "两小时保洁")));
        assertEquals(5, rows(topics));
        assertEquals("推荐一家理发店", texts(topics).get(0));
        assertEquals("便民小卖部", texts(recommend).get(0));

        click(grid, 0);
        Intent list = started(main);
        assertEquals(ServiceListActivity.class.getName(), list.getComponent().getClassName());
        // Row 0 of the grid now shown, 餐饮美食, opens its merchant list with typeId "31".
        assertEquals("31", list.getStringExtra("typeId"));
        click(onSale, 0);
        Intent detail = started(main);
        // Both extras are sent as strings, so onSale is "true" rather than a boolean.
        assertEquals("true", detail.getStringExtra("onSale"));
        assertEquals("5", detail.getStringExtra("merchantId"));
        click(topics, 0);
        assertEquals("7", started(main).getStringExtra("topicId"));
        click(recommend, 0);
        assertEquals("6", started(main).getStringExtra("merchantId"));
        click(main, R.id.check_more_recommended);
        assertEquals(RecommendActivity.class.getName(), started(main).getComponent().getClassName());
        click(main, R.id.headlayout);
        assertEquals("1", started(main).getStringExtra("fromMain"));
        click(main, R.id.check_more_topic);
        idle();
        // The "more topics" link switches to the circle tab, whose topic list view then exists.
        assertTrue(main.findViewById(R.id.list_circle) != null);
    }

    @Test
    public void convenientTabShowsOneGridPerCategoryAndOpensItsMerchants() {
        MainActivity main = home();
        tab(main, R.id.public_convenient);
        LinearLayout layout = main.findViewById(R.id.convenient_layout);
        // One child for each category group, each holding the group's title and its grid.
        await(() -> layout.getChildCount() == 3);
        assertEquals(List.of("上门服务", "家政保洁", "家电维修"), texts(layout.getChildAt(0)));
        AdapterView<?> grid = layout.getChildAt(1).findViewById(R.id.gridView);
        click(grid, 0);
        ServiceListActivity merchants = next(main);
        assertEquals("超市便利", ((TextView) merchants.findViewById(R.id.name)).getText().toString());
        ListView list = ((PullToRefreshListView) merchants.findViewById(R.id.service_listview)).getRefreshableView();
        // Category 超市便利 has two merchants.
        await(() -> rows(list) == 2);
        assertTrue(texts(list).containsAll(List.of("好邻居超市", "便民小卖部")));

        // A refresh that finds no categories shows the no-data view alone.
        Backend.state().add("serviceGroups", new JsonArray());
        // pull(main, false) calls the scroll view's refresh listener directly, as a pull-down
        // gesture would.
        pull(main, false);
        await(() -> layout.getChildCount() == 1);
    }

    @Test
    public void onSaleTabPagesTheGoodsAndOpensTheMerchant() {
        // Giving every goods item of the first merchant a sale price puts all of them on sale,
        // which gives eight rows over two pages.
        for (JsonElement goods : stored("merchants").get(0).getAsJsonObject().getAsJsonArray("goods")) {
            goods.getAsJsonObject().addProperty("saleprice", "1.0");
        }
        MainActivity main = home();
        tab(main, R.id.public_preferential);
        PullToRefreshListView list = main.findViewById(R.id.listOnSale);
        await(() -> rows(list.getRefreshableView()) == 5);
        // A failed next page shows the load-failure toast, and pulling up again asks for the same
        // page: 5 + 3 = 8 rows.
        Backend.failNext("onsale.html", null);
        pull(list, true);
        awaitToast("加载数据失败！");
        pull(list, true);
        await(() -> rows(list.getRefreshableView()) == 8);
        // The last row, 7, belongs to merchant "7".
        click(list.getRefreshableView(), 7);
        Intent detail = started(main);
        assertEquals("true", detail.getStringExtra("onSale"));
        assertEquals("7", detail.getStringExtra("merchantId"));

        tab(main, R.id.public_home);
        // The rebuilt tab reloads from the first page of five.
        tab(main, R.id.public_preferential);
        ListView again = ((PullToRefreshListView) main.findViewById(R.id.listOnSale)).getRefreshableView();
        await(() -> rows(again) == 5);
        Backend.failNext("onsale.html", ERROR_PAGE);
        // An HTML error page on refresh shows the no-data view.
        pull((PullToRefreshListView) main.findViewById(R.id.listOnSale), false);
        await(() -> main.findViewById(R.id.no_resource_view1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeListsShowAgainWhenARefreshFillsThem() {
        List<JsonElement> merchants = new ArrayList<>();
        stored("merchants").forEach(merchants::add);
        // Moving every merchant to community "9" leaves community "1" with nothing on sale or
        // recommended; the elements are copied to a list first so the same objects can be changed
        // back later.
        merchants.forEach(m -> m.getAsJsonObject().addProperty("communityId", "9"));
        MainActivity main = home();
        await(() -> main.findViewById(R.id.no_resource_view1).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.check_more_preferential).getVisibility());
        merchants.forEach(m -> m.getAsJsonObject().addProperty("communityId", "1"));
        // Moving them back and refreshing must bring back three on-sale rows and the "more" links,
        // and hide both no-data views.
        pull(main, false);
        await(() -> rows(main.findViewById(R.id.listOnSale)) == 3);
        assertEquals(View.GONE, main.findViewById(R.id.no_resource_view1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_resource_view2).getVisibility());
        assertTrue(main.findViewById(R.id.check_more_preferential).isShown());
        assertTrue(main.findViewById(R.id.check_more_recommended_img).isShown());
    }

    @Test
    public void answersThatComeAfterTheAppWasLeftAreDropped() {
        CommunityActivity picker = launch(CommunityActivity.class, new Intent(Intent.ACTION_MAIN));
        AdapterView<?> list = picker.findViewById(R.id.search_listview);
        await(() -> rows(list) > 0);
        // Picking the community, opening MainActivity, switching to the convenient tab and
        // destroying it all happen before any answer is given.
        synchronized (Backend.class) { // the backend holds its answers until the app is left
            click(list, 0);
            MainActivity main = next(picker);
            tab(main, R.id.public_convenient);
            leave(main);
        }
        // The held answers then arrive after MainActivity was destroyed; the test passes as long
        // as handling them throws nothing.
        settle();
    }

    @Test
    public void recommendedMerchantsComeMostRecommendedFirst() {
        MainActivity main = home();
        await(() -> main.findViewById(R.id.check_more_recommended).isShown());
        // The first recommend request answers the error page, so that screen shows its no-data
        // view; a second screen opened from home loads normally.
        Backend.failNext("merchant/recommend.html", ERROR_PAGE);
        click(main, R.id.check_more_recommended);
        RecommendActivity failed = next(main);
        await(() -> failed.findViewById(R.id.no_resource_view).getVisibility() == View.VISIBLE);
        click(main, R.id.check_more_recommended);
        RecommendActivity recommended = next(main);
        ListView list = ((PullToRefreshListView) recommended.findViewById(R.id.service_listview)).getRefreshableView();
        await(() -> rows(list) == 3);
        // The most recommended merchant, 便民小卖部, comes first, and the third row is merchant "7".
        assertEquals("便民小卖部", texts(list).get(0));
        click(list, 2);
        assertEquals("7", started(recommended).getStringExtra("merchantId"));
    }
}
