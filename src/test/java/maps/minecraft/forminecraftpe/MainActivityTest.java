/*
 * Robolectric tests that drive MainActivity the way a user would: they switch pager tabs, find
 * cards by the text of their title view, and click views. They check results by reading cards and
 * details pages as flat strings built by StartApp.describe. Downloads go to a local HttpServer
 * that serves a generated archive, a body that is not an archive, or a 404. After each click the
 * tests idle the main looper until the progress dialog closes. Every test starts from a freshly
 * set-up activity, and the server is stopped afterwards.
 */
package maps.minecraft.forminecraftpe;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ActivityChooserModel;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.fragments.AllmapsActivity;
import maps.minecraft.forminecraftpe.fragments.DetailsFragment;
import maps.minecraft.forminecraftpe.network.MapDownloader;
import minecraft.mod.ironman.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected text of the allmaps tab: cards joined by "|", each giving its visible title and
     * category, plus the bracketed button text only on the locked map.
     */
    private static final String ALL_MAPS = " Sky Castle Adventure| Lava Run Parkour| Iron Fortress Adventure [Unlock]| Rainbow Jump Parkour";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HttpServer server;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the tabs and their first lists exist when each
        // test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private void idle() {
        // Runs main-looper tasks due within the next 500 ms, which lets fragment transactions and
        // posted progress updates go through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Fragment tabContent(int tab) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab, false);
        idle();
        // Tab fragments are found by the tag FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<position>; a tab's content is whatever sits in its
        // tab_container, either a list or a details page.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)
                .getChildFragmentManager().findFragmentById(R.id.tab_container);
    }

    private RecyclerView list(int tab) {
        return (RecyclerView) tabContent(tab).getView().findViewById(R.id.my_recycler_view);
    }

    private String cards(int tab) {
        RecyclerView list = list(tab);
        String cards = "";
        // Only attached child views are described, so a card scrolled out of the list would be
        // missing from the string.
        for (int i = 0; i < list.getChildCount(); i++) cards += (i > 0 ? "|" : "") + StartApp.describe(list.getChildAt(i));
        return cards;
    }

    private void click(int tab, String name, int viewId) {
        RecyclerView list = list(tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Matches on the title view's full text; every card with that title is clicked, and an
            // unknown name clicks nothing.
            if (((TextView) card.findViewById(R.id.textView)).getText().toString().equals(name))
                card.findViewById(viewId).performClick();
        }
        idle();
    }

    private String details(int id) {
        // Reads from the first tab, which also makes that tab the current page.
        return ((TextView) tabContent(0).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTabsWithAllMapsAndCategoryLists() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("allmaps", pager.getAdapter().getPageTitle(0));
        assertEquals("Adventure", pager.getAdapter().getPageTitle(1));
        assertEquals("Parkour", pager.getAdapter().getPageTitle(2));
        assertEquals(ALL_MAPS, cards(0));
        assertEquals(" (image) Sky Castle| (image) Iron Fortress [Unlock]", cards(1));
        assertEquals(" (image) Lava Run| (image) Rainbow Jump", cards(2));
    }

    @Test
    public void detailsOpensFromTheListSharesTheMapAndBackReturns() {
        click(0, "Sky Castle", R.id.textView);
        assertTrue(tabContent(0) instanceof DetailsFragment);
        assertEquals("Sky Castle", details(R.id.details_textview_category));
        assertTrue(details(R.id.details_textview_description).startsWith("A castle floating"));
        assertEquals("Install", details(R.id.details_button_download));
        // The share item's chooser model holds the last intent passed to setShareIntent, so the
        // shared text can be read back from it.
        Intent shared = ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Sky Castle"));

        // Back is sent as a down and up pair; it pops the details transaction instead of finishing
        // the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(tabContent(0) instanceof AllmapsActivity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openDetailsStayWhenTheTabViewIsRebuilt() {
        click(0, "Sky Castle", R.id.textView);
        // The pager keeps one page on each side by default, so tab 2 is out of range of tab 0; the
        // first tab's fragments and back stack still survive.
        tabContent(2); // the first tab's view is destroyed
        assertEquals("Sky Castle", details(R.id.details_textview_category));
        // Recreation restores the child back stack, so the details page stays on top and Back
        // still leads to the list.
        activity = controller.recreate().get();
        assertEquals("Sky Castle", details(R.id.details_textview_category));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(tabContent(0) instanceof AllmapsActivity);
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianDescriptionUnderRuLocaleUnlessItIsZero() {
        click(1, "Sky Castle", R.id.imageView);
        assertTrue(((TextView) tabContent(1).getView().findViewById(R.id.details_textview_description)).getText().toString().startsWith("Замок"));
        click(2, "Lava Run", R.id.textView);
        assertTrue(((TextView) tabContent(2).getView().findViewById(R.id.details_textview_description)).getText().toString().startsWith("Jump from block"));
    }

    private String startServer() throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("Test World/level.dat"));
        // 20000 zero bytes, more than two 8192-byte buffers, so the progress passes through middle
        // percents before reaching 100.
        out.write(new byte[20000]);
        out.close();
        final byte[] archive = zip.toByteArray();
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Only /map.zip and /broken.zip have bodies; any other path gets 404, and the
                // length -1 tells HttpServer that no body follows.
                byte[] body = path.equals("/map.zip") ? archive : path.equals("/broken.zip") ? "not a zip".getBytes() : null;
                exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Opens the details of a map with these URLs in the first tab and presses Install. */
    private ProgressDialog install(String url, String urlBackup) throws InterruptedException {
        // Built here instead of read from the asset, so each test picks the main and backup URLs;
        // not premium, so it starts unlocked.
        Map map = new Map("Test", "file:///android_asset/sky_castle.png", url, "A test map", "Adventure", "0", urlBackup, "", "", false);
        // Replaces the first tab's content the same way a list click does.
        tabContent(0).getParentFragment().getChildFragmentManager().beginTransaction()
                .replace(R.id.tab_container, DetailsFragment.newInstance(map)).addToBackStack(null).commit();
        idle();
        tabContent(0).getView().findViewById(R.id.details_button_download).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Polls up to 200 times at 25 ms, about five seconds, because the download runs on a real
        // thread; each idle delivers what it has posted.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(25);
            idle();
        }
        return progress;
    }

    private File installedWorld() {
        return new File(Environment.getExternalStorageDirectory(), MapDownloader.WORLDS_FOLDER + "/Test World/level.dat");
    }

    @Test
    public void installUnpacksTheArchiveIntoTheWorldsFolderAndOpensTheGame() throws Exception {
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        // Registers a launchable activity for the game package, so the launch intent that openApp
        // uses resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);

        ProgressDialog progress = install(startServer() + "map.zip", "");
        assertFalse(progress.isShowing());
        // 100 shows that the last percent post arrived before the dismiss.
        assertEquals(100, progress.getProgress());
        assertEquals(20000, installedWorld().length());
        assertEquals("com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void failedDownloadFallsBackToTheBackupOrShowsTheError() throws Exception {
        String server = startServer();
        install(server + "gone.zip", "");
        // A 404 with an empty backup URL ends in the error toast and writes no world.
        assertEquals(activity.getString(R.string.toast_error_map_download), ShadowToast.getTextOfLatestToast());
        assertFalse(installedWorld().exists());

        ShadowToast.reset();
        install(server + "gone.zip", null); // no backup at all
        assertEquals(activity.getString(R.string.toast_error_map_download), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        install(server + "gone.zip", server + "broken.zip"); // a failing backup: a broken archive
        assertEquals(activity.getString(R.string.toast_error_map_download), ShadowToast.getTextOfLatestToast());
        assertFalse(installedWorld().exists());

        ShadowToast.reset();
        install(server + "gone.zip", server + "map.zip");
        // When the backup succeeds, the main URL's 404 shows nothing: there is no toast and the
        // world is installed.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(installedWorld().exists());
    }

    @Test
    public void rewardUnlocksThePremiumMapInBothListsAndAfterRestart() {
        // Tab 1 holds the locked map, and its button starts the rewarded ad.
        click(1, "Iron Fortress", R.id.button);
        // Delivering the reward runs the activity's onRewarded path: it saves the flag, reloads
        // the maps and refreshes the lists.
        activity.rewardedVideoAd.deliverReward();
        idle();
        // premium maps sort after free ones once the data changes
        assertEquals(" Sky Castle Adventure| Lava Run Parkour| Rainbow Jump Parkour| Iron Fortress Adventure", cards(0));
        assertEquals(" (image) Sky Castle| (image) Iron Fortress", cards(1));
        click(1, "Iron Fortress", R.id.textView);
        assertEquals("Install", ((TextView) tabContent(1).getView().findViewById(R.id.details_button_download)).getText().toString());

        // After recreation the unlock comes back from preferences, so the map shows no [Unlock]
        // button.
        activity = controller.recreate().get();
        assertEquals(" Sky Castle Adventure| Lava Run Parkour| Iron Fortress Adventure| Rainbow Jump Parkour", cards(0));
    }

    @Test
    public void clickingALockedMapWithoutTheRewardUnlocksNothing() {
        // Button, title and image clicks on a locked map only start the ad, so the first tab still
        // shows its list.
        click(0, "Iron Fortress", R.id.button);
        click(0, "Iron Fortress", R.id.textView);
        click(1, "Iron Fortress", R.id.imageView);
        assertTrue(tabContent(0) instanceof AllmapsActivity);
        assertEquals(ALL_MAPS, cards(0));
        assertEquals(" (image) Sky Castle| (image) Iron Fortress [Unlock]", cards(1));
        // Reloading from preferences shows that nothing was saved: the third map in the file is
        // still locked.
        activity.prepareAllMapsArray();
        assertTrue(activity.allList.get(2).isLocked());
    }
}
