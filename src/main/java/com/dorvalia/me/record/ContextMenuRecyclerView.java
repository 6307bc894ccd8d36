/*
 * RecyclerView that supplies context-menu info for a long-pressed row; a plain RecyclerView leaves
 * this info null. showContextMenuForChild records the row's adapter position and the adapter's
 * item id for it. The framework then reads the record back through getContextMenuInfo while it
 * builds the menu for that child.
 */
package com.dorvalia.me.record;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

public class ContextMenuRecyclerView extends RecyclerView {

    /**
     * Holds the pressed row's adapter position and the item id the adapter reports for that
     * position.
     */
    public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public RecyclerContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }

        public final int position;
        public final long id;
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    //return the info stored in #showContextMenuForChild
    //instead of the default null
    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {

        return mContextMenuInfo;
    }

    /**
     * Replaced on each valid long press and never cleared, so it describes the most recent row
     * until the next press.
     */
    private RecyclerContextMenuInfo mContextMenuInfo;

    @Override
    public boolean showContextMenuForChild(View originalView) {
        //find the position of the row you long-pressed
        //we send this information to our Activity so the correct context menu is inflated

        final int longPressPosition = getChildPosition(originalView);
        // A negative position means the view is not a row of this list; nothing is stored and
        // false is returned, so no menu is shown.
        if (longPressPosition >= 0) {
            long longPressId = getAdapter().getItemId(longPressPosition);
            mContextMenuInfo = new RecyclerContextMenuInfo(longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }
        return false;
    }
}
