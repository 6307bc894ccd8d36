/*
 * A channel list screen with two tabs: every channel in MediaPlayerActivity.m_channels, and the
 * favorites read from DbHelper. Each channel gets the key (freq / 1000) + "_" + channel_id. That
 * key marks favorites in the full list and maps each stored favorite back to an index in
 * m_channels. Tab clicks refill the lists in place and toggle which one is visible. The back key,
 * the cancel button or a leftward swipe closes the screen with a slide-out animation.
 * MediaPlayerActivity.isChannelListOpenSate is true from onCreate until onDestroy.
 */
package melrarix.hyperplayer;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelsActivity extends BaseActivity{
    protected DbHelper fdb;//数据库操作的
    private List<ChannelBean> allChannelList;   //所有频道
    private List<ChannelBean> favoriteChannelList;  //我的收藏
    private FavoriteChannelAdapter mFavoriteAdapter;	//我的收藏的适配器
    private ChannelListAdapter mAllChannelAdapter;	//所有频道的适配器
    private LinearLayout ch_bg;
    private ImageButton btnCancel;
    private TextView titleName;
    private LinearLayout  bt_channels, bt_favorites;
    private XListView mFavoriteListView,mAllListView; //我的最喜爱和所有频道的list
    private float mDensity;
    private GestureDetector mGestureDetector = null;

    private void back()
    {		
        finish();
		overridePendingTransition(0, R.anim.push_right_out2);
    }

    /**
     * Linear search that returns the first m_channels index whose key equals the bean's channel
     * id, or -1 when none does.
     */
    private int foundChannelIndex(ChannelBean bean) {
    	int nbChannels = MediaPlayerActivity.m_channels.size();

		for(int i = 0; i < nbChannels; i ++)
		{
			HYPERDVB_ChannelInfo channelInfo = MediaPlayerActivity.m_channels.get(i);
			
			String channelId = (channelInfo.freq / 1000) + "_" + channelInfo.channel_id;
			if (bean.getChannelId().equals(channelId))
				return i;
		}
    	return -1;
    }
    
    /**
     * Reads favoriteChannelList, so it must run after that list is loaded; fillChannelView keeps
     * this order.
     */
    private List<ChannelBean> getChannels(){

    	// Encrypted channels are hidden unless the preference has been set to false.
    	boolean noEncrypted = DeviceUtil.getBoolPref(this, "HIDE_ENCRYPT_PROGRAM", Boolean.valueOf(true));
    	
		Map<String, ChannelBean> favoriteChannels = new HashMap<String, ChannelBean>();
		for (ChannelBean chinfo: favoriteChannelList) {
			favoriteChannels.put(chinfo.getChannelId(), chinfo);
		}
    	List<ChannelBean> list = new ArrayList<ChannelBean>();

    	int nbChannels = MediaPlayerActivity.m_channels.size();

		Log.d("HYPERSIP_API", "nb_channels = " + nbChannels);
		
    	for (int i = 0; i< nbChannels; i++) {
			HYPERDVB_ChannelInfo chinfo = MediaPlayerActivity.m_channels.get(i);

			String channelId = (chinfo.freq / 1000) + "_" + chinfo.channel_id;

    		ChannelBean bean = new ChannelBean();
    		
    		// The id is the index in m_channels, kept even when earlier channels were skipped, so
    		// it can differ from the position in the returned list.
    		bean.setId(i);
    		bean.setChannelId(channelId);
    		bean.setChannelName(chinfo.channel_name);
    		bean.setProviderName(chinfo.provider_name);
    		int encrypted = chinfo.encrypted;
    		// unknown encryption state: derive it from the channel name
    		if (encrypted == -1)
    			encrypted = new EncryptionChecker(this).getEncryptedState(chinfo.channel_name);
    		bean.setDvd_mode("" + encrypted);
    		bean.setIsFavorites(favoriteChannels.containsKey(channelId) ? "1" : "0");
    		
    		// A channel is left out only when hiding is on, chinfo.encrypted is above 0 and the
    		// provider is not "Forever Group", ignoring case.
    		if (noEncrypted && chinfo.encrypted > 0 && !isMobileTV(chinfo.provider_name))
    			continue;
    		list.add(bean);
    	}
    	return list;
    }
    private boolean isMobileTV(String providerName) {
		if (providerName.equalsIgnoreCase("Forever Group"))
			return true;
		return false;
    }
    /**
     * Loads every stored favorite and re-resolves its id against the current m_channels, so a
     * favorite whose channel is gone gets id -1.
     */
    private List<ChannelBean> getFavoriteChannels()
    {
    	List<ChannelBean> list = fdb.findAll(ChannelBean.class);
    	for (ChannelBean bean: list) {
    		bean.setId(foundChannelIndex(bean));
    	}
    	return list;
    }


    /**
     * The gesture detector sees every event before normal dispatch, so a swipe over the lists is
     * still detected. Its result never stops the event from reaching the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Favorites load first because getChannels flags favorites from favoriteChannelList. Each
     * adapter receives the list object that the tab handlers later clear and refill.
     */
    public void fillChannelView()
    {
        favoriteChannelList = getFavoriteChannels();
        allChannelList = getChannels();

        mFavoriteAdapter = new FavoriteChannelAdapter(this, this, favoriteChannelList);
        mFavoriteListView.setAdapter(mFavoriteAdapter);

        mAllChannelAdapter = new ChannelListAdapter(this, this, allChannelList);
        mAllListView.setAdapter(mAllChannelAdapter);
    }

    @Override
    public void onBackPressed()
    {
        back();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int uiFlags = getWindow().getDecorView().getSystemUiVisibility();

		// Adds hide-navigation and immersive flags to whatever visibility flags are already set.
		getWindow().getDecorView().setSystemUiVisibility(uiFlags
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);

        
        fdb = DbHelper.getInstance(this);
        
        // The flag is cleared again in onDestroy.
        MediaPlayerActivity.isChannelListOpenSate = true;

        setContentView(R.layout.channelnewlist);
        ch_bg = (LinearLayout) findViewById(R.id.select);
        bt_channels = (LinearLayout) findViewById(R.id.bt_channels);
        bt_favorites = (LinearLayout)findViewById(R.id.bt_favorites);
        mAllListView = (XListView) findViewById(R.id.mListView);
        mFavoriteListView = (XListView) findViewById(R.id.mListView2);
        // Both lists are used as plain lists, with pull-to-refresh and load-more turned off.
        mAllListView.setPullRefreshEnable(false);
        mAllListView.setPullLoadEnable(false);
        mFavoriteListView.setPullRefreshEnable(false);
        mFavoriteListView.setPullLoadEnable(false);
        btnCancel = (ImageButton)findViewById(R.id.cancel);
        titleName = (TextView)findViewById(R.id.titleName);
        titleName.setText(R.string.channel_list_text);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Used to scale the swipe threshold in onScroll.
        mDensity = dm.density;

        fillChannelView();

        bt_channels.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	ch_bg.setBackgroundResource(R.drawable.cover_highlight_top);
                mAllListView.setVisibility(View.VISIBLE);
                mFavoriteListView.setVisibility(View.GONE);
                // Clears and refills the same list object the adapter holds, then notifies it, so
                // the existing adapter shows fresh data.
                allChannelList.clear();
                allChannelList.addAll(getChannels());
                mAllChannelAdapter.notifyDataSetChanged();
            }
        });

        bt_favorites.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	ch_bg.setBackgroundResource(R.drawable.cover_highlight_bottom);
                mAllListView.setVisibility(View.GONE);
                mFavoriteListView.setVisibility(View.VISIBLE);
                // Reloads favorites from the database, so changes made since the screen opened
                // show up.
                favoriteChannelList.clear();
                favoriteChannelList.addAll(getFavoriteChannels());
                mFavoriteAdapter.notifyDataSetChanged();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back();
            }
        });

        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() 
        {

            @Override
            public boolean onDown(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // Start minus current, so x is positive when the finger has moved left.
                float x = e1.getX() - e2.getX();
                float y = e1.getY() - e2.getY();
                // Only gestures that are more leftward than vertical are checked for a close.
                if (x > Math.abs(y))
                {
                    // a long enough swipe to the left closes the list
                    if (x > 15 * mDensity && Math.abs(distanceX) > 15 * mDensity)
                    {
                        back();
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return false;
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Cleared before the superclass teardown so the player sees the list as closed.
        MediaPlayerActivity.isChannelListOpenSate = false;
        super.onDestroy();
    }
}
