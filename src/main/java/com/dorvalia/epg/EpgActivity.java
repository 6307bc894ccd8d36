/*
 * Shows one channel's program guide as tabs of days. onCreate binds the views and reads the
 * channel id from the launching intent. onResume looks the channel up through DvbPlayerManager and
 * queries the cached ProgramBean rows for that channel. It turns each row into a Program, groups
 * them by the program's dateLabel, and hands the groups to EpgFragmentPagerAdapter so that each
 * tab holds one day. Because this runs on every resume, alarm flags written to the rows while the
 * screen was away show up when it returns.
 */
package com.dorvalia.epg;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvalia.channel2.Channel;
import com.dorvalia.channel2.Program;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.CacheCleaner;
import melrarix.hyperplayer.DvbPlayerManager;
import melrarix.hyperplayer.MyApplication;
import melrarix.hyperplayer.ProgramBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EpgActivity extends AppCompatActivity {
    private static final String TAG = "EpgActivity";
    @BindView(R.id.tab_date_list)
    TabLayout tabDateList;
    @BindView(R.id.epg_view_pager)
    ViewPager epgViewPager;
    @BindView(R.id.epg_list_container)
    LinearLayout epgListContainer;
    @BindView(R.id.no_data_tip)
    LinearLayout noDataTip;
    private String channelId;
    private SimpleDateFormat dateFormatOfTime;
    private SimpleDateFormat dateFormatOfDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        ButterKnife.bind(this);
        // The id is read once in onCreate, so it stays fixed while onResume runs again on each
        // return.
        channelId = this.getIntent().getStringExtra("channel-id");
        dateFormatOfTime = new SimpleDateFormat("HH:mm");
        dateFormatOfDay = new SimpleDateFormat("MMM d", Locale.ENGLISH);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button is treated as Back and consumed by returning true.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        List<ProgramBean> programList;
		
		DvbPlayerManager dvbPlayerManager =  DvbPlayerManager.getInstance();
		// The result is used at once without a null check, so channelId must name a channel that
		// DvbPlayerManager knows.
		Channel channel = dvbPlayerManager.getChannelById(channelId);
		
		
        setTitle(channel.getName());
        Log.d(TAG, "EpgFragmentPagerAdapter: channelId=" + channel.buildKey() +
                ", name=" + channel.getName());

        CacheCleaner cacleaner = CacheCleaner.getInstance(MyApplication.getInstance());
		
		// Rows are matched by the channel's built key, not by the raw id from the intent.
		String channelKey = channel.buildKey();
		
		// single quotes are doubled so the key stays inside the SQL string literal
		programList = (List<ProgramBean>) cacleaner.query(ProgramBean.class, "channelId" + "='"
				+ (channelKey == null ? null : channelKey.replace("'", "''")) + "'", "startTime");

        // programMap maps each date label to its programs. dateLabelList keeps each label once, in
        // the order it is first met, and that order becomes the tab order.
        HashMap<String, List<Program>> programMap = new HashMap<>();
        List<String> dateLabelList = new ArrayList<>();

        for (ProgramBean programBean : programList) {
            Program program = new Program(channel, programBean.getStartTime(), programBean.getDuration(), programBean.getTitle());
            Log.d(TAG, "onResume: " +  programBean.getId());
            // The position holds the database row id, not a list index. EpgFragment uses it both
            // to find the row again and as the alarm's request code.
            program.setPosition(programBean.getId());  //For alarm update
            // Only the value 1 reads as a reminder that is set; any other value counts as not set.
            program.notified = (programBean.getIsAlarmed() == 1);
			

            String dateLabel = program.dateLabel;

            List<Program> programs;
            // A list is made the first time a label appears. Later programs for that label fetch
            // the same list, append to it, and put it back.
            if (!programMap.containsKey(dateLabel)) {
                programs = new ArrayList<>();
            } else {
                programs = programMap.get(dateLabel);
            }
            programs.add(program);
            programMap.put(dateLabel, programs);

            if (!dateLabelList.contains(dateLabel)) {
                dateLabelList.add(dateLabel);
            }

        }

        // This is empty only when the query returned no rows, since each row adds its label.
        if (dateLabelList.isEmpty()) {
            epgListContainer.setVisibility(View.GONE);
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            epgListContainer.setVisibility(View.VISIBLE);
            noDataTip.setVisibility(View.GONE);
            EpgFragmentPagerAdapter fragmentPagerAdapter = new EpgFragmentPagerAdapter(
                    getSupportFragmentManager(), dateLabelList, programMap);
            epgViewPager.setAdapter(fragmentPagerAdapter);
            // One tab is built per pager page, titled by getPageTitle, so the tabs show the date
            // labels.
            tabDateList.setupWithViewPager(epgViewPager);
        }
    }
}
