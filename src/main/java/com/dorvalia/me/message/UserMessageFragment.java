/*
 * Lists user messages, but only when UserManager.restoreSession() reports a session; otherwise it
 * shows the need_login text in the empty tip. The list is reloaded on every resume with
 * Message.queryByType(false). Two seconds after each resume, rows with type 1 get status 1 and a
 * Counter is posted to the default EventBus; this happens whether or not a user is logged in.
 * onDestroy drops that delayed step if it is still pending.
 */
package com.dorvalia.me.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Update;
import com.dorvalia.channel.DividerItemDecoration;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.model.Message;
import com.dorvalia.me.Counter;
import com.dorvalia.mytv.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class UserMessageFragment extends Fragment {
    private static final String TAG = "UserMessageFragment";
    private RecyclerView listView;
    private MessageListAdapter mListAdapter;
    private View noDataTip;
    private TextView noDataTipText;
    private CharSequence noDataText;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_user_message, container, false);
        // Created on the main thread; kept so onDestroy can cancel the delayed update.
        handler = new Handler();
        listView = (RecyclerView) rootView.findViewById(R.id.list);
        noDataTip = rootView.findViewById(R.id.no_data_tip);
        // The tip's text view is kept so its text can be replaced when there is no login.
        noDataTipText = (TextView) rootView.findViewById(R.id.no_data_txt);
        noDataText = noDataTipText.getText();
        mListAdapter = new MessageListAdapter(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(mListAdapter);
        listView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.item_decorator)));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes all pending callbacks, so an update not yet run is dropped on destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserManager manager = UserManager.getInstance();
        // This result alone decides whether the list is loaded or the login tip is shown.
        boolean hasLogin = manager.restoreSession();
        if (hasLogin) {
            manager.getCurrentUser();
            noDataTipText.setText(noDataText);
            List<Message> messages = Message.queryByType(false);//false user
            noDataTip.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            mListAdapter.replaceData(messages);
        } else {
            // Only the tip changes here; the adapter keeps whatever list it had, which is empty on
            // first show.
            noDataTipText.setText(R.string.need_login);
            noDataTip.setVisibility(View.VISIBLE);
        }

        // Scheduled outside the if, so it runs in both branches.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: all read");
                // User rows use type 1, while the system tab updates type -1.
                new Update(Message.class)
                        .set("status=1")
                        .where("type=1")//user
                        .execute();
                // Posted on the same main-thread run, after the update has executed.
                EventBus.getDefault().post(new Counter());
            }
        }, 2000);
    }
}
