/*
 * Base class for the comment fragments. It holds the listener through which a fragment reports its
 * list size or asks its host to switch views, and a checkUser hook that subclasses override to
 * react when the logged-in user changes. LIVE_FRAGMENT and HOT_FRAGMENT are the fragment types
 * passed through that listener.
 */
package com.dorvalia.comment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvalia.comment.adapter.HotListAdapter;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Hot;

import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {
    public static final int LIVE_FRAGMENT = 0;
    public static final int HOT_FRAGMENT = 1;

    private Context mContext;
    public BaseFragment.OnFragmentChangeListener mOnFragmentChangeListener;
    private ListView listView;
    private HotListAdapter mHotAdapter;
    private List<Hot> mHotList;
    private List<Map<String, Object>> postItems ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defers to the Fragment default; the subclasses inflate their own layouts.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void checkUser(Context context){

    }

    /**
     * One overload reports the loaded list size; the other names a fragment type and the hot item
     * to open.
     */
    public interface OnFragmentChangeListener{
        void onFragmentChanged(int listSize);
        void onFragmentChanged(int fragmentType, String hotId);
    }

    public void setOnFragmentChangeListener(BaseFragment.OnFragmentChangeListener onFragmentChangeListener){
        this.mOnFragmentChangeListener = onFragmentChangeListener;
        Logger.logInfo("Fragment", "setOnFragmentChangeListener");
    }
}
