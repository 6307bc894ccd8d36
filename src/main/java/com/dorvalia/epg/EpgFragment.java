/*
 * Shows one day's programs in a RecyclerView and lets the user toggle a reminder per program. The
 * pager adapter creates the fragment through newInstance with that day's list. onCreate builds the
 * EpgListAdapter with an alarm click listener, and onCreateView attaches the adapter and loads
 * mData into it. A tap on a program's alarm icon either schedules an AlarmManager broadcast to
 * EpgRemindReceiver five minutes before the start or cancels it. The tap then writes the isAlarmed
 * flag to the program's ProgramBean row and redraws the list. ReminderHandler applies the same
 * notified change when it gets a MESSAGE_REMINDER_DONE message.
 */
package com.dorvalia.epg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorvalia.channel.DividerItemDecoration;
import com.dorvalia.channel2.Program;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.CacheCleaner;
import melrarix.hyperplayer.ProgramBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class EpgFragment extends Fragment {
    /**
     * This is the only msg.what value that ReminderHandler acts on.
     */
    private static final int MESSAGE_REMINDER_DONE = 1;
    private static final String TAG = "EpgFragment";
	
    private EpgListAdapter mListAdapter;
    /**
     * This is the same list object that EpgActivity stored in its map for this date, so set calls
     * here change that list too.
     */
    private List<Program> mData;
    private Handler mRemindHandler;

    public EpgFragment() {
    }

    /**
     * The list is stored before any view exists. onCreateView passes mData to the adapter, which
     * rejects null, so the list must be loaded before the view is built.
     */
    public static EpgFragment newInstance(List<Program> data) {
        EpgFragment fragment = new EpgFragment();
        fragment.loadData(data);
        return fragment;
    }


    public void loadData(List<Program> programList) {
        mData = programList;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread that runs onCreate, so its
        // messages are handled on the main thread.
        mRemindHandler = new ReminderHandler();
		
		AlarmClickListener alarmClickListener = new AlarmClickListener() {
			@Override
            public void onAlarmClick(Program program, int position) {
                Context context = getActivity();
                AlarmManager alarm_manager = (AlarmManager) context.getSystemService(
						Context.ALARM_SERVICE);

                // The intent names the receiver (a manifest receiver gets no implicit broadcast),
                // and the program's row id is the request code, so each reminder has its own
                // PendingIntent and extras, and cancel removes only this program's alarm.
                Intent intent = new Intent("com.dorvalia.alarm.epgreminder");
                intent.setClass(context, EpgRemindReceiver.class);
                intent.putExtra("channel-id", program.channelKey);
                intent.putExtra("channel-name", program.channelName);
                intent.putExtra("schedule-name",
						program.timeLabel + " " + program.title);
                // FLAG_UPDATE_CURRENT makes a repeat call for the same program replace the stored
                // extras instead of keeping the old ones. FLAG_ONE_SHOT lets the PendingIntent be
                // sent only once.
                PendingIntent pending_intent = PendingIntent.getBroadcast(context, program.getPosition(), intent,
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                //如果没设置闹钟，则设置闹钟，否则取消闹钟
                int isAlarmed = 0;
                if (!program.notified) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(program.startTime);
                    // Setting the hour and the second to their own values changes nothing; only
                    // the minute and the millisecond actually change.
                    calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    // The lenient Calendar borrows from the hour when the minute goes negative.
                    // For example, a 20:03:30 start gives minute -2, which normalizes to an alarm
                    // at 19:58:30.
                    calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 5);// 提前5分钟闹钟
                    calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
                    calendar.set(Calendar.MILLISECOND, 0);

                    // From API 19 on, a plain set may be batched and delivered late, so setExact
                    // keeps the five-minute lead; older releases fire set at the given time.
                    if (Build.VERSION.SDK_INT >= 19) {
                        alarm_manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
								pending_intent);
                    } else {
                        alarm_manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
								pending_intent);
                    }
                    // This value is written both to the database row and to program.notified
                    // below; on the cancel path it stays 0.
                    isAlarmed = 1;
					
                    Toast.makeText(getActivity(), "Alarm clock enabled",
							Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "onAlarmClick: Alarm has been set," +
                            "program.channelId=" + program.channelKey +
                            ", schedule-day=" + program.dateLabel +
                            ", schedule-name=" + program.timeLabel + " " + program.title +
                            "@" + dateFormat.format(calendar.getTimeInMillis()));
                } else {
                    Toast.makeText(getActivity(), "Alarm clock disabled",
							Toast.LENGTH_SHORT).show();
                    // Cancel matches a PendingIntent with the same intent and the same request
                    // code, so only this program's alarm is removed.
                    alarm_manager.cancel(pending_intent);
                }

                //Update data in database
                CacheCleaner cacleaner = CacheCleaner.getInstance(context);
                // The row id from getPosition is the key. If no row is found, the database is left
                // alone but the list is still updated below.
                ProgramBean programBean = cacleaner.findById(
						(Integer) program.getPosition(), ProgramBean.class);
                if (programBean != null) {
                    programBean.setIsAlarmed(isAlarmed);
                    cacleaner.update(programBean);
                }

                // position comes from the clicked icon's tag. An empty list or an out-of-range
                // position skips the refresh, but the alarm and the database change above have
                // already happened.
                if (mData.size() > 0 && position < mData.size()) {
                    program.notified = (isAlarmed != 0);
                    mData.set(position, program);
                    mListAdapter.updateData(mData);
                }
            }
		
		};
		
		// The application context serves only for resource lookups, so the adapter holds no
		// reference to the activity.
		mListAdapter = new EpgListAdapter(getActivity().getApplicationContext(),alarmClickListener);
		
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_fragment_epg, container, false);
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.program_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.setAdapter(mListAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(ContextCompat.getDrawable(
				this.getActivity(), R.drawable.item_decorator));
        recyclerView.addItemDecoration(divider);
        // Each time the view is rebuilt, the day's list is handed to the adapter again and every
        // row is redrawn.
        mListAdapter.updateData(mData);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 收到提醒消息后，通知Adapter更新Item的提醒状态
    class ReminderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_REMINDER_DONE) {
                int position = msg.arg1;
                boolean hasRemined = (msg.arg2 == 1);
                if (mData.size() > 0 && position < mData.size()) {
                    Program program = mData.get(position);
                    program.notified = hasRemined;
                    mData.set(position, program);
                    mListAdapter.updateData(mData);
                }
            }
        }
    }
	
	/**
	 * EpgListAdapter calls this when an alarm icon is tapped, passing the program and the position
	 * the row was bound at.
	 */
	public interface AlarmClickListener
    {
        
        void onAlarmClick(Program program, int position);
    }

}
