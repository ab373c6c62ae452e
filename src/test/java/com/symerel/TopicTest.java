/*
 * Tests the topic screens: the detail with its comments and favourite, releasing a new topic with
 * photos, the photo picker and the user's own topic list. Results between activities are handed
 * over by hand through Robolectric shadows, for example passing the picker's result intent into
 * the release screen. The helpers read the comment list's adapter items directly, so their order
 * can be checked without depending on which rows are drawn.
 */
package com.symerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.symerel.json.Comment;
import com.symerel.pulltorefresh.library.PullToRefreshListView;
import com.symerel.stub.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Topic detail, releasing a topic, the photo picker and the user's own topics. */
public class TopicTest extends AppTest {

    /**
     * The newest topic is the last element of the store's array.
     */
    private static JsonObject lastTopic() {
        return stored("topics").get(stored("topics").size() - 1).getAsJsonObject();
    }

    private static ListView comments(Activity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.topic_listview)).getRefreshableView();
    }

    /**
     * Returns the contents in adapter order, which puts the newest comment first.
     */
    private static List<String> contents(Activity detail) {
        List<String> contents = new ArrayList<>();
        for (Object comment : items(comments(detail))) {
            contents.add(((Comment) comment).content);
        }
        return contents;
    }

    @Test
    public void topicDetailShowsTheTopicTakesACommentAndAFavourite() {
        // Only the first detail request fails, so this screen shows the empty view while the one
        // opened later loads normally.
        Backend.failNext("topic/detail.html", ERROR_PAGE);
        TopicDetailActivity failed = launch(TopicDetailActivity.class, new Intent().putExtra("topicId", "3"));
        await(() -> failed.findViewById(R.id.no_resource_view1).getVisibility() == View.VISIBLE);
        MainActivity main = home();
        AdapterView<?> topics = main.findViewById(R.id.listTopic);
        await(() -> rows(topics) == 5);
        // Row 4 of the home list is topic 3, the id that the favourite record is later checked
        // against.
        click(topics, 4);
        TopicDetailActivity detail = next(main);
        await(() -> "转让婴儿车".equals(text(detail, R.id.topic_title)));
        assertEquals("二手转让", text(detail, R.id.topic_from));
        assertEquals("九成新，价格面议。", text(detail, R.id.topic_content));
        // A topic without comments also shows the empty view, which the first comment then hides.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_resource_view1).getVisibility());

        click(detail, R.id.submit_topic);
        // A logged-out comment goes to login rather than to the backend.
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
        loggedIn();
        type(detail, R.id.topic_edit, "还在吗？");
        click(detail, R.id.submit_topic);
        await(() -> rows(comments(detail)) == 1);
        assertEquals(List.of("还在吗？"), contents(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.no_resource_view1).getVisibility());

        click(detail, R.id.favorite_btn);
        awaitToast("收藏成功！");
        JsonObject kept = stored("favorites").get(0).getAsJsonObject();
        assertEquals("TOPIC", kept.get("type").getAsString());
        assertEquals("3", kept.get("id").getAsString());
        click(detail, R.id.favorite_btn);
        awaitToast("您已经收藏过该话题！");
    }

    @Test
    public void releaseATopicWithPickedPhotosAndRefuseAnEmptyTitle() throws Exception {
        File pictures = Environment.getExternalStorageDirectory();
        // The two files hold PNG data under .jpg and .png names, for the picker to find in the
        // storage directory.
        for (String name : new String[] {"a.jpg", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        loggedIn();
        MainActivity main = home();
        tab(main, R.id.public_circle);
        // The public circle tab lists 3 topic types. The type tapped next, at position 1, is
        // stored as typeId "102".
        await(() -> rows(main.findViewById(R.id.gridView)) == 3);
        click(main, R.id.release_btn);
        SelecteTopicActivity types = next(main);
        click(types.findViewById(R.id.topic_listview), 1);
        ReleaseTopicActivity release = next(types);
        click(release, R.id.release_btn);
        assertEquals("请输入标题！", toast());

        click(release, R.id.photograph_img);
        // Dialog item 1 starts a pick intent. That intent is then launched by hand, because
        // Robolectric does not start the activity itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = started(release);
        PhotoActivity photos = launch(PhotoActivity.class, pick);
        AdapterView<?> grid = photos.findViewById(R.id.id_gridView);
        assertEquals(2, rows(grid));
        click(grid, 0);
        click(grid, 1);
        click(photos, R.id.photo_enter);
        assertEquals(2, shadowOf(photos).getResultIntent().getStringArrayExtra("images").length);
        // The picker's result is handed to the release screen as the answer to its own pick
        // request, which fills its grid with the 2 images.
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        assertEquals(2, rows(release.findViewById(R.id.gridView)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mediaStore(null);
        click(release, R.id.photograph_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Dialog item 0, answered with RESULT_CANCELED and no data, must leave the 2 images
        // already picked untouched.
        shadowOf(release).receiveResult(started(release), Activity.RESULT_CANCELED, null);
        assertEquals(2, rows(release.findViewById(R.id.gridView)));

        type(release, R.id.topic_title, "出闲置");
        type(release, R.id.content, "两张照片");
        click(release, R.id.release_btn);
        awaitToast("添加成功！");
        JsonObject topic = lastTopic();
        assertEquals("出闲置", topic.get("title").getAsString());
        // "102" is the id of the type picked at position 1 on the type screen.
        assertEquals("102", topic.get("typeId").getAsString());
        assertEquals(2, topic.getAsJsonArray("images").size());
    }

    @Test
    public void photoPickerOffersOnlyTheSlotsLeft() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");
        pictures.mkdirs();
        // notes.txt is not an image, so the grid shows only the two .jpg files.
        for (String name : new String[] {"a.jpg", "b.jpg", "notes.txt"}) {
            new File(pictures, name).createNewFile();
        }
        // With 4 images already counted, one slot is left, so of the two taps only one path comes
        // back.
        PhotoActivity photos = launch(PhotoActivity.class, new Intent().putExtra("imgsCount", 4));
        AdapterView<?> grid = photos.findViewById(R.id.id_gridView);
        assertEquals(2, rows(grid));
        click(grid, 0);
        click(grid, 1);
        click(photos, R.id.photo_enter);
        String[] images = shadowOf(photos).getResultIntent().getStringArrayExtra("images");
        assertEquals(1, images.length);
        assertTrue(images[0].endsWith(".jpg"));
    }

    @Test
    public void myTopicsOpenCommentAndDelete() {
        loggedIn();
        MainActivity main = myTab();
        click(main, R.id.my_topic_layout);
        MyTopicListActivity mine = next(main);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.list_circle)).getRefreshableView();
        // Row 4 is the topic that already has the comment "听说有的。", checked below.
        await(() -> rows(list) == 5);
        click(list, 4);
        MyTopicDetailManagerActivity detail = next(mine);
        await(() -> rows(comments(detail)) == 1);
        assertEquals("周末小区有跳蚤市场吗", text(detail, R.id.topic_title));
        type(detail, R.id.topic_edit, "有的，周六上午");
        click(detail, R.id.submit_topic);
        await(() -> rows(comments(detail)) == 2);
        // The new comment is listed above the older one.
        assertEquals(List.of("有的，周六上午", "听说有的。"), contents(detail));

        click(detail, R.id.del);
        awaitToast("删除成功！");
        assertTrue(detail.isFinishing());
        // The detail's result is passed back to the list by hand, which makes the list reload
        // without the deleted topic.
        returnResult(mine, detail);
        await(() -> rows(list) == 4);
        assertEquals(7, stored("topics").size());
    }
}
