/*
 * Checks CommunityActivity as the launcher screen: searching communities, storing the pick in the
 * preferences, and skipping straight to MainActivity on later launches. It also checks that a
 * first back press in MainActivity only warns.
 */
package com.symerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symerel.comm.SPreferencesUtils;
import com.symerel.stub.Backend;

import org.junit.Test;

import java.util.List;

/** Picking the community at first run, and leaving the app. */
public class CommunityTest extends AppTest {

    @Test
    public void pickCommunityAtFirstRunThenLaunchGoesStraightToMain() {
        CommunityActivity picker = launch(CommunityActivity.class, new Intent(Intent.ACTION_MAIN));
        ListView list = picker.findViewById(R.id.search_listview);
        await(() -> rows(list) == 3);
        // A result of 0 makes the search report failure with a toast and empties the list.
        Backend.failNext("community/search.html", "{\"result\":0}");
        click(picker, R.id.search_btn);
        awaitToast(picker.getString(R.string.get_community_list));
        assertEquals(0, list.getCount());

        ((EditText) picker.findViewById(R.id.search_editText)).setText("阳光");
        click(picker, R.id.search_btn);
        // Two communities match "阳光".
        await(() -> rows(list) == 2);
        assertTrue(texts(list).containsAll(List.of("阳光花园", "阳光水岸")));

        // Picking 阳光水岸 stores its id "3" and its name, and MainActivity shows that name.
        click(list, 1);
        assertEquals("3", SPreferencesUtils.getName(picker, "communityId"));
        assertEquals("阳光水岸", SPreferencesUtils.getName(picker, "communityName"));
        MainActivity main = next(picker);
        assertEquals("阳光水岸", ((TextView) main.findViewById(R.id.name)).getText().toString());

        CommunityActivity later = launch(CommunityActivity.class, new Intent(Intent.ACTION_MAIN));
        // With a community stored, the launcher screen finishes at once and starts MainActivity.
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), started(later).getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesOnceOnlyWarns() {
        MainActivity main = home();
        // The second press would end the process (System.exit), so only the first is pressed.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only shows the toast and leaves the activity running.
        assertEquals("再按一次退出程序", toast());
        assertTrue(!main.isFinishing());
    }
}
