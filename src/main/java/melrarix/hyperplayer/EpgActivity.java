/*
 * Shows the program guide for the player's current channel as two lists: the broadcast days on one
 * side and the selected day's programs on the other. onCreate reads the channel from
 * MediaPlayerActivity. fillView then calls getPrograms, which asks PlayerNative for the EPG
 * entries and also fills the day list and the index of the program airing now. Picking a day
 * reruns getProgramsByDay over the cached rows and scrolls to the live program when that day holds
 * it. These lists and indexes are shared fields, so getPrograms must run before getProgramsByDay.
 */
package melrarix.hyperplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class EpgActivity extends BaseActivity {

	private ListView mListView;
	private ListView mListView2;
	private SimpleAdapter mSimpleAdapter1;
	private TimeChannelAdapter mSimpleAdapter2;
	/**
	 * All program rows of the channel in native EPG order, each with live, channelId, channelName,
	 * programDate and channeltime keys.
	 */
	private List<Map<String, Object>> mProgramList;
	/**
	 * Distinct day labels, each a map with only a programDate key, in the order they first appear
	 * among the programs.
	 */
	private List<Map<String, Object>> mSimpleList1;
	/**
	 * Programs of the selected day; mSimpleAdapter2 holds this same list object.
	 */
	private List<Map<String, Object>> mSimpleList2;
	private boolean programInfoisShow;
	private TextView titleName;
	private ImageButton btnCancel;

	/**
	 * Position of today's label in mSimpleList1, or -1 when no label matches the current date.
	 */
	private int today_index = -1;
	/**
	 * Index in mProgramList of the program whose span contains the current time; stays -1 if none
	 * does.
	 */
	private int live_index = -1;
	/**
	 * live_index translated to a position in the filtered day list, or -1 when the selected day
	 * lacks the live program.
	 */
	private int live_index_day = -1;
	
	/* package */static int channelCounter = 0;

	public static class ChannelInfo {
		public int channelId;
		public String channelName;
		public String channelTime;
	}

	List<ChannelInfo> m_channels;

	public static class ProgramInfo {
		public long startTime;
		public long duration;
		public String shortName;
		public String title;
		public String description;
		public String extendedText;
	}

	Map<Integer, List<ProgramInfo>> m_programs; // key: channelId

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				fillProgramView();
			}
		}
	};

	private void back() {
		this.finish();
	}

	public List<ChannelInfo> getChannels2() {
		List<ChannelInfo> mArrayList = new ArrayList<ChannelInfo>();
		ChannelInfo channelInfo = new ChannelInfo();
		for (int i = 1; i < 50; i++) {
			channelInfo.channelId = i;
			channelInfo.channelName = "江苏卫视"
					+ (channelCounter++ + i);
			mArrayList.add(channelInfo);
		}
		return mArrayList;
	}
	
	/**
	 * Returns at most one entry, the channel MediaPlayerActivity is playing, or an empty list when
	 * it has no channels; m_current_channel must be a valid index.
	 */
	public List<ChannelInfo> getChannels() {
		List<ChannelInfo> result = new ArrayList<ChannelInfo>();
		
		if (MediaPlayerActivity.m_channels.size()<=0)
			return result;
		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.channelId =  MediaPlayerActivity.m_channels.get(MediaPlayerActivity.m_current_channel).channel_id;
		channelInfo.channelName =   MediaPlayerActivity.m_channels.get(MediaPlayerActivity.m_current_channel).channel_name;
		result.add(channelInfo);
		return result;
	}
		
	
	final static boolean test_epg = false;		

	/**
	 * Generates a synthetic day per channel: each program lasts 1800 to 7199 seconds and the next
	 * starts 60 seconds after it ends, until the offset reaches 86400. Example: a draw of 2000
	 * gives a program at offset 0 lasting 2,000,000 ms, and the next one starts at offset 2060.
	 */
	public Map<Integer, List<ProgramInfo>> getPrograms2(
			List<ChannelInfo> mList) {
		Map<Integer, List<ProgramInfo>> result = new HashMap<Integer, List<ProgramInfo>>();

		Random r = new Random();
		SimpleDateFormat s = new SimpleDateFormat("HH:mm");
		start_time = 100000;

		for (ChannelInfo channelInfo : mList) {
			long i=0;
			List<ProgramInfo> programs = new ArrayList<ProgramInfo>();
			while (i<86400) {
				long dt;
				for (dt=0;dt<1800;dt=r.nextInt(120*60) ) 
					;
				ProgramInfo info = new ProgramInfo();
				info.startTime = 100000 + i*1000;
				info.duration = dt * 1000;
				// Channel names need at least three characters or substring throws.
				info.shortName = channelInfo.channelName.substring(0, 3);
				info.extendedText = "etext";
				info.title = channelInfo.channelName + " testTitle";
				info.description = s.format(new Date(info.startTime)) + "-"
						+ s.format(new Date(info.startTime + info.duration))
						+ " testContent";
				i += dt + 60;
				programs.add(info);
			}
			result.put(channelInfo.channelId, programs);
		}
		return result;
	}
	
	/**
	 * Unlike getPrograms, adds duration to the start only when formatting, and sets neither the
	 * live flag nor the day list.
	 */
	public List<Map<String, Object>> getPrograms___(ChannelInfo info) {
		List<Map<String, Object>> mArrayList = new ArrayList<Map<String, Object>>();
		
		SimpleDateFormat s = new SimpleDateFormat("HH:mm");
		
		List<ProgramInfo> programs = new ArrayList<ProgramInfo>();
		int nb_epgs = PlayerNative.readEpgInfo(info.channelId);
		Log.d("HYPERSIP_API", "nb_epgs = " + nb_epgs);
		for (int i = 0; i < nb_epgs; i++) {
			HYPERDVB_EPGInfo epg_info = PlayerNative.fetchEpgInfo(
					info.channelId, i);
			long t = (long) epg_info.time * 1000;
			long duration = epg_info.duration * 1000;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channelId", info.channelId);
			map.put("channelName", epg_info.name);
			map.put("channeltime", s.format(new Date(t)) + "-"
					+ s.format(new Date(t + duration)));
			mArrayList.add(map);
		}
		return mArrayList;
	}

	long start_time;
	
	/**
	 * Reads every EPG entry of the channel and tags each one as live, over or will against the
	 * current clock. It rebuilds mSimpleList1 with one entry per distinct day label and leaves
	 * live_index at the last entry whose span contains now.
	 */
	public List<Map<String, Object>> getPrograms(ChannelInfo info) {
		List<Map<String, Object>> mArrayList = new ArrayList<Map<String, Object>>();
		
		SimpleDateFormat s = new SimpleDateFormat("HH:mm");

		mSimpleList1 = new ArrayList<Map<String, Object>>();
		
		// The formatted text is both what the day list shows and the key that groups programs, so
		// fillView must format the current date the same way.
		SimpleDateFormat s0 = new SimpleDateFormat("MMM d", Locale.ENGLISH);
		
		List<ProgramInfo> programs = new ArrayList<ProgramInfo>();
		int nb_epgs = PlayerNative.readEpgInfo(info.channelId);
		Log.d("HYPERSIP_API", "nb_epgs = " + nb_epgs);
		
		long current_time = System.currentTimeMillis();
		for (int i = 0; i < nb_epgs; i++) {
			HYPERDVB_EPGInfo epg_info = PlayerNative.fetchEpgInfo(
					info.channelId, i);
			// EPG times arrive in seconds and are widened to long before scaling to milliseconds.
			long t = (long) epg_info.time * 1000;
			// Holds the end time, not a length: time 3600 and duration 1800 give a start of
			// 3,600,000 ms and an end of 5,400,000 ms.
			long duration = epg_info.duration * 1000+t;
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			// Start is inclusive and end exclusive, so a program ending exactly now is over and
			// the one starting now is live.
			if (current_time>=t && current_time<duration)  {
				live_index = i;
				map.put("live", "live");
			} else {
				if (duration <= current_time) {
					map.put("live", "over");
				} else {
					map.put("live", "will");
				}
			}
			map.put("channelId", info.channelId);
			Date d1 = new Date(t);
			map.put("channelName", epg_info.name);
			
			String str = s0.format(d1);
			map.put("programDate", str);
			int j;
			// Linear search over labels found so far; j equals the size afterwards only when the
			// label is new.
			for(j=0;j<mSimpleList1.size();j++) {
				String str2 = (String) mSimpleList1.get(j).get("programDate");
				Log.d("EpgActivity",
						j + ":" + str2 + " str:" + str);
				if (str.equals(str2)) {
					break;
				}
			}
			
			if (j==mSimpleList1.size()) {
				Map<String, Object> dayMap = new HashMap<String, Object>();
				dayMap.put("programDate", str);
				Log.d("EpgActivity",
						"add str:" + str);
				mSimpleList1.add(dayMap);
			}
			
			map.put("channeltime", s.format(d1) + "-"
					+ s.format(new Date(duration)));
			mArrayList.add(map);
		}
		Log.d("EpgActivity",
				"day size:" + mSimpleList1.size());
		
		return mArrayList;
	}

	public List<Map<String, Object>> fillDataOfChannel2() {

		List<Map<String, Object>> mArrayList = new ArrayList<Map<String, Object>>();
		List<ChannelInfo> m_channels = getChannels();
		for (ChannelInfo info : m_channels) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channelId", info.channelId);
			map.put("channelName", info.channelName);
			// getChannels never sets channelTime, so this value is null.
			map.put("channeltime", info.channelTime);
			System.out.println(map);
			mArrayList.add(map);
		}
		return mArrayList;
	}
	
	/**
	 * Reads the m_channels field, so onCreate must have filled it first; unlike the variant above,
	 * no channeltime key is added.
	 */
	public List<Map<String, Object>> fillDataOfChannel() {
		List<Map<String, Object>> mArrayList = new ArrayList<Map<String, Object>>();
		for (ChannelInfo info : m_channels) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channelId", info.channelId);
			map.put("channelName", info.channelName);
			System.out.println(map);
			mArrayList.add(map);
		}
		return mArrayList;
	}
	/**
	 * Filters the cached program rows by day label in EPG order and records where the live program
	 * lands. Example: if live_index is 7 and entries 5 to 9 fall on the day, live_index_day
	 * becomes 2.
	 */
	public List<Map<String, Object>> getProgramsByDay(String day) {

		List<Map<String, Object>> mArrayList = new ArrayList<Map<String, Object>>();
		live_index_day = -1;
		for (int i = 0; i < mProgramList.size(); i++) {
			Map<String, Object> map = mProgramList.get(i);
			String str2 = (String) map.get("programDate");
			Log.d("EpgActivity",
					i + ":" + str2 + " day:" + day);
			if (day.equals(str2)) {
				if (i==live_index) {
					live_index_day = mArrayList.size();
				}
				mArrayList.add(map);
			}
		}

		Log.d("EpgActivity",
				"result2:" + mArrayList.size());
		return mArrayList;
	}
	
	public void fillProgramView() {

	}
	
	/**
	 * Loads the first channel's programs and binds the day list. It then shows today's programs,
	 * or the first day's when today has no EPG data, and scrolls to the live program if that day
	 * holds it.
	 */
	public void fillView() {

		if (m_channels.size()>0) {
			mProgramList = getPrograms(m_channels.get(0));
		} else {
			mProgramList = new ArrayList<Map<String, Object>>();
			// getPrograms is skipped here, so the day list must be created before the adapter
			// binds to it.
			mSimpleList1 = new ArrayList<Map<String, Object>>();
		}
		
		Log.d("EpgActivity",
				"day size:" + mSimpleList1.size());
		
		Log.d("EpgActivity",
				"pro size:" + mProgramList.size());		
		mListView2.setVisibility(View.VISIBLE);
		mSimpleAdapter1 = new SimpleAdapter(EpgActivity.this, mSimpleList1,
				R.layout.channellisttem, new String[] { "programDate" },
				new int[] { R.id.channelname });
		mListView2.setAdapter(mSimpleAdapter1);
		
		if (mSimpleList1.size()<=0) {
			// With no days there is nothing to filter, but the program adapter still needs a list.
			mSimpleList2 = new ArrayList<Map<String, Object>>();
		} else {
			long current_time = System.currentTimeMillis();
			SimpleDateFormat s0 = new SimpleDateFormat("MMM d", Locale.ENGLISH);
			String cur_day = s0.format(new Date(current_time));
			// search backwards for today; falls back to the first day
			int j = mSimpleList1.size();
			while (j>0) {
				j--;
				String str2 = (String) mSimpleList1.get(j).get("programDate");
				if (cur_day.equals(str2)) {
					today_index = j;
					break;
				}
			}
			mSimpleList2 = getProgramsByDay((String) mSimpleList1.get(j).get("programDate"));
			Log.d("EpgActivity",
					"i:"+j+"live index:"+live_index+"today:"+today_index+" live_day:"+live_index_day);
		}
		
		Log.d("EpgActivity",
				"mSimpleList2 size:" + mSimpleList2.size());
		mSimpleAdapter2 = new TimeChannelAdapter(EpgActivity.this, mSimpleList2,
				R.layout.channellisttem2, new String[] { "channelName",
						"channeltime" }, new int[] { R.id.channelname,
						R.id.channeltime });
		mListView.setAdapter(mSimpleAdapter2);
		mListView.setSelected(true);
		if (live_index_day>=0) {
			mListView.setSelection(live_index_day);
			mSimpleAdapter2.notifyDataSetInvalidated();
		}

	}
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epglist);

		mListView = (ListView) findViewById(R.id.mListView);
		mListView2 = (ListView) findViewById(R.id.mListView2);
		btnCancel = (ImageButton) findViewById(R.id.cancel);
		titleName = (TextView) findViewById(R.id.titleName);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		// With no channels the early return below leaves both lists without adapters.
		m_channels = getChannels();
        
		if (m_channels.size()>0) {
			String channel_name = MediaPlayerActivity.m_channels.get(MediaPlayerActivity.m_current_channel).channel_name;
			titleName.setText(channel_name);
		} else {
			titleName.setText("EPG List");
			return;
		}
	    
	    
		fillView();
		fillProgramView();
		// No days means no click handling or highlight to set up.
		if (mSimpleList1.size()<=0)
			return;

		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				   // 移除所有的颜色
			    for (int i = 0; i < parent.getChildCount(); i++) { // 遍历所有的子项，清除颜色
			        View childView = parent.getChildAt(i);
			        childView.setBackgroundResource(0);
			    }

			    // 设置当前选中项的颜色
			    v.setBackgroundResource(R.drawable.cover_highlight);
				
				// Cleared and refilled rather than reassigned, because mSimpleAdapter2 was built
				// over this list object.
				mSimpleList2.clear();
				Map<String, Object> map = mSimpleList1.get(position);
				String day = (String) map.get("programDate");
				mSimpleList2.addAll(getProgramsByDay(day));
				mSimpleAdapter2.notifyDataSetChanged();
				if (live_index_day>=0) {
					mListView.setSelection(live_index_day);
				} else {
					mListView.setSelection(0);
				}
				mSimpleAdapter2.notifyDataSetInvalidated();
			}

		});
		
		// Posted so that the list children exist before they are highlighted. getChildAt returns
		// only visible rows, so nothing is highlighted when today_index is not one of them.
		mListView2.post(new Runnable() {
		    @Override
		    public void run() {
		    	if (today_index>=0) {
					View v = mListView2.getChildAt(today_index);
					if (v != null)
						v.setBackgroundResource(R.drawable.cover_highlight);
		    	} else {
		    		// Today is absent, so fillView showed the first day; its row is highlighted
		    		// only when at least two rows are visible.
		    		if (mListView2.getChildCount()<2)
		    			return;
					View v = mListView2.getChildAt(0);
					v.setBackgroundResource(R.drawable.cover_highlight);
		    	}
		    }
		});
	}
	
	
	@Override
	public void onBackPressed() {
		back();
	}
}
