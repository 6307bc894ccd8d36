/*
 * Abstract fragment that turns user-visible hints into onVisible and onInVisible hooks, and by
 * default loads data each time it becomes visible.
 */
package com.dorvalia.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment{

    protected boolean isVisable;
    public boolean isPrepared = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads back the hint super just stored, so each true hint calls loadData again unless
        // onVisible is overridden.
        if (getUserVisibleHint()) {
            isVisable = true;
            onVisible();
        } else {
            isVisable = false;
            onInVisible();
        }

    }

    protected void onVisible() {
        loadData();
    }

    protected void onInVisible() {
    }

    protected abstract void loadData();

}
