/*
 * Drives the merchant screens end to end against the backend store. Each test reaches a screen
 * through taps or a launch, waits for asynchronous loads with await, and checks the views and the
 * intents they start. It also reads or edits the records in stored, so the checks are tied to the
 * seeded data: two merchants, one comment on merchant 5 and a first page of five goods.
 * Backend.failNext makes only the next request to one path fail, so each failure is followed by a
 * retry that succeeds.
 */
package com.symerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.symerel.pulltorefresh.library.PullToRefreshListView;
import com.symerel.stub.Backend;

import org.junit.Test;

import java.util.List;

/** Merchants, their detail, favourites, recommendations, comments and orders. */
public class MerchantTest extends AppTest {

    @Test
    public void merchantListOpensTheDetailAndCallsTheMerchant() {
        MainActivity main = home();
        // The grid must have its cells before the tap below, since a tap on an empty grid would
        // open nothing.
        await(() -> rows(main.findViewById(R.id.gridView)) > 0);
        click(main, R.id.top_btn_center);
        // Only the first merchant search fails, so this list shows its no-data view and the second
        // list, opened by the same tap, loads normally.
        Backend.failNext("merchant/search.html", ERROR_PAGE);
        click(main.findViewById(R.id.gridView), 0);
        ServiceListActivity failed = next(main);
        await(() -> failed.findViewById(R.id.no_resource_view).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.gridView), 0);
        ServiceListActivity merchants = next(main);
        ListView list = ((PullToRefreshListView) merchants.findViewById(R.id.service_listview)).getRefreshableView();
        await(() -> rows(list) == 2);
        // Child 0 of the refreshable list is the pull header, so child 1 is the first merchant
        // row.
        View row = list.getChildAt(1);
        // The phone icon inside a row dials on its own tap, separate from the tap on the row that
        // opens the detail.
        row.findViewById(R.id.right_img).performClick();
        Intent call = started(merchants);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000005", call.getDataString());
        click(list, 1);
        assertEquals("6", started(merchants).getStringExtra("merchantId"));
    }

    @Test
    public void merchantDetailShowsTheShopPagesItsGoodsAndOpensPictures() {
        // Merchant 5 is seeded with 3 favourites, 4 recommendations and one comment, which the
        // counters below read.
        ServiceDetailActivity detail = merchantDetail();
        assertEquals("好邻居超市", text(detail, R.id.name));
        assertEquals("阳光花园南门", text(detail, R.id.address));
        assertEquals("8:00-22:00", text(detail, R.id.shopHours));
        assertEquals("收藏数: 3", text(detail, R.id.favorites));
        assertEquals("推荐数: 4", text(detail, R.id.recommend));
        assertEquals("1", text(detail, R.id.user_evaluation_num));
        GridView goods = detail.findViewById(R.id.gridView);
        assertEquals(5, rows(goods));
        // A pull with true loads the next page, adding 2 goods to the first 5 for a total of 7.
        pull(detail, true);
        await(() -> rows(goods) == 7);

        // Two shop pictures are seeded, so the viewer opens on the first and titles it "1 of 2".
        click(detail, R.id.img_num_text);
        click(detail, R.id.merchant_img);
        ShopImgActivity photos = next(detail);
        assertEquals("1 of 2", text(photos, R.id.name));
        goods.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals("goods/51.jpg", started(detail).getStringExtra("imgUrl"));
        click(detail, R.id.tel_layout);
        assertEquals("tel:13800000005", started(detail).getDataString());

        // A cell of discounted goods, shown again for goods at full price, loses its sale badge.
        ListAdapter cells = goods.getAdapter();
        // Cell 0 is built fresh here and then passed back as the recycled view for cell 1, so the
        // badge has to be set again on every bind, not only when a cell is first created.
        View cell = cells.getView(0, null, goods);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.onsale_img).getVisibility());
        cells.getView(1, cell, goods);
        assertEquals(View.GONE, cell.findViewById(R.id.onsale_img).getVisibility());
        // A reload without goods empties the grid, whose taps index the goods.
        stored("merchants").get(0).getAsJsonObject().add("goods", new JsonArray());
        pull(detail, false);
        await(() -> rows(goods) == 0);
    }

    @Test
    public void unknownMerchantShowsTheLoadFailure() {
        // No merchant has id 999, so the detail load fails and only the toast shows it.
        launch(ServiceDetailActivity.class, new Intent().putExtra("merchantId", "999"));
        awaitToast("加载数据失败！");
    }

    @Test
    public void favouriteOnceThenRefusedAndLoggedOutGoesToLogin() {
        ServiceDetailActivity detail = merchantDetail();
        click(detail, R.id.my_collection);
        // While logged out, the favourite tap sends the user to login and stores nothing.
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());

        loggedIn();
        click(detail, R.id.my_collection);
        awaitToast("收藏成功！");
        // The counter goes from the seeded 3 to 4 without a reload.
        assertEquals("收藏数: 4", text(detail, R.id.favorites));
        assertEquals(1, stored("favorites").size());
        click(detail, R.id.my_collection);
        // A second favourite by the same user is refused and no second record is stored.
        awaitToast("您已经收藏过该商家！");
    }

    @Test
    public void recommendOnceThenRefused() {
        ServiceDetailActivity detail = merchantDetail();
        loggedIn();
        click(detail, R.id.facilitate_recommend);
        awaitToast("推荐成功！");
        // The seeded 4 becomes 5 after the first recommendation.
        assertEquals("推荐数: 5", text(detail, R.id.recommend));
        click(detail, R.id.facilitate_recommend);
        awaitToast("您已经推荐过该商家！");
    }

    @Test
    public void commentsComeNewestFirstPageByPage() {
        // Six comments are added on top of the one seeded comment, making 7 in all for merchant 5.
        for (int i = 1; i <= 6; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("infoType", "MERCHANT");
            comment.addProperty("infoId", "5");
            comment.addProperty("userId", "1");
            comment.addProperty("content", "评论" + i);
            stored("comments").add(comment);
        }
        ServiceDetailActivity detail = merchantDetail();
        click(detail, R.id.user_evaluation_layout);
        CommentListDataActivity comments = next(detail);
        ListView list = comments.findViewById(R.id.commentListview);
        // A page holds 5 comments, so 2 of the 7 are left for the next page.
        await(() -> rows(list) == 5);
        // Newest first: the last comment added, "评论6", heads the list under the name of user 1.
        assertEquals(List.of("张三", "评论6"), texts(list.getChildAt(0)));
        // A failed load-more only shows a toast, and the retry still fetches the 2 remaining
        // comments, the oldest being the seeded "送货很快。".
        Backend.failNext("user/comment/list.html", null);
        pull(comments, true);
        awaitToast("加载数据失败！");
        pull(comments, true);
        await(() -> rows(list) == 7);
        assertTrue(texts(list).contains("送货很快。"));
    }

    @Test
    public void merchantWithoutCommentsShowsNoData() {
        // Merchant 6 has no comments, so its comment list should show the empty view.
        ServiceDetailActivity detail = launch(ServiceDetailActivity.class, new Intent().putExtra("merchantId", "6"));
        await(() -> "便民小卖部".equals(text(detail, R.id.name)));
        click(detail, R.id.user_evaluation_layout);
        CommentListDataActivity comments = next(detail);
        await(() -> comments.findViewById(R.id.no_resource_view1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void evaluationIsStoredAndListedAndEmptyTextIsRefused() {
        ServiceDetailActivity detail = merchantDetail();
        loggedIn();
        click(detail, R.id.user_evaluation);
        UserEvaluationActivity evaluation = next(detail);
        // The empty text is refused before any request is sent, so the toast is already there
        // without waiting.
        click(evaluation, R.id.submit_btn);
        assertEquals(evaluation.getString(R.string.content_no), toast());
        type(evaluation, R.id.content, "东西新鲜");
        // A failed request leaves the screen open with the typed text, so the next tap can resend
        // it.
        Backend.failNext("user/comment/add.html", ERROR_PAGE);
        click(evaluation, R.id.submit_btn);
        awaitToast("评论失败！");
        click(evaluation, R.id.submit_btn);
        awaitToast("评论成功！");
        assertTrue(evaluation.isFinishing());

        click(detail, R.id.user_evaluation_layout);
        CommentListDataActivity comments = next(detail);
        ListView list = comments.findViewById(R.id.commentListview);
        // The seeded comment plus the new one, with the new one on top.
        await(() -> rows(list) == 2);
        assertTrue(texts(list.getChildAt(0)).contains("东西新鲜"));
    }

    @Test
    public void orderTotalsPriceTimesCountAndIsStored() {
        ServiceDetailActivity detail = merchantDetail();
        loggedIn();
        GridView goods = detail.findViewById(R.id.gridView);
        // The first goods cell is "鲜牛奶" at 15.0 each, which the order screen below prices.
        goods.getChildAt(0).findViewById(R.id.order).performClick();
        OrderGoodsActivity order = next(detail);
        // Only the class bits of the input type are compared, so flags added to plain text still
        // pass.
        int address = ((TextView) order.findViewById(R.id.goodsaddress)).getInputType();
        assertEquals(InputType.TYPE_CLASS_TEXT, address & InputType.TYPE_MASK_CLASS);
        // The count starts at 1, so two adds and one reduce give 1 + 2 - 1 = 2, and 2 × 15.0 =
        // 30.0.
        click(order, R.id.add_img);
        click(order, R.id.add_img);
        click(order, R.id.reduce_img);
        assertEquals("2", text(order, R.id.goods_num_txt));
        assertEquals("￥30.0", text(order, R.id.all_price_value));
        // An empty address is refused before any order is stored.
        click(order, R.id.order_enter);
        assertEquals(order.getString(R.string.no_goods_address), toast());
        type(order, R.id.goodsaddress, "阳光花园5栋101");
        click(order, R.id.order_enter);
        awaitToast("预定成功，请到我的订单中查看！");
        JsonObject stored = stored("orders").get(0).getAsJsonObject();
        assertEquals("鲜牛奶", stored.get("goodsName").getAsString());
        assertEquals("2", stored.get("goodsCount").getAsString());
        assertEquals("30.0", stored.get("totalMoney").getAsString());
    }
}
