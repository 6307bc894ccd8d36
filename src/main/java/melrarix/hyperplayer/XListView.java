package melrarix.hyperplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull-down refresh through a header and pull-up load-more through a footer. It
 * wraps the user's scroll listener so it can watch scroll events itself.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private float lastY = -1; // save event y
    private Scroller scroller; // used for scroll back
    private OnScrollListener scrollListener; // user's scroll listener

    // the interface to trigger refresh and load more.
    private XListViewListener listener;

    // -- header view
    private HeaderView headerView;
    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull refresh.
    private RelativeLayout headerContent;
    private TextView headerTime;
    private int headerHeight; // header view's height
    private boolean pullRefreshEnable = true; // enable or disable pull
    // refresh
    private boolean refreshing = false; // is refreashing.

    // -- footer view
    private FooterView footerView;
    private boolean pullLoadEnable; // enable or disable pull up load more
    private boolean pullLoading;
    private boolean footerAdded; // add footer

    private int totalItemCount; // for detect the scroll to bottom.
    /**
     * 0 means the scroller animates the header height, 1 means the footer bottom margin.
     */
    private int scrollMode;

    private String refreshTime;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());

        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);

        // init header view
        headerView = new HeaderView(context);
        headerContent = (RelativeLayout) headerView
                .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView
                .findViewById(R.id.xlistview_header_time);
        addHeaderView(headerView);

        // init footer view
        footerView = new FooterView(context);

        // init header height
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Measured after the first layout, since the height is 0 before then. The
                        // listener removes itself so it runs only once.
                        headerHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!pullRefreshEnable) { // disable, hide the content
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            // Re-enabling ends an unfinished refresh and lets the header spring back, as
            // setPullLoadEnable does for a load.
            refreshing = false;
            headerContent.setVisibility(View.VISIBLE);
            resetHeaderHeight();
        }
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!pullLoadEnable) {
            footerView.hide();
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling clears an unfinished load so the footer can react to pulls again.
            pullLoading = false;
            footerView.show();
            footerView.setState(0);
            // both "pull up" and "click" will invoke load more.
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    private void notifyScrollListener() {
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScrolling(this);
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollMode = 0;
        // Animates over 400 ms from the current height to finalHeight. For example, 180 back to
        // 120 is a dy of -60.
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        // trigger computeScroll
        invalidate();
    }

    private void updateFooterMargin(float delta) {
        int height = footerView.getBottomMargin();
        height += (int) delta;
        if (pullLoadEnable && !pullLoading) {
            // More than 50 px of footer margin arms load-more (state 1), which fires on release;
            // state 2 means loading.
            if (height > 50) { // height enough to invoke load more.
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollMode = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    private void startLoadMore() {
        pullLoading = true;
        footerView.setState(2);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void updateHeader(float delta) {
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());

        // Updates the arrow only when not refreshing. State 1 means "release to refresh", reached
        // once the header is taller than its natural height.
        if (pullRefreshEnable && !refreshing) { // 未处于刷新状态，更新箭头
            if (headerView.getVisiableHeight() > headerHeight) {
                headerView.setState(1);
            } else {
                headerView.setState(0);
            }
        }
        // Keeps the list pinned at the top while the header is being stretched.
        setSelection(0); // scroll to top each time
    }

    @Override
    public void computeScroll() {
        // Each frame of a spring-back is applied to the header or the footer, chosen by
        // scrollMode, until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == 0) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // send to user's listener
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 marks "no previous point"; it is reset on up or cancel, so the next event starts a
        // fresh delta.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // Dividing by 1.8 gives the pull resistance: a 90 px finger move grows the
                    // header by 50 px.
                    updateHeader(deltaY / 1.8F);
                    notifyScrollListener();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterMargin(-deltaY / 1.8F);
                }

                // set refresh time
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                if (refreshTime == null) {
                    headerTime.setText(sdf.format(new Date()));
                } else {
                    headerTime.setText(refreshTime);
                }
                break;
            // Covers up, cancel and any other action. A release past the thresholds starts refresh
            // or load-more, then springs the view back.
            default:
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnable
                            && headerView.getVisiableHeight() > headerHeight) {
                        refreshing = true;
                        headerView.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnable && !pullLoading && footerView.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * onXScrolling when header/footer scroll back.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        headerTime.setText(refreshTime);
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }
}
