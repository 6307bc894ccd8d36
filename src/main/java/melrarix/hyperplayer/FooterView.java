package melrarix.hyperplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.mytv.R;

/**
 * Footer row for a pull-to-load list: wraps the inflated footer layout so its content can be
 * collapsed, shown or pushed up by a bottom margin.
 */
public class FooterView extends LinearLayout
{
  private Context context;
  private View footerContent;
  private View progressBar;
  private TextView hintText;
  
  public FooterView(Context paramContext)
  {
    super(paramContext);
    initView(paramContext);
  }
  
  private void initView(Context paramContext)
  {
    context = paramContext;
    LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_footer,null);
    addView(localLinearLayout);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
    localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
    footerContent = localLinearLayout.findViewById(R.id.xlistview_footer_content);
    progressBar = localLinearLayout.findViewById(R.id.xlistview_footer_progressbar);
    hintText = ((TextView)localLinearLayout.findViewById(R.id.xlistview_footer_hint_textview));
  }
  
  public void hide()
  {
    // Collapses only the inner content to zero height; this outer view stays attached to the list.
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)footerContent.getLayoutParams();
    localLayoutParams.height = 0;
    footerContent.setLayoutParams(localLayoutParams);
  }
  
  public void show()
  {
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)footerContent.getLayoutParams();
    // -2 is WRAP_CONTENT, restoring the natural height after hide().
    localLayoutParams.height = -2;
    footerContent.setLayoutParams(localLayoutParams);
  }
  
  public int getBottomMargin()
  {
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)footerContent.getLayoutParams();
    return localLayoutParams.bottomMargin;
  }
  
  public void setBottomMargin(int paramInt)
  {
    // Negative margins are ignored rather than clamped, so the previous margin stays in place.
    if (paramInt < 0) {
      return;
    }
    LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)footerContent.getLayoutParams();
    localLayoutParams.bottomMargin = paramInt;
    footerContent.setLayoutParams(localLayoutParams);
  }
  
  /**
   * State 1 shows the "ready" hint, 2 shows only the progress bar, and any other value shows the
   * normal hint. 4 is INVISIBLE and 0 is VISIBLE, so both views are hidden before one is shown
   * again.
   */
  public void setState(int paramInt)
  {
    hintText.setVisibility(4);
    progressBar.setVisibility(4);
    hintText.setVisibility(4);
    if (paramInt == 1)
    {
      hintText.setVisibility(0);
      hintText.setText(R.string.xlistview_footer_hint_ready);
    }
    else
    {
      if (paramInt == 2) {
        progressBar.setVisibility(0);
      } else {
        hintText.setVisibility(0);
        hintText.setText(R.string.xlistview_footer_hint_normal);
      }
    }
  }
}
