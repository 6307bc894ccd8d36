/*
 * List header whose inner layout starts at zero height and is grown by setVisiableHeight. An
 * arrow, a hint text and a progress bar follow a three-value state. State 0 shows the normal hint,
 * 1 shows the ready hint with the arrow flipped, and 2 shows the loading hint with the progress
 * bar in place of the arrow. Arrow rotations are chosen from the previous state.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvalia.mytv.R;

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
  
  public HeaderView(Context context)
  {
    super(context);
    initViews(context);
  }
  
  private void initViews(Context context)
  {
    // Height 0, so the header stays collapsed until setVisiableHeight grows it.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0);
    headerLayout = ((LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_header,null));
    addView(headerLayout,layoutParams);
    // The content stays pinned to the bottom edge while the height grows.
    setGravity(Gravity.BOTTOM);
    arrow = ((ImageView)findViewById(R.id.xlistview_header_arrow));
    hintText = ((TextView)findViewById(R.id.xlistview_header_hint_textview));
    progressBar = ((ProgressBar)findViewById(R.id.xlistview_header_progressbar));
    // Rotates about the view's own centre. fillAfter keeps the arrow flipped once the animation
    // ends.
    rotateUp = new RotateAnimation(0.0F,-180.0F,Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF,0.5F);
    rotateUp.setDuration(180L);
    rotateUp.setFillAfter(true);
    rotateDown = new RotateAnimation(-180.0F,0.0F,Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF,0.5F);
    rotateDown.setDuration(180L);
    rotateDown.setFillAfter(true);
  }
  
  /**
   * Returns the height from the last layout pass, which may lag behind a height just set through
   * setVisiableHeight.
   */
  public int getVisiableHeight()
  {
    return headerLayout.getHeight();
  }
  
  public void setState(int newState)
  {
    // A repeated call with the current state is ignored, so animations are not restarted.
    if (newState == state) {
      return;
    }
    // Loading hides the arrow, dropping any held rotation, and shows the progress bar. Every other
    // state shows the arrow instead.
    if (newState == 2)
    {
      arrow.clearAnimation();
      arrow.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
    }
    else
    {
      arrow.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.INVISIBLE);
    }
    switch (newState)
    {
    case 0: 
      // Leaving ready rotates the arrow back down. Leaving loading only clears the held rotation,
      // so the arrow is drawn unrotated.
      if (state == 1) {
        arrow.startAnimation(rotateDown);
      }
      if (state == 2) {
        arrow.clearAnimation();
      }
      hintText.setText(R.string.xlistview_header_hint_normal);
      break;
    case 1: 
      // Entering ready clears any running animation before flipping the arrow up. This check is
      // always true here, because equal states already returned.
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
    state = newState;
  }
  
  public void setVisiableHeight(int height)
  {
    // Negative heights are clamped, so -20 becomes 0.
    if (height < 0) {
      height = 0;
    }
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
    layoutParams.height = height;
    headerLayout.setLayoutParams(layoutParams);
  }
}
