package com.symerel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.symerel.comm.SPreferencesUtils;
import com.symerel.pulltorefresh.library.PullToRefreshListView;
import com.symerel.stub.Backend;
import com.symerel.stub.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in for each test and walks the app the way a user does: from the
 * launcher, through the intents the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** What a failing server or proxy answers with HTTP 200 in place of JSON. */
    protected static final String ERROR_PAGE = "<html><body>502 Bad Gateway</body></html>";

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        controllers.clear();
    }

    protected static void await(BooleanSupplier condition) {
        assertTrue("timed out", Device.waitFor(condition));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static SymerelApplication app() {
        return (SymerelApplication) RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Opens the screen that from started last, with the intent it sent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that from started last, as an intent, without opening it. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** From the launcher: picks the first community ("阳光花园") and returns MainActivity. */
    protected static MainActivity home() {
        CommunityActivity picker = launch(CommunityActivity.class, new Intent(Intent.ACTION_MAIN));
        AdapterView<?> list = picker.findViewById(R.id.search_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        click(list, 0);
        return next(picker);
    }

    /** The state a successful login leaves (LoginActivity saves the same). */
    protected static void loggedIn() {
        app().userId = "1";
        SPreferencesUtils.saveName(app(), "userId", "1");
    }

    /** Switches MainActivity's tab as the bottom bar does. */
    protected static void tab(MainActivity main, int buttonId) {
        ((RadioGroup) main.findViewById(R.id.tab_rg_menu)).check(buttonId);
        idle();
    }

    protected static void click(AdapterView<?> list, int row) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int position = row;
        while (adapter.getItemId(position) != row) {
            position++;
        }
        list.performItemClick(null, position, adapter.getItemId(position));
        idle();
    }

    protected static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Pulls a handmark scroll view down (refresh) or up (next page) as the user's gesture does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pull(Activity activity, boolean up) {
        PullToRefreshBase view = activity.findViewById(R.id.pull_refresh_scrollview);
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
            if (up) {
                listener.onPullUpToRefresh(view);
            } else {
                listener.onPullDownToRefresh(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Home, then the first on-sale row: the detail of merchant 5 (好邻居超市). */
    protected static ServiceDetailActivity merchantDetail() {
        MainActivity main = home();
        AdapterView<?> onSale = main.findViewById(R.id.listOnSale);
        await(() -> rows(onSale) > 0);
        click(onSale, 0);
        ServiceDetailActivity detail = next(main);
        await(() -> rows(detail.findViewById(R.id.gridView)) > 0);
        return detail;
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /** Hands the result that screen set back to from, which started it for that result. */
    protected static void returnResult(Activity from, Activity screen) {
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Brings activity to the front again, as closing the screens over it does. */
    protected static void resume(Activity activity) {
        controllers.get(activity).pause().resume();
        idle();
    }

    /** Closes activity for good, as leaving the app does. */
    protected static void leave(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
        idle();
    }

    /** Runs the main looper for a second, so that the answers on their way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        Device.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /**
     * The device's media store: it scans a camera's output file where it lies, as Android does
     * for the camera intents of an app of this target, and answers a gallery pick with picked.
     */
    protected static void mediaStore(String picked) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        ContentProvider media = new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {picked});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        media.attachInfo(app(), info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    /** Home, then the "My" tab. */
    protected static MainActivity myTab() {
        MainActivity main = home();
        tab(main, R.id.public_my);
        return main;
    }

    /** Scrolls the list to its top (down) or bottom (up), then drags it on past that edge. */
    protected static void pull(PullToRefreshListView view, boolean up) {
        ListView list = view.getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(up ? list.getHeight() : -list.getHeight());
        }
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = up ? -150 : 150;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    protected static List<String> texts(View view) {
        return Device.texts(view);
    }

    protected static JsonArray stored(String list) {
        return Backend.state().getAsJsonArray(list);
    }

    /** The data items of a list, without its header and footer rows. */
    protected static List<Object> items(AdapterView<?> list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) != -1) {
                items.add(list.getItemAtPosition(i));
            }
        }
        return items;
    }

    protected static int rows(AdapterView<?> list) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            count += adapter.getItemId(i) == -1 ? 0 : 1;
        }
        return count;
    }
}
