/*
 * Stand-in for q.rorbin:badgeview's QBadgeView (not served by Maven Central): a small red badge
 * laid over a target view that shows a number, a plain dot for -1, and nothing for 0. Only the
 * members the app calls.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QBadgeView extends TextView {
    private int badgeNumber;

    public QBadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.RED);
        setBackground(shape);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setVisibility(View.GONE);
    }

    /** Lays the badge over the target: inside it when it is a container, else beside it in its parent. */
    public QBadgeView bindTarget(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup host = target instanceof ViewGroup ? (ViewGroup) target : (ViewGroup) target.getParent();
        if (host != null) {
            host.addView(this);
        }
        return this;
    }

    /** Distance of the badge from the top-end corner, in dp when isDpValue, else in pixels. */
    public QBadgeView setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1f;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMarginEnd((int) (offsetX * scale));
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = (int) (offsetX * scale);
            ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) (offsetY * scale);
            setLayoutParams(lp);
        }
        return this;
    }

    /** 0 hides the badge, a negative number shows a dot, a positive one shows the count. */
    public QBadgeView setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        if (badgeNumber == 0) {
            setText("");
            setVisibility(View.GONE);
        } else if (badgeNumber < 0) {
            setText("");
            setPadding(pad, pad, pad, pad);
            setVisibility(View.VISIBLE);
        } else {
            setText(String.valueOf(badgeNumber));
            setPadding(2 * pad, pad, 2 * pad, pad);
            setVisibility(View.VISIBLE);
        }
        return this;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }
}
