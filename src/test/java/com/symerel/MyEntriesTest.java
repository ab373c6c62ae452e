/*
 * Covers the entries under the "My" tab: orders, favourites, feedback, shop application, the
 * agreement and the service phone. Each test seeds the backend store where it needs to, opens the
 * entry from the tab and checks both the screen and what the backend then stored. The forms are
 * submitted once per missing field, which checks the order in which the fields are validated.
 */
package com.symerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.symerel.pulltorefresh.library.PullToRefreshListView;
import com.symerel.stub.Backend;

import org.junit.Test;

import java.util.List;

/** Orders, favourites, feedback, shop application, agreement, service phone. */
public class MyEntriesTest extends AppTest {

    /**
     * Orders and favourites both use a pull-to-refresh list with this id, and the rows live in its
     * inner ListView.
     */
    private static ListView list(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.service_listview)).getRefreshableView();
    }

    /**
     * Stores a favourite of user 1, in the same type and id shape that the favourite buttons
     * write.
     */
    private static void keep(String type, String id) {
        JsonObject kept = new JsonObject();
        kept.addProperty("userId", "1");
        kept.addProperty("type", type);
        kept.addProperty("id", id);
        stored("favorites").add(kept);
    }

    @Test
    public void myOrdersCancelACancellableOrder() {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "77");
        order.addProperty("userId", "1");
        order.addProperty("goodsName", "鲜牛奶");
        // A value of "1" marks the order as one that can still be cancelled, which is what shows
        // the cancel button.
        order.addProperty("cancelOrder", "1");
        order.addProperty("orderStatus", "待处理");
        stored("orders").add(order);
        loggedIn();
        MainActivity main = myTab();
        click(main, R.id.my_order_layout);
        MyOrderActivity orders = next(main);
        ListView list = list(orders);
        await(() -> rows(list) == 1);
        assertTrue(texts(list).contains("取消"));
        // Child 0 is the list's pull header, so child 1 is the only order.
        list.getChildAt(1).findViewById(R.id.cancel_order).performClick();
        // The same object was added to the store, so this await sees the backend change it in
        // place to "0".
        await(() -> "0".equals(order.get("cancelOrder").getAsString()));
        await(() -> !texts(list).contains("取消"));
    }

    @Test
    public void myFavouritesListMerchantsAndTopicsAndOpenThem() {
        keep("MERCHANT", "5");
        keep("TOPIC", "3");
        loggedIn();
        MainActivity main = myTab();
        click(main, R.id.my_favorites_layout);
        MyFavoritesActivity favourites = next(main);
        ListView list = list(favourites);
        await(() -> rows(list) == 2);
        // Both kinds of favourite are shown in one list, by topic title and by merchant name.
        assertTrue(texts(list).containsAll(List.of("转让婴儿车", "好邻居超市")));
        // Position 0 opens the topic and position 1 the merchant, each with its own id extra.
        click(list, 0);
        assertEquals("3", started(favourites).getStringExtra("topicId"));
        click(list, 1);
        assertEquals("5", started(favourites).getStringExtra("merchantId"));
    }

    @Test
    public void feedbackIsStoredAndEmptyFieldsAreRefused() {
        loggedIn();
        OpinionActivity opinion = next(clicked(R.id.headlayout6));
        // Content is checked before title, so with both empty the content message appears first.
        click(opinion, R.id.submit_btn);
        assertEquals(opinion.getString(R.string.content_no), toast());
        type(opinion, R.id.content, "电梯经常坏");
        click(opinion, R.id.submit_btn);
        assertEquals(opinion.getString(R.string.title_no), toast());
        type(opinion, R.id.title, "电梯");
        Backend.failNext("user/opinion/add.html", ERROR_PAGE);
        click(opinion, R.id.submit_btn);
        awaitToast("提交失败！");
        click(opinion, R.id.submit_btn);
        awaitToast("提交成功！");
        assertEquals("电梯经常坏", stored("opinions").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void shopApplicationIsStoredAndEmptyFieldsAreRefused() {
        ApplyShopActivity apply = next(clicked(R.id.headlayout8));
        // The three fields are checked in the order name, phone, address, and each message appears
        // only once the fields before it are filled.
        click(apply, R.id.submit_btn);
        assertEquals(apply.getString(R.string.company_name_no), toast());
        type(apply, R.id.at_name_edit, "鲜花店");
        click(apply, R.id.submit_btn);
        assertEquals(apply.getString(R.string.tel_no), toast());
        type(apply, R.id.at_tel_edit, "13800000010");
        click(apply, R.id.submit_btn);
        assertEquals(apply.getString(R.string.at_community_no), toast());
        type(apply, R.id.at_address_edit, "阳光花园商铺2号");
        click(apply, R.id.submit_btn);
        awaitToast("提交成功！");
        assertEquals("鲜花店", stored("shopApplications").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void agreementShowsTheBackendsText() {
        AgreementActivity agreement = next(clicked(R.id.headlayout2));
        // The text loads asynchronously, so this waits for it instead of reading it once.
        await(() -> text(agreement, R.id.user_agreement).startsWith("欢迎使用社区生活服务"));
    }

    @Test
    public void servicePhoneCallsTheBackendsNumber() {
        MainActivity main = clicked(R.id.headlayout7);
        // The number comes from the backend, so no dial intent exists until the answer arrives,
        // and started can be null until then.
        await(() -> {
            Intent call = started(main);
            return call != null && Intent.ACTION_CALL.equals(call.getAction()) && "tel:4008001234".equals(call.getDataString());
        });
    }

    /** The "My" tab after a tap on one of its entries. */
    private static MainActivity clicked(int entry) {
        MainActivity main = myTab();
        click(main, entry);
        return main;
    }
}
