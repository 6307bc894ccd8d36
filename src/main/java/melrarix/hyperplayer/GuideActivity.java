package melrarix.hyperplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvalia.mytv.R;
import com.dorvalia.test.drvpermission.Dev;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide pages. The last page holds the start button and probes for an onboard tuner.
 */
public class GuideActivity extends Activity implements View.OnClickListener {
    // Define the ViewPager
    private ViewPager viewPager;
    // View List
    private List<View> pageViews;
    // Define adapters
    private GuideViewPagerAdapter pagerAdapter;
    // The layouts of the guide pages
    private static final int[] pageLayouts = new int[] {
            R.layout.guid_view1,  R.layout.guid_view4
    };
    // Start button
    private ImageView startButton;
    // Page indicator dots
    private ImageView[] dots;
    // The location of the current page
    private int currentPage;


    // Initialize the components
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Initialize the view list
        pageViews = new ArrayList<View>();
        // Generate views for pages
        for (int index = 0; index < pageLayouts.length; index++) {
            View pageView = LayoutInflater.from(this).inflate(pageLayouts[index], null);
            // The last page gets the start button and checks for an onboard tuner device
            if (index == pageLayouts.length - 1) {
                startButton = (ImageView) pageView.findViewById(R.id.start);
                startButton.setTag("enter");
                startButton.setOnClickListener(this);

                // "ONBOARD" is reset to false first and set true on the first node that opens. The
                // start image changes only in that case.
                String dvb_node[] = { "/dev/mmtuner", "/dev/mtv350", "/dev/isdbt", "/dev/ew10x_sdio" };
                DeviceUtil.putBoolPref(this, "ONBOARD", false);
                for (int i = 0; i < dvb_node.length; i++) {
                    int dev_fd = Dev.open(dvb_node[i], 1);
                    if (dev_fd >= 0) {
                        Dev.close(dev_fd);
                        DeviceUtil.putBoolPref(this, "ONBOARD", true);
                        startButton.setImageResource(R.mipmap.pic_guidepage_4);
                        break;
                    }
                }
            }
            pageViews.add(pageView);
        }

            // Instantiated ViewPager
            viewPager = (ViewPager) findViewById(R.id.vp_guide);
            // Instantiate the adapter
            pagerAdapter = new GuideViewPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new PageChangeListener());

            // Initialize the page dots
            initDots();

    }

    // Initialize the page dots
    private void initDots() {
        // One existing child view is used per page, so the layout must already contain that many
        // dots.
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[pageLayouts.length];
        // Set up all of the dots
        for (int i = 0; i < pageLayouts.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(false);// Set to not selected
            // For clicking events
            dots[i].setOnClickListener(this);
            // An Integer tag marks a dot. The start button uses the String "enter" instead, and
            // onClick tells them apart by this.
            dots[i].setTag(i);// Tag each dot with its page index
        }
        currentPage = 0;
        dots[currentPage].setEnabled(true);// Set to selected state
    }

    // The handler to switch the current view
    private void goToPage(int page) {
        // Ignores indexes outside the page range.
        if (page < 0 || page >= pageLayouts.length) return;
        viewPager.setCurrentItem(page);
    }

    //Enter the main interface
    private void enterApp() {
        startActivity(new Intent(GuideActivity.this, MediaPlayerActivity.class));
        DeviceUtil.putBoolPref(GuideActivity.this, "first_open", true);
        finish();
        return;
    }

    // Select the dot of the current page
    private void selectDot(int page) {
        if (page < 0 || page > pageLayouts.length) return;
        // Selecting the current dot again does nothing, so it is not disabled by the line below.
        if (currentPage == page) return;
        dots[page].setEnabled(true);
        dots[currentPage].setEnabled(false);
        currentPage = page;
    }

    public void onClick(View v) {
        // Every clickable view has a tag, or this line throws.
        if (v.getTag().equals("enter")) {
            enterApp();
            return;
        }

        // Any tag other than "enter" is taken to be an Integer page index.
        int position = (Integer) v.getTag();
        goToPage(position);
        selectDot(position);
    }

    /**
     * This is ViewPager OnPageChangeListener
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectDot(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

}
