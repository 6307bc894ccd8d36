/*
 * Shows the user's favorite channels in a list, reloading them from DvbPlayerManager every time
 * the screen resumes and showing a tip when the list is empty. Tapping a row starts
 * MediaPlayerActivity with that channel's details. Tapping a row's delete button removes the
 * favorite on a background thread, then posts the row position to a Handler so the list and tip
 * are updated on the main thread. The adapter and DeleteHandler both work on the same
 * favoriteChannels list, so onResume must have filled it before any delete message is handled.
 */
package com.dorvalia.me.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvalia.channel.DividerItemDecoration;
import com.dorvalia.channel2.Channel;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.DvbPlayerManager;
import melrarix.hyperplayer.MediaPlayerActivity;

import java.util.List;

public class ChannelListActivity extends AppCompatActivity {
    private static final String TAG = "ChannelListActivity";

    @BindView(R.id.list)
    RecyclerView channelListView;
    @BindView(R.id.no_channel_tip)
    LinearLayout noChannelTip;
    /**
     * Filled in onResume; the adapter holds this same list and DeleteHandler removes entries from
     * it by index.
     */
    private ChannelListAdapter mListAdapter;
    private List<Channel> favoriteChannels;

    private static final int MESSAGE_DELETED = 1;
    /**
     * Reassigned on every onCreate; the delete worker thread reads it to post its result back.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanel_favorite_list);
        ButterKnife.bind(this);

        // Created in onCreate on the main thread, so its messages are handled there, where the
        // views may be touched.
        mHandler = new DeleteHandler();
        ChannelClickListener itemListener = new ChannelClickListener() {
            @Override
            public void onChannelClick(Channel channel, int position) {
                Intent intent = new Intent();
                // The "freq" extra carries the channel's serviceId, and "channel_id" carries its
                // number.
                intent.putExtra("freq", channel.serviceId);
                intent.putExtra("channel_id", channel.number);
                intent.setClass(ChannelListActivity.this, MediaPlayerActivity.class);
                intent.putExtra("action", "channel");
                Log.d(TAG, "onChannelClick: position=" + position + " freq=" + channel.serviceId + " id=" + channel.number);
                startActivity(intent);

            }

            @Override
            public void onDelete(final Channel channel, final int position) {
                Log.d(TAG, "onDelete: position=" + position);
                // The favorite is removed off the main thread; the UI change is sent through
                // mHandler rather than done here, because views must not be touched from this
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DvbPlayerManager.getInstance().removeFavoriteChannel(channel);
                        //通知UI刷新
                        Message message = mHandler.obtainMessage(MESSAGE_DELETED, channel);
                        mHandler.sendMessage(message);
                    }
                }).start();

            }

        };

        // The adapter starts with no list; onResume supplies one through replaceData.
        mListAdapter = new ChannelListAdapter(this, itemListener);
        channelListView.setLayoutManager(new LinearLayoutManager(this));
        channelListView.setAdapter(mListAdapter);
        channelListView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_decorator)));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's Up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made while another screen was in front appear on
        // return.
        favoriteChannels = DvbPlayerManager.getInstance().getAllFavorite(getApplicationContext());
        noChannelTip.setVisibility(favoriteChannels.isEmpty() ? View.VISIBLE : View.GONE);
        Log.d(TAG, "onResume: " + favoriteChannels.size());
        mListAdapter.replaceData(favoriteChannels);
    }

    /**
     * Contract between adapter rows and this activity; position is the adapter position captured
     * when the row was last bound.
     */
    public interface ChannelClickListener {
        void onChannelClick(Channel channel, int position);

        void onDelete(Channel channel, int position);
    }

    /**
     * An inner, non-static class, so it can reach favoriteChannels, mListAdapter and noChannelTip.
     */
    class DeleteHandler extends Handler {

        public DeleteHandler() {
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_DELETED) {
                // obj holds the deleted channel, which is removed from the list wherever it now
                // sits. replaceData then rebinds every row, so the rows after it get positions
                // one lower.
                Channel channel = (Channel) msg.obj;
                favoriteChannels.remove(channel);
                mListAdapter.replaceData(favoriteChannels);
                noChannelTip.setVisibility(favoriteChannels.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }


    }

}
