/*
 * Shows a paged list of hot items for a channel and reports item taps to the host through the
 * fragment listener. Loading runs from getData through get to CommentManager; when no wall id is
 * known, get first fetches the channel to learn it. Each response is appended to mHotList,
 * advances mNextPage and sets the page count from the server. A scroll listener requests the next
 * page once the list settles at its end. checkUser reloads from page 1 when a different user logs
 * in and resets the like state when the user logs out.
 */
package com.dorvalia.comment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.comment.adapter.HotListAdapter;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Hot;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotListFragment extends BaseFragment{
    private static final String TAG = "HotListFragment";
    String title[] = { "The Rector's Wife",  "A Star Wars Story",  "Deepwater Horizon"};
    String description[] = {"Anna Bouverie (Lindsay Duncan, Rome) chafes at her limited life as a vicar's wife in a small English town. When her husband Peter (Jonathan Coy, from the Horatio Hornblower series) is passed over for a promotion and her daughter is bullied at school, Anna gets a job at a supermarket in another town--a small act of independence that sets off gossip, domestic fights, and worse. When Anna meets another man who seems to understand her frustrations, she stumbles into an affair. ", "Jyn Erso, a Rebellion soldier and criminal, is about to experience her biggest challenge yet when Mon Mothma sets her out on a mission to steal the plans for the Death Star. With help from the Rebels, a master swordsman, and non-allied forces, Jyn will be in for something bigger than she thinks.","In April 2010, there is no oil exploration operation in the Gulf of Mexico to compare with the Deepwater Horizon oil rig with its size or sheer depth of its drilling. However, the project for the BP oil company is beset with technical difficulties to the point where the general operational supervisor, Jimmy Harrell, and his Chief Electrical Engineer, Mike Williams, are concerned potentially dangerous trouble is brewing. Unfortunately, visiting BP executives, frustrated by the project's long delays, order curtailed site inspections and slanted system tests to make up for lost time even as Harrell, Williams and his team helplessly protest for the sake of proper safety. On April 20, the workers' fears are realized in the worst possible way when the rig's various structural and system flaws spark a catastrophic cascade of failures that would create a massive blowout and explosion that threatens them all, even as it also begins the worst environmental disaster in US history. ",""};
    private ListView listView;
    private HotListAdapter mHotAdapter;
    private CommentManager mCommentManager;
    private UserManager.Listener mUserListener;
    private TextView tipText;
    private User preUser;
    /**
     * mNextPage is the next page to request and mTotalPages the last page the server reported;
     * both start at 1 so the first load is allowed.
     */
    private int mNextPage = 1;
    private int mTotalPages = 1;
    /**
     * Written on every scroll event and read when scrolling stops.
     */
    private boolean isListViewScrollBottom = false;
    /**
     * True while a request is out, so the scroll listener does not start a second one.
     */
    private boolean mLoading = false;
    private List<Hot> mHotList = new ArrayList<Hot>();
    private Context mContext;
    private String mWallId;

    private boolean canLoadMore() {
        return (mNextPage <= mTotalPages);
    }
    /**
     * On logout every item's likeCurrentUser is set to 1, and the adapter is refreshed with the
     * same list.
     */
    private void clearUserInfo() {
        for (Hot hot: mHotList
             ) {
            hot.likeCurrentUser = 1;
        }
        mHotAdapter.setHots(mHotList);

    }
    /**
     * Each successful page is appended to mHotList; page 1 replaces what was there.
     */
    private void getData(int page){
        // Past the known last page nothing is requested, and mLoading is left unchanged.
        if (page > mTotalPages)
            return;
        mLoading = true;
        get(page,new CommentManager.JsonCallback(){

            @Override
            public void onSuccess(JSONObject jSONObject) {
                mLoading = false;
                try {
                    // mNextPage is advanced only after the whole page has parsed.
                    // "total" is taken as the page count that canLoadMore compares against.
                    mTotalPages = jSONObject.getInt("total");
                    JSONArray hots = jSONObject.getJSONArray("content");
                    List<Hot> pageHots = new ArrayList<Hot>();
                    for (int index = 0; index < hots.length(); ++index) {
                        JSONObject hRsp = hots.getJSONObject(index);
                        Hot hot = new Hot();
                        hot.loadFromJson(hRsp);
                        hot.release();
                        pageHots.add(hot);
                    }
                    // Page 1 is the reload case from initData or update, so the old items are
                    // dropped only once the new page has fully parsed.
                    if (page == 1) mHotList.clear();
                    mHotList.addAll(pageHots);
                    // Example: with total 3, pages 1, 2 and 3 raise mNextPage to 4, after which
                    // canLoadMore (4 <= 3) is false.
                    mNextPage++;
                    mHotAdapter.setHots(mHotList);
                    // The tip text shows only when the list is still empty after the page is
                    // merged.
                    if (mHotList.size() == 0){
                        tipText.setVisibility(View.VISIBLE);
                    } else{
                        tipText.setVisibility(View.GONE);
                    }
                    if(mOnFragmentChangeListener != null){
                        mOnFragmentChangeListener.onFragmentChanged(mHotList.size());
                    }
                } catch (JSONException err) {
                    // mNextPage is not advanced, so the next bottom scroll requests the same page
                    // again; mTotalPages may already hold the new total.
                    Logger.logError(TAG, "hot list parse failed, page:" + page + " err:" + err.getMessage());
                    if (mHotList.size() == 0) {
                        tipText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                mLoading = false;
                Logger.logError(TAG, "mWallManager.onFailure err:" + errorCode + " list size:" + mHotList.size());
                // Only error 402 on an empty list shows the tip and notifies the host.
                // LIVE_FRAGMENT is an int, so this resolves to the one-argument overload with the
                // value 0.
                if (errorCode == 402 && mHotList.size() == 0) {
                    tipText.setVisibility(View.VISIBLE);
                    if(mOnFragmentChangeListener != null){
                        mOnFragmentChangeListener.onFragmentChanged(LIVE_FRAGMENT);
                    }
                }
            }
        }
        );
    }

    /**
     * Resets paging and empties the displayed list before requesting page 1, so the list stays
     * blank while the request is pending.
     */
    private void initData(){
        mHotList.clear();
        mHotAdapter.setHots(mHotList);
        mTotalPages = 1;
        mNextPage = 1;
        getData(mNextPage);

    }
    private void initHotList(View view) {
        listView = (ListView)view.findViewById(R.id.comment_hot_listview);
        listView.setFooterDividersEnabled(true);
        mHotAdapter = new HotListAdapter(getActivity(), mCommentManager);
        mHotAdapter.setHots(mHotList);
        listView.setAdapter(mHotAdapter);
        mHotAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                if (mOnFragmentChangeListener != null){
                    // position is used directly as an index into mHotList, the same list the
                    // adapter was given.
                    Logger.logInfo("Fragment","onItemClick:"+position+" hot id:"+mHotList.get(position).hotId);
                    mOnFragmentChangeListener.onFragmentChanged(HOT_FRAGMENT,mHotList.get(position).hotId);
                }
            }
        });
        mHotAdapter.setUserCallback(mUserListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int status) {
                // A page is fetched only when scrolling comes to rest at the end, another page
                // remains and no request is outstanding.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == status && isListViewScrollBottom) {
                    if (canLoadMore() && !mLoading) {
                        getData(mNextPage);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItems, int visibleItems, int totalItems) {
                // Example: first visible item 7, 5 items visible and 12 in total gives 7 + 5 ==
                // 12, so the list is at its end.
                isListViewScrollBottom = firstVisibleItems+visibleItems == totalItems ? true : false;
            }
        });
    }
    @Override
    public void checkUser(Context context){
        super.checkUser(context);
        User user = UserManager.getInstance().getCurrentUser();
        // Users are compared by reference. preUser starts null, so the first call with a logged-in
        // user triggers a full reload.
        if (preUser != user) {
            preUser = user;
            if (user != null) {
                initData();
            } else {
                clearUserInfo();
            }
        }
    }
    public void get(int page,final CommentManager.JsonCallback callback){
        // A null or empty wall id sends the request through the channel lookup first.
        if(mWallId != null && !mWallId.equals("")){
            mCommentManager.loadHotspots(page,mWallId,callback);
        } else {
            mCommentManager.loadChannel(mContext, new CommentManager.ChannelCallback() {
                @Override
                public void onSuccess(JSONObject rsp) {
                    try{
                        // The channel id is kept so later calls go straight to loadHotspots. This
                        // path always requests page 1, whatever page was asked for.
                        mWallId = rsp.getString("channel_id");
                        mHotAdapter.setSource(mWallId);
                        mCommentManager.loadHotspots(1,mWallId,callback);
                    } catch (JSONException e){
                        e.printStackTrace();
                        // Only mLoading is reset here; the callback is not called, so the tip text
                        // and the listener are left as they were.
                        mLoading = false;
                    }
                }

                @Override
                public void onError(int err) {
                    // Channel errors reach the same onError as page errors, so the 402 handling
                    // applies to both.
                    callback.onError(err);
                }
            });
        }
    }
    /**
     * Linear scan that returns the first item whose hotId matches, or null if none does; every
     * item's hotId must be non-null.
     */
    public Hot getHot(String hotId){
        for(Hot hot: mHotList){
            if(hot.hotId.equals(hotId)){
                return hot;
            }
        }
        return null;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mCommentManager = CommentManager.getInstance(mContext);
        // An empty listener, handed to the adapter in initHotList.
        mUserListener = new UserManager.Listener() {
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, null);
        tipText = (TextView)view.findViewById(R.id.comment_hot_tiptext);
        tipText.setVisibility(View.GONE);
        // The adapter is built on the existing mHotList, so a recreated view keeps earlier items.
        // getData then asks for mNextPage, which after earlier loads is the following page rather
        // than page 1.
        initHotList(view);
        getData(mNextPage);
        Logger.logInfo("ListViewFragment", "onCreateView");
        return view;
    }

    public void update(){
        // Clearing the wall id forces a fresh channel lookup before page 1 is reloaded.
        mWallId = null;
        initData();
    }
}
