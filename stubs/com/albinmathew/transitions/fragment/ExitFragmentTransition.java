package com.albinmathew.transitions.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for the fragment transition library, which is not served here. Back on the fragment's
 * page shrinks and fades the given view, then pops the fragment off its manager's back stack.
 */
public class ExitFragmentTransition {
    static final long DURATION = 300;
    private final Fragment fragment;
    private final View view;

    ExitFragmentTransition(Fragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public void startExitListening() {
        // The page is not attached yet, so its root is the given view's top-most ancestor. It takes
        // the focus, so the Back key comes to it.
        View page = view.getRootView();
        page.setFocusableInTouchMode(true);
        page.requestFocus();
        page.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            fragment.getFragmentManager().popBackStack();
                        }
                    });
                }
                return true;
            }
        });
    }
}
