/*
 * Builds one shared list of maps from a bundled JSON asset. It then sets up a pager whose first
 * tab is "allmaps", followed by each distinct category in the order it first appears. Fragments
 * call back into this activity: they read allList and ask it to start the rewarded ad. On a
 * reward, showRewarded saves the map name to private preferences, reloads allList in place, and
 * walks every tab's child fragments so each attached DataChangeListener refills from the new data.
 * The share menu item may be built before or after setShareIntent is called, so whichever comes
 * second applies the intent.
 */
package maps.minecraft.forminecraftpe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ShareActionProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;

import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.fragments.PlaceholderFragment;
import maps.minecraft.forminecraftpe.network.DataChangeListener;
import minecraft.mod.ironman.R;
import rewardedvideo.RewardedVideoAd;

/**
 * Shows the maps in tabs: "allmaps" first, then one tab per category found in the data file.
 * Premium maps stay locked until the rewarded ad grants them; the unlocked names are kept in
 * SharedPreferences.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Asset read by prepareAllMapsArray: a JSON array of objects with name, img, url, description,
     * category, description_ru, url_backup and premium, plus optional url2 and url_backup2.
     */
    static final String MAPS_FILE = "maps.json";
    /**
     * Preferences file whose keys are map names; a true value marks a map unlocked by a reward, so
     * a key must match getName exactly.
     */
    static final String UNLOCKED_PREFS = "unlocked_maps";
    /**
     * Package whose launch intent decides canAccessMCPE and is started by openApp.
     */
    static final String GAME_PACKAGE = "com.mojang.minecraftpe";

    /** Refilled in place by prepareAllMapsArray(), as the lists hold this same object. */
    public ArrayList<Map> allList = new ArrayList<Map>();
    final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();
    private ShareActionProvider shareActionProvider;
    private Intent shareIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prepareAllMapsArray();
        final List<String> sections = new ArrayList<String>();
        sections.add("allmaps");
        LinkedHashSet<String> categories = new LinkedHashSet<String>();
        // LinkedHashSet drops repeated categories and keeps the order in which each was first
        // seen; maps in Adventure, Parkour, Adventure, Parkour give the tabs allmaps, Adventure,
        // Parkour.
        for (Map map : allList) categories.add(map.getCategory());
        sections.addAll(categories);

        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
                // position, so each tab's fragment is made once and reused after that.
                return PlaceholderFragment.newInstance(sections.get(position));
            }

            @Override
            public int getCount() {
                return sections.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return sections.get(position);
            }
        });
    }

    /** Reads the maps from the data file into allList; a premium map stays locked until unlocked. */
    public void prepareAllMapsArray() {
        SharedPreferences unlocked = getSharedPreferences(UNLOCKED_PREFS, MODE_PRIVATE);
        // Clearing instead of assigning a new list keeps the object that fragments already read,
        // so a reload is seen through every existing reference.
        allList.clear();
        try (InputStream in = getAssets().open(MAPS_FILE)) {
            // The \A delimiter matches only the start of input, so next() returns the whole stream
            // as one string.
            JSONArray maps = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < maps.length(); i++) {
                JSONObject o = maps.getJSONObject(i);
                // getString and getBoolean throw JSONException when a required key is missing, so
                // one incomplete entry fails the whole load.
                Map map = new Map(o.getString("name"), o.getString("img"), o.getString("url"),
                        o.getString("description"), o.getString("category"), o.getString("description_ru"),
                        o.getString("url_backup"), o.optString("url2"), o.optString("url_backup2"),
                        o.getBoolean("premium"));
                // The constructor locks every premium map; only a stored flag under the exact map
                // name clears that lock, and a free map is already unlocked.
                if (unlocked.getBoolean(map.getName(), false)) map.setLocked(false);
                allList.add(map);
            }
        } catch (IOException | JSONException e) {
            // There is no empty fallback: a missing or malformed asset ends in this exception,
            // which crashes onCreate.
            throw new IllegalStateException("Cannot read " + MAPS_FILE, e);
        }
    }

    /** Shows the rewarded ad; only its reward unlocks the map, and then every shown list refreshes. */
    public void showRewarded(final Map map) {
        // Nothing changes until onRewarded runs, so closing the ad without earning the reward
        // leaves the map locked.
        rewardedVideoAd.show(new RewardedVideoAd.Listener() {
            @Override
            public void onRewarded() {
                // The flag must be saved before the reload, because prepareAllMapsArray rebuilds
                // the locks from preferences; apply updates the in-memory values at once, so the
                // reload already sees it.
                getSharedPreferences(UNLOCKED_PREFS, MODE_PRIVATE).edit().putBoolean(map.getName(), true).apply();
                prepareAllMapsArray();
                // Each list lives as a child fragment of a tab fragment, so both levels are
                // walked; a null entry at either level is skipped.
                for (Fragment tab : getSupportFragmentManager().getFragments()) {
                    List<Fragment> lists = tab == null ? null : tab.getChildFragmentManager().getFragments();
                    if (lists == null) continue;
                    for (Fragment list : lists) {
                        // Detached lists are skipped; they refill from allList on their own when
                        // their view is created again.
                        if (list instanceof DataChangeListener && list.isAdded())
                            ((DataChangeListener) list).onDataChanged();
                    }
                }
            }
        });
    }

    /** The details page's unlock: the rewarded ad for the map of that name. */
    public void unlock(String name) {
        // A name with no match does nothing; if names repeat, only the first matching map is
        // offered.
        for (Map map : allList) {
            if (map.getName().equals(name)) {
                showRewarded(map);
                return;
            }
        }
    }

    public boolean canAccessMCPE() {
        // True only when the game package is installed and has a launchable activity.
        return getPackageManager().getLaunchIntentForPackage(GAME_PACKAGE) != null;
    }

    public void openApp() {
        startActivity(getPackageManager().getLaunchIntentForPackage(GAME_PACKAGE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        shareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
        // Applies an intent that was set before the menu existed.
        if (shareIntent != null) shareActionProvider.setShareIntent(shareIntent);
        return true;
    }

    /** The action bar's share item sends this intent. */
    public void setShareIntent(Intent intent) {
        shareIntent = intent;
        // Before onCreateOptionsMenu runs, the provider is null, so the intent is only stored here
        // and applied when the menu is built.
        if (shareActionProvider != null) shareActionProvider.setShareIntent(intent);
    }
}
