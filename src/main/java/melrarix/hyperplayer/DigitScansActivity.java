/*
 * Shows a tabbed screen holding a single tab whose content is DigitScanByCountryActivity, with a
 * cancel button that returns to MediaPlayerActivity.
 */
package melrarix.hyperplayer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dorvalia.mytv.R;

public class DigitScansActivity extends TabActivity {

    private ImageButton cancelButton;
    TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.digitscans);




        /*  Cancel Action Button */
        cancelButton = (ImageButton) findViewById(R.id.cancel);
        // Starts the player screen and then finishes this one, so pressing back from the player
        // does not return here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* go to MediaPlayerActivity */
                Intent mediaPlayerIntent = new Intent(DigitScansActivity.this, MediaPlayerActivity.class);
                startActivity(mediaPlayerIntent);
                finish();

            }

        });


        /*  Get Tab Host */
        tabHost = getTabHost();

        // The tab is given an empty indicator label, so its tab button shows only the background
        // applied below.
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("").setContent(new Intent(this, DigitScanByCountryActivity.class)));

        TabWidget tabWidget = tabHost.getTabWidget();
        int childCount = tabWidget.getChildCount();
        // Applies the same tabitem_bg background to every tab button; with one tab added, the loop
        // runs once.
        for (int i = 0; i < childCount; i++) {
            View child = tabWidget.getChildAt(i);
            child.setLayoutParams(child.getLayoutParams());
            child.setBackgroundResource(R.drawable.tabitem_bg);
        }
    }

}
