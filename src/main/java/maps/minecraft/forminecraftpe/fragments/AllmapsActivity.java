/*
 * A Fragment that lists every map in a vertical RecyclerView through AllMapsAdapter, using
 * MainActivity's allList as its data. A tap on a locked premium row goes to
 * MainActivity.showRewarded; any other tap opens a DetailsFragment in the parent fragment's tab
 * container and adds a back-stack entry. When DataChangeListener reports new data, it asks
 * MainActivity to rebuild allList, sorts free maps ahead of premium ones, and refreshes the
 * adapter if the list view exists.
 */
package maps.minecraft.forminecraftpe.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import maps.minecraft.forminecraftpe.AllMapsAdapterListener;
import maps.minecraft.forminecraftpe.MainActivity;
import maps.minecraft.forminecraftpe.adapters.AllMapsAdapter;
import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.network.DataChangeListener;

import minecraft.mod.ironman.R;

public class AllmapsActivity extends Fragment implements DataChangeListener {
    private ObservableRecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<Map> mapsArray;
    ProgressDialog progress;

    public static AllmapsActivity newInstance() {
        AllmapsActivity fragment = new AllmapsActivity();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_for_any_recycler, container, false);
        mRecyclerView = (ObservableRecyclerView) layout.findViewById(R.id.my_recycler_view);
        // Marked as not fixed in size, so the list can grow or shrink with the data.
        mRecyclerView.setHasFixedSize(false);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The same list object goes to the adapter and to the click handlers, so changes made to
        // allList in place show up here after notifyDataSetChanged.
        mapsArray = ((MainActivity)getActivity()).allList;

        progress = new ProgressDialog(getActivity());
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


        // specify an adapter
        mAdapter = new AllMapsAdapter(mapsArray, new AllMapsAdapterListener() {
            @Override
            public void onCardClicked(View view,  int position) {
                // The position indexes mapsArray, the list the adapter displays, so the row tapped
                // and the map checked are the same.
                if (mapsArray.get(position).isPremium() && mapsArray.get(position).isLocked()){
                    ((MainActivity) getActivity()).showRewarded(mapsArray.get(position));
                }else{
                    // The replace runs on the parent fragment's child manager, which swaps the
                    // whole tab content for the details page; addToBackStack lets Back return to
                    // this list.
                    AllmapsActivity.this
                            .getParentFragment()
                            .getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.tab_container, DetailsFragment.newInstance(mapsArray.get(position)))
                            .addToBackStack("myStack")
                            .commit();
                }
            }

            @Override
            public void onButtonClicked(View view, int position) {
                // A button tap follows the same rules as a card tap: rewarded flow for locked
                // premium maps, details page for everything else.
                if (mapsArray.get(position).isPremium() && mapsArray.get(position).isLocked()){
                    ((MainActivity) getActivity()).showRewarded(mapsArray.get(position));
                }else{
                   AllmapsActivity.this
                            .getParentFragment()
                            .getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.tab_container, DetailsFragment.newInstance(mapsArray.get(position)))
                            .addToBackStack("myStack")
                            .commit();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        return layout;
    }

    @Override
    public void onDataChanged() {
        ((MainActivity)getActivity()).prepareAllMapsArray();
        // premium maps go after free ones
        Collections.sort(((MainActivity)getActivity()).allList, new Comparator<Map>() {
            @Override
            public int compare(Map lhs, Map rhs) {
                // Free sorts before premium, and two maps of the same kind compare as equal.
                // Collections.sort is stable, so each group keeps its order; for example, [P1, F1,
                // P2, F2] becomes [F1, F2, P1, P2].
                return lhs.isPremium() ? (rhs.isPremium() ? 0 : 1) : (rhs.isPremium() ? -1 : 0);
            }
        });
        // mRecyclerView stays null until onCreateView runs, so a data change that arrives earlier
        // only sorts the list, and the adapter reads it once it is created.
        if (mRecyclerView!=null) mRecyclerView.getAdapter().notifyDataSetChanged();
    }
}
