package melrarix.hyperplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvalia.mytv.R;

/**
 * Pull-to-refresh header whose visible height is driven by the caller; states are 0 normal, 1
 * ready and 2 loading.
 */
public class HeaderView extends LinearLayout
{
  private LinearLayout headerLayout;
  private ImageView arrow;
  private TextView hintText;
  private ProgressBar progressBar;
  private final int rotateDuration = 180;
  private Animation rotateUp;
  private Animation rotateDown;
  private int state = 0;
  
  public HeaderView(Context paramContext)
  {
    super(paramContext);
    initViews(paramContext);
  }
  
  private void initViews(Context paramContext)
  {
    // The content starts at zero height and becomes visible only through setVisiableHeight().
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1,0);
    headerLayout = ((LinearLayout)LayoutInflater.from(paramContext).inflate(R.layout.xlistview_header,null));
    addView(headerLayout,localLayoutParams);
    // 80 is Gravity.BOTTOM, so the content stays pinned to the bottom edge while the height grows.
    setGravity(80);
    arrow = ((ImageView)findViewById(R.id.xlistview_header_arrow));
    hintText = ((TextView)findViewById(R.id.xlistview_header_hint_textview));
    progressBar = ((ProgressBar)findViewById(R.id.xlistview_header_progressbar));
    // Rotates about the view's own centre (1 is RELATIVE_TO_SELF, at 0.5/0.5). fillAfter keeps the
    // arrow flipped once the animation ends.
    rotateUp = new RotateAnimation(0.0F,-180.0F,1,0.5F,1,0.5F);
    rotateUp.setDuration(180L);
    rotateUp.setFillAfter(true);
    rotateDown = new RotateAnimation(-180.0F,0.0F,1,0.5F,1,0.5F);
    rotateDown.setDuration(180L);
    rotateDown.setFillAfter(true);
  }
  
  public int getVisiableHeight()
  {
    return headerLayout.getHeight();
  }
  
  public void setState(int paramInt)
  {
    // Repeating the same state is a no-op, so the arrow animation does not restart.
    if (paramInt == state) {
      return;
    }
    if (paramInt == 2)
    {
      arrow.clearAnimation();
      arrow.setVisibility(4);
      progressBar.setVisibility(0);
    }
    else
    {
      arrow.setVisibility(0);
      progressBar.setVisibility(4);
    }
    switch (paramInt)
    {
    case 0: 
      // Flips the arrow back only when leaving "ready"; leaving "loading" just clears the
      // animation, because the arrow was hidden.
      if (state == 1) {
        arrow.startAnimation(rotateDown);
      }
      if (state == 2) {
        arrow.clearAnimation();
      }
      hintText.setText(R.string.xlistview_header_hint_normal);
      break;
    case 1: 
      if (state != 1)
      {
        arrow.clearAnimation();
        arrow.startAnimation(rotateUp);
        hintText.setText(R.string.xlistview_header_hint_ready);
      }
      break;
    case 2: 
      hintText.setText(R.string.xlistview_header_hint_loading);
    }
    // The old state must be read by the switch above before it is overwritten here.
    state = paramInt;
  }
  
  public void setVisiableHeight(int paramInt)
  {
    // Negative heights are clamped to 0 so the header fully collapses.
    if (paramInt < 0) {
      paramInt = 0;
    }
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
    localLayoutParams.height = paramInt;
    headerLayout.setLayoutParams(localLayoutParams);
  }
}
