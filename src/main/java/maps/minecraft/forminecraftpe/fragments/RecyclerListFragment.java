/*
 * Selects from the activity's shared allList the maps whose category equals the one named in this
 * fragment's arguments, and shows them in a recycler list. A click on a card or on its button
 * takes the same path. A locked premium map starts the rewarded ad in MainActivity. Any other map
 * replaces the parent tab's container with its details page on the back stack. Because the adapter
 * holds mapsArray itself, onDataChanged only refills that list and notifies the adapter.
 */
package maps.minecraft.forminecraftpe.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import java.util.ArrayList;

import maps.minecraft.forminecraftpe.AllMapsAdapterListener;
import maps.minecraft.forminecraftpe.MainActivity;
import maps.minecraft.forminecraftpe.adapters.CardsListAdapter;
import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.network.DataChangeListener;

import minecraft.mod.ironman.R;

/**
 * Fragment that lists the maps of one category in large cards. It refills its list from the
 * activity's maps when the map data changes.
 */
public class RecyclerListFragment extends Fragment implements DataChangeListener {
    /**
     * Argument key; arguments are restored with the fragment, so the category survives recreation.
     */
    private static final String ARG_CATEGORY = "category";
    private ObservableRecyclerView mRecyclerView;
    /**
     * One list object for the fragment's whole life: the adapter keeps a reference to it, so it is
     * cleared and refilled but never reassigned.
     */
    private ArrayList<Map> mapsArray = new ArrayList<Map>();

    public static RecyclerListFragment newInstance(String category) {
        RecyclerListFragment fragment = new RecyclerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_for_any_recycler, container, false);
        mRecyclerView = (ObservableRecyclerView) layout.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Filled before the adapter is made, so the first layout already has the cards; the host
        // activity must be MainActivity or the cast fails.
        fillMapsArray();
        mRecyclerView.setAdapter(new CardsListAdapter(mapsArray, getActivity(), new AllMapsAdapterListener() {
            @Override
            public void onCardClicked(View view, int position) {
                // The position indexes mapsArray, the same list the adapter draws, so a click
                // matches its card as long as each refill is followed by a notify.
                open(mapsArray.get(position));
            }

            @Override
            public void onButtonClicked(View view, int position) {
                open(mapsArray.get(position));
            }
        }));
        return layout;
    }

    /** As in the all-maps list: a locked premium map goes to the rewarded ad, any other opens its details. */
    private void open(Map map) {
        if (map.isPremium() && map.isLocked()) {
            ((MainActivity) getActivity()).showRewarded(map);
        } else {
            // The details go into the parent tab's container instead of this fragment's, and the
            // back stack entry lets Back return to the list.
            getParentFragment()
                    .getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.tab_container, DetailsFragment.newInstance(map))
                    .addToBackStack("myStack")
                    .commit();
        }
    }

    private void fillMapsArray() {
        mapsArray.clear();
        for (Map map : ((MainActivity) getActivity()).allList) {
            // Exact, case-sensitive match on the category string; the maps keep their order from
            // allList.
            if (map.getCategory().equals(getArguments().getString(ARG_CATEGORY))) mapsArray.add(map);
        }
    }

    @Override
    public void onDataChanged() {
        fillMapsArray();
        // The view may not exist yet, or no longer; then only the data is refilled, and
        // onCreateView shows it later.
        if (mRecyclerView != null) mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
