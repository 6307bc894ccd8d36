/*
 * Horizontal scroll selector: the item at a fixed selectedIndex is drawn large and opaque at the
 * centre, and its neighbours shrink and fade with distance. Dragging adds to scrollOffset, and
 * passing half an item spacing rotates the item list by one, so the index stays put while the data
 * moves under it. On release, a Timer fires every 10 ms into a UI-thread Handler that eases the
 * offset back to zero and then reports the centred item. onMeasure must run before drawing, since
 * text sizes come from the view width.
 */
package com.dorvalia.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚动选择器
 */
public class PickerView extends View {

    /**
     * 选择改变监听器
     */
    public interface OnSelectListener {
        void onSelect(String text);
    }

    private float textSize; // 文本字体大小
    private float maxAlpha = 250; // 文本最大透明度
    private float minAlpha = 100; // 文本最小透明度
    private int selectedIndex; // 当前选择项的索引
    private int textColor = 0x00ff8000;

    private int viewHeight; // 视图高度
    private int viewWidth; // 视图宽度
    private float scrollOffset = 0; // 滚动偏移值,用于记录滚动了多少个文本
    private float baselineY;

    private float lastTouchX;
    private Timer timer; // 定时器,辅助平滑滚动
    private ScrollTask scrollTask;
    private Paint paint; // 画笔
    private List<String> items; // 数据集合
    private OnSelectListener selectListener; // 选择监听器
    private boolean measured = false;
    /**
     * Built without a Looper argument, so it runs on the thread that created the view and the
     * Timer thread only posts messages. Each tick moves the offset 3 px toward zero, for example
     * 10, 7, 4, 1, then snaps to 0, stops the task and notifies once, because scrollTask is nulled
     * before the call.
     */
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 这里是用来控制滚动速度的
            if (Math.abs(scrollOffset) < 3) { // 强制在完成最后一个滚动
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 3;
            }
            invalidate(); // 重绘
        };
    };

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 缩放因子: 1 - (factorZoomOut / factorFlat)^2, 不小于0
     *
     * @param factorFlat
     *            缩放为0时的偏移
     * @param factorZoomOut
     *            当前偏移
     * @return 缩放比率
     */
    private float computeScale(float factorFlat, float factorZoomOut) {
        // With factorFlat 120, an offset of 60 gives 1 - 0.25 = 0.75 and an offset of 120 or more
        // gives 0; factorZoomIn of 1 leaves the formula unchanged.
        float factorZoomIn = 1.0f;
        float zoomFactor = (float) (factorZoomIn - Math.pow(factorZoomIn * factorZoomOut / factorFlat, 2));
        if (zoomFactor < 0) {
            zoomFactor = 0;
        }
        return zoomFactor;
    }

    /**
     * 改变监听器
     */
    private void notifySelected() {
        if (selectListener != null) {
            selectListener.onSelect(items.get(selectedIndex));
        }
    }

    private void drawItems(Canvas canvas) {
        // 在中间绘制当前选择的文本
        float middleX = (float) (viewWidth / 2.0);
        float middleScale = computeScale(viewWidth / 2.0f, scrollOffset);

        // Size runs from textOffset at scale 0 up to textSize at scale 1, plus 5 for the centre
        // item. For width 240 (textSize 20, textOffset 10), the unscrolled centre text is 25.
        float midTextSize = (textSize - textOffset) * middleScale + textOffset;

        midTextSize += 5;

        paint.setTextSize(midTextSize);
        // Centre alpha spans minAlpha to maxAlpha and is 250 when unscrolled; it overrides the
        // zero alpha in textColor.
        int midAlpha = (int) ((maxAlpha - minAlpha) * middleScale + minAlpha);
        paint.setAlpha(midAlpha);
        float midCenterYOffset = (float) (viewHeight / 2.0);
        float midCenterXOffset = middleX + scrollOffset;

        // text居中绘制，注意baseline的计算才能达到居中，y值是text中心坐标
        float y = (float) (midCenterYOffset - (paint.getFontMetricsInt().bottom / 2.0 + paint
                .getFontMetricsInt().top / 2.0));

        // The baseline centres the glyphs on the view's midline by offsetting half of top plus
        // bottom; it is kept so every side item shares it.
        baselineY = y;
        canvas.drawText(items.get(selectedIndex), midCenterXOffset, y, paint);

        // 绘制左侧item
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            // One item is drawn for each index below selectedIndex on the left and each index
            // above it on the right; nothing wraps around.
            drawItem(canvas, i, -1);
        }
        // 绘制右侧item
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }

        // drawItem changed the alpha, so the centre alpha is restored before the marker is drawn
        // above the centre text.
        paint.setAlpha(midAlpha);
        // 画分割线上头的三角形
        canvas.drawText("▼", midCenterXOffset, y - midTextSize, paint);
    }

    /**
     * Draws the item i places from the centre in direction direct (-1 left, 1 right), spaced 3.5 ×
     * textOffset apart, and every item also shifts by scrollOffset. With width 240, textOffset 10
     * and no scroll, i = 1 on the right sits at x 155 with scale about 0.915, size about 19.2 and
     * alpha about 137, since side alpha has no minAlpha floor.
     */
    private void drawItem(Canvas canvas, int i, int direct) {
        float extra = textOffset * 3.5f * i;
        float offset = extra + scrollOffset * direct;

        float scale = computeScale(viewWidth / 2.0f, offset);
        float size = (textSize - textOffset) * scale + textOffset;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale));

        float x = (float) (viewWidth / 2.0 + direct * offset);

        // 与中间文本使用同一个baseline
        paint.getFontMetricsInt();
        float y = baselineY;
        canvas.drawText(items.get(selectedIndex + direct * i), x, y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                onTouchUp(event);
                break;
        }
        // Always consumes the event so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops any easing in progress, so the drag continues from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // 按下时用坐标x用来判断偏移
        lastTouchX = event.getX();
    }

    private void onTouchMove(MotionEvent event) {

        scrollOffset += (event.getX() - lastTouchX);
        System.out.println("second:" + scrollOffset);
        // Half a spacing is the switch point: with textOffset 10 the spacing is 35, so at offset
        // 18 the list rotates and the offset becomes -17, which keeps the items visually
        // continuous. Only one rotation happens per move event.
        if (scrollOffset > 3.5f * textOffset / 2) {
            scrollBackward();
            scrollOffset -= textOffset * 3.5f;
        } else if (scrollOffset < -3.5f * textOffset / 2) {
            scrollForward();
            scrollOffset += textOffset * 3.5f;
        }

        // 刷新重绘
        lastTouchX = event.getX();

        invalidate();
    }

    /**
     * Moves the first item to the end, so the item after the centre takes the centre index; the
     * list must be non-empty and modifiable.
     */
    private void scrollForward() {
        String item = items.get(0);
        items.remove(0);
        items.add(item);
    }

    /**
     * Moves the last item to the front, so the item before the centre takes the centre index.
     */
    private void scrollBackward() {
        String item = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, item);
    }

    private void onTouchUp(MotionEvent event) {
        // 抬起时如果偏移值不为0，则随动到0点
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(scrollHandler);
        timer.schedule(scrollTask, 0, 10);
    }

    /**
     * Half of textSize, set in onMeasure; it is zero before the first measure.
     */
    private float textOffset = 0;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot be reused, so detach drops it and a later attach builds a new
        // one, resuming the easing if the view was detached mid-scroll.
        if (timer == null) {
            timer = new Timer();
            if (scrollOffset != 0) {
                scrollTask = new ScrollTask(scrollHandler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // With scrollTask null, a tick still queued in the handler no longer triggers a
        // notification.
        scrollTask = null;
        super.onDetachedFromWindow();
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<String>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Centre alignment makes each drawn x coordinate the middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 根据index绘制view
        if (measured && !items.isEmpty()) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // Font size tracks the width: a view 240 px wide gets textSize 20 and textOffset 10.
        textSize = (viewWidth / 12.0f);
        textOffset = textSize / 2;
        // 按照View的宽度计算字体大小
        measured = true;
        invalidate();
    }

    /**
     * 选择listener
     *
     * @param listener listener
     */
    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    class ScrollTask extends TimerTask {
        Handler handler;
        public ScrollTask(Handler handler) {
            this.handler = handler;
        }
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public void setData(List<String> items) {
        // Keeps the caller's list, which later scrolling rotates in place. The centre starts at
        // size / 2: both 5 items and 4 items select index 2.
        this.items = items;
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setSelected(int selected) {
        // Rotates the data instead of moving the index: with selectedIndex 2 and selected 4, two
        // forward rotations bring the old item 4 to index 2. No redraw or listener call happens
        // here.
        int distance = selected - selectedIndex;
        while (distance != 0) {
            if (distance < 0) {
                scrollBackward();
                distance++;
            } else if (distance > 0) {
                scrollForward();
                distance--;
            }
        }
    }

    public void setSelectedPosition(int position) {
        // Moves the index itself, without rotating, redrawing or checking the range; later drawing
        // reads items at this index.
        this.selectedIndex = position;
    }
}
