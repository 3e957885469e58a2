package com.albinmathew.transitions.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Stand-in for the fragment transition library, which is not served here: it plays no enter
 * animation and gives the exit transition of the fragment from the given view.
 */
public class FragmentTransition {
    private final Fragment fragment;
    private View view;

    private FragmentTransition(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FragmentTransition with(Fragment fragment) {
        return new FragmentTransition(fragment);
    }

    public FragmentTransition to(View view) {
        this.view = view;
        return this;
    }

    public ExitFragmentTransition start(Bundle savedInstanceState) {
        return new ExitFragmentTransition(fragment, view);
    }
}
