/*
 * Fragment whose back press goes through a new FragmentBackHandler each time, so its child back
 * stack unwinds before the host acts.
 */
package com.dorvalia.base;

import android.support.v4.app.Fragment;

public class RootFragment extends Fragment implements BackPressHandler{

    @Override
    public boolean onBackPressed() {
        return new FragmentBackHandler(this).onBackPressed();
    }
}
