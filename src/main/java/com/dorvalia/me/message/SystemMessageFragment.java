/*
 * Lists system messages. On each resume it reloads them with Message.queryByType(true) and shows a
 * tip when there are none. Two seconds later it sets status to 1 on every row whose type is -1,
 * then posts a Counter to the default EventBus. The handler keeps that delayed step so onDestroy
 * can cancel it.
 */
package com.dorvalia.me.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Update;
import com.dorvalia.channel.DividerItemDecoration;
import com.dorvalia.comment.model.Message;
import com.dorvalia.me.Counter;
import com.dorvalia.mytv.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SystemMessageFragment extends Fragment {
    private RecyclerView listView;
    private MessageListAdapter mListAdapter;
    private View noDataTip;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_user_message, container, false);
        // Created on the main thread, so the delayed runnable also runs there; kept so onDestroy
        // can remove pending callbacks.
        handler = new Handler();
        listView = (RecyclerView) rootView.findViewById(R.id.list);
        noDataTip = rootView.findViewById(R.id.no_data_tip);

        mListAdapter = new MessageListAdapter(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(mListAdapter);
        listView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.item_decorator)));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, so a status update that has not yet run is
        // dropped if the fragment is destroyed within 2 seconds.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so messages that arrived while the fragment was hidden appear
        // on return.
        List<Message> messages = Message.queryByType(true);//true system
        noDataTip.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        mListAdapter.replaceData(messages);
        // The list is shown first and the update runs 2000 ms later; each resume schedules another
        // such update.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Updates every system row (type -1) in the table, not only the rows displayed.
                new Update(Message.class)
                        .set("status = 1")
                        .where("type = -1")//system
                        .execute();
                EventBus.getDefault().post(new Counter());
            }
        }, 2000);

    }
}
