/*
 * Back-press logic for a fragment with a child back stack: the first child fragment gets the first
 * chance to handle the press, and if it declines, one child entry is popped.
 */
package com.dorvalia.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentBackHandler implements BackPressHandler{
    private Fragment fragment;

    public FragmentBackHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean onBackPressed() {
        if (fragment == null)
            return false;

        int count = fragment.getChildFragmentManager().getBackStackEntryCount();
        // With no child entries there is nothing to unwind, so the press goes to the parent.
        if (count == 0)
            return false;

        FragmentManager manager = fragment.getChildFragmentManager();
        // The first child fragment must implement BackPressHandler or this cast throws; once any
        // child entry exists, the method returns true whether the child handled the press or a pop
        // was queued.
        BackPressHandler handler = (BackPressHandler) manager.getFragments().get(0);

        if (!handler.onBackPressed()) {
            manager.popBackStack();
        }

        return true;
    }
}
