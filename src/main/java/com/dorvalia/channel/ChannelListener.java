/*
 * Turns touches on a RecyclerView into item click and long-click callbacks that carry the child
 * view and adapter position under the finger. onInterceptTouchEvent feeds events that land on a
 * child into a GestureDetector. The detector's single-tap and long-press callbacks find that child
 * again from the event coordinates and call the ItemTouchListener.
 */
package com.dorvalia.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ChannelListener implements RecyclerView.OnItemTouchListener {

    private ItemTouchListener listener;
    private GestureDetector gd;

    public interface ItemTouchListener{
        void onItemClick(View v, int pos);
        void onItemLongClick(View v, int pos);
    }

    public ChannelListener(Context context, final RecyclerView recyclerView, final ItemTouchListener listener){
        this.listener = listener;
        gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                View v = recyclerView.findChildViewUnder(e.getX(), e.getY());
                listener.onItemLongClick(v , recyclerView.getChildAdapterPosition(v));
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View v = recyclerView.findChildViewUnder(e.getX(), e.getY());
                listener.onItemClick(v , recyclerView.getChildAdapterPosition(v));

                // Returning true reports the tap as handled, and onInterceptTouchEvent passes that
                // result on.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Events over empty space never reach the detector; when the detector handles an event
        // this returns true, which intercepts it from the child views.
        if (child != null && gd.onTouchEvent(e)) {
            return true;
        }
        return false;
    }


    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
