package com.symerel.stub;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.symerel.CommunityActivity;
import com.symerel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, with Robolectric as the app's host: starts the backend stand-in, launches
 * CommunityActivity as the launcher does, waits for the backend's first answer, writes the screen
 * to target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(CommunityActivity.class, launch).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.search_listview);
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        File png = new File("target/start.png");
        Device.screenshot(activity, png);
        System.out.println("Screen written to " + png.getAbsolutePath());
        System.out.println("On the screen: " + Device.texts(activity.getWindow().getDecorView()));
    }
}
