/*
 * Runs a two-tab message screen in which a user tab and a system tab each have a fragment in
 * content_layout. The user fragment is added at start. A click on a tab header goes through
 * onClick, which creates that tab's fragment on first use. It then hides the current fragment,
 * adds or shows the chosen one, and swaps the text colors and backgrounds of the two tab labels.
 * currentFragment is the shared state that decides what gets hidden.
 */
package com.dorvalia.me.message;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.mytv.R;

public class MessageActivity extends AppCompatActivity {
    private LinearLayout userLayoutId;
    private LinearLayout sysLayoutId;
    private TextView userId;
    private TextView sysId;
    /**
     * The tab fragments are created lazily and kept, so each tab is built only once;
     * currentFragment tracks the visible one.
     */
    private Fragment useFragment;
    private Fragment sysFragment;
    private Fragment currentFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initUI();
        initTab();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUI(){
        userLayoutId = (LinearLayout) findViewById(R.id.userLayoutId);
        sysLayoutId = (LinearLayout) findViewById(R.id.sysLayoutId);
        userId = (TextView) findViewById(R.id.userId);
        sysId = (TextView) findViewById(R.id.sysId);
    }

    private void initTab(){
        // The null check and the isAdded guard keep a repeat call from creating or adding a second
        // user fragment.
        FragmentManager fm = getSupportFragmentManager();
        if (useFragment == null) {
            useFragment = fm.findFragmentByTag("user");
        }
        if (sysFragment == null) {
            sysFragment = fm.findFragmentByTag("sys");
        }
        if (useFragment == null) {
            useFragment = new UserMessageFragment();
        }
        if (!useFragment.isAdded()) {
            fm.beginTransaction().add(R.id.content_layout, useFragment, "user").commit();
            currentFragment = useFragment;
        } else {
            currentFragment = useFragment;
            if (sysFragment != null && !sysFragment.isHidden()) {
                clickSysLayout();
            }
        }
    }

    /**
     * Branches on the clicked view's id; any other id is ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.userLayoutId) {
            clickUserLayout();
        } else if (view.getId() == R.id.sysLayoutId) {
            clickSysLayout();
        }
    }

    private void clickUserLayout() {
        if (useFragment == null) {
            useFragment = new UserMessageFragment();
        }

        addOrShowFragment(getSupportFragmentManager().beginTransaction(), useFragment);

        // The selected label gets white text and the selected background; the other label gets the
        // primary color and the plain background.
        userId.setTextColor(getResources().getColor(R.color.colorWhite));
        Drawable drawableLeft = getResources().getDrawable(R.drawable.message_guide_selected);
        userId.setBackground(drawableLeft);

        sysId.setTextColor(getResources().getColor(R.color.colorPrimary));
        Drawable drawableCenter = getResources().getDrawable(R.drawable.message_guide);
        sysId.setBackground(drawableCenter);
    }

    private void clickSysLayout() {
        if (sysFragment == null) {
            sysFragment = new SystemMessageFragment();
        }

        addOrShowFragment(getSupportFragmentManager().beginTransaction(), sysFragment);

        sysId.setTextColor(getResources().getColor(R.color.colorWhite));
        Drawable drawableLeft = getResources().getDrawable(R.drawable.message_guide_selected);
        sysId.setBackground(drawableLeft);

        userId.setTextColor(getResources().getColor(R.color.colorPrimary));
        Drawable drawableCenter = getResources().getDrawable(R.drawable.message_guide);
        userId.setBackground(drawableCenter);
    }

    /**
     * A new transaction is passed on each call because a committed transaction cannot be reused. A
     * click on the tab that is already current returns early and commits nothing. Otherwise the
     * current fragment is hidden and the chosen one is added the first time and only shown
     * afterwards; for example, the first tap on the system tab adds SystemMessageFragment and
     * later taps show it.
     */
    private void addOrShowFragment(FragmentTransaction transaction,
                                   Fragment fragment) {
        if (currentFragment == fragment)
            return;

        if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
            transaction.hide(
                    currentFragment).add(R.id.content_layout, fragment, fragment == useFragment ? "user" : "sys").commit();
        } else {
            transaction.hide(currentFragment)
                    .show(fragment).commit();
        }

        // Updated after the commit so the next switch hides this fragment.
        currentFragment = fragment;
    }
}
