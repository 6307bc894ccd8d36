/*
 * List footer that inflates a layout once and offers three controls over its content. It can
 * collapse the content to zero height and restore it, read and set its bottom margin, and switch a
 * state between a ready hint, a normal hint and a progress bar. Every layout change goes through
 * the content view's LinearLayout parameters, so that view must sit inside a LinearLayout.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.mytv.R;

public class FooterView extends LinearLayout
{
  private Context context;
  private View footerContent;
  private View progressBar;
  private TextView hintText;
  
  public FooterView(Context context)
  {
    super(context);
    initView(context);
  }
  
  /**
   * The child views are looked up on the inflated layout. hide, show and the margin methods all
   * need footerContent to be set here.
   */
  private void initView(Context context)
  {
    this.context = context;
    LinearLayout footerLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_footer,null);
    addView(footerLayout);
    // Full width, height of the content.
    footerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
    footerContent = footerLayout.findViewById(R.id.xlistview_footer_content);
    progressBar = footerLayout.findViewById(R.id.xlistview_footer_progressbar);
    hintText = ((TextView)footerLayout.findViewById(R.id.xlistview_footer_hint_textview));
  }
  
  /**
   * Height 0 collapses the content without changing its visibility, so setState still works while
   * the footer is hidden.
   */
  public void hide()
  {
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)footerContent.getLayoutParams();
    layoutParams.height = 0;
    footerContent.setLayoutParams(layoutParams);
  }
  
  public void show()
  {
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)footerContent.getLayoutParams();
    // Restores the natural height after hide().
    layoutParams.height = LayoutParams.WRAP_CONTENT;
    footerContent.setLayoutParams(layoutParams);
  }
  
  public int getBottomMargin()
  {
    // Reads the margin last stored in the layout parameters.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)footerContent.getLayoutParams();
    return layoutParams.bottomMargin;
  }
  
  /**
   * Negative margins are ignored, so setBottomMargin(-5) keeps the old margin; zero is accepted.
   */
  public void setBottomMargin(int margin)
  {
    if (margin < 0) {
      return;
    }
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)footerContent.getLayoutParams();
    layoutParams.bottomMargin = margin;
    footerContent.setLayoutParams(layoutParams);
  }
  
  /**
   * State 1 shows the "ready" hint, 2 shows only the progress bar, and any other value shows the
   * normal hint. Both views are hidden before one is shown again.
   */
  public void setState(int state)
  {
    hintText.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.INVISIBLE);
    hintText.setVisibility(View.INVISIBLE);
    if (state == 1)
    {
      hintText.setVisibility(View.VISIBLE);
      hintText.setText(R.string.xlistview_footer_hint_ready);
    }
    else
    {
      if (state == 2) {
        progressBar.setVisibility(View.VISIBLE);
      } else {
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(R.string.xlistview_footer_hint_normal);
      }
    }
  }
}
