package maps.minecraft.forminecraftpe.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import minecraft.mod.ironman.R;

/**
 * Tab page. It puts either the all-maps list or a category list into its tab_container, and the
 * list later replaces that content with a details fragment.
 */
public class PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section name for a
     * fragment.
     */
    private static final String ARG_SECTION_NAME = "section_number";

    /**
     * Returns a new instance of this fragment for the given category.
     */
    public static PlaceholderFragment newInstance(String category) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NAME, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_empty, container, false);
        Fragment fragment;

        // The section must be set, as newInstance does, or the comparison below throws. "allmaps"
        // in any case selects the full list; any other value is treated as a category.
        String section = getArguments().getString(ARG_SECTION_NAME);
        
        if (section.equalsIgnoreCase("allmaps")){
            fragment = AllmapsActivity.newInstance();
        } else {
            fragment = RecyclerListFragment.newInstance(section);
        }
        // The child fragment is committed only when the tab holds none yet; a restored list or
        // details page keeps its place when this view is created again.
        if (getChildFragmentManager().findFragmentById(R.id.tab_container) == null)
            getChildFragmentManager().beginTransaction().replace(R.id.tab_container, fragment).commit();

        return rootView;
    }
}
