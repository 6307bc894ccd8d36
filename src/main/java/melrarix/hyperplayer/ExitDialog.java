package melrarix.hyperplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvalia.mytv.R;

/**
 * Two-button confirmation dialog. Text and listener setters only store values; these are applied
 * in onCreate, so calls after the dialog is first shown do not update the views.
 */
public class ExitDialog
  extends Dialog
{
  private Button yesButton;
  private Button noButton;
  private String yesText;
  private String noText;
  private String titleText;
  private String messageText;
  private YesListener yesListener;
  private NoListener noListener;
  private TextView titleView;
  private TextView messageView;
  
  public ExitDialog(Context paramContext)
  {
    // The dialog is built with the loading_style theme.
    super(paramContext, R.style.loading_style);
  }
  
  private void bindListeners()
  {
    yesButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        if (yesListener != null) {
          yesListener.onYes();
        }
      }
    });
    noButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        if (noListener != null) {
          noListener.onNo();
        }
      }
    });
  }
  
  private void applyTexts()
  {
    // A null field keeps the text defined in the layout.
    if (titleText != null) {
      titleView.setText(titleText);
    }
    if (messageText != null) {
      messageView.setText(messageText);
    }
    if (yesText != null) {
      yesButton.setText(yesText);
    }
    if (noText != null) {
      noButton.setText(noText);
    }
  }
  
  private void findViews()
  {
    yesButton = ((Button)findViewById(R.id.yes));
    noButton = ((Button)findViewById(R.id.no));
    titleView = ((TextView)findViewById(R.id.title));
    messageView = ((TextView)findViewById(R.id.message));
  }
  
  public void setMessage(String paramString)
  {
    messageText = paramString;
  }
  
  public void setNoButton(String paramString, NoListener paramNoListener)
  {
    // A null label keeps any earlier label, while the listener is always replaced, null included.
    if (paramString != null) {
      noText = paramString;
    }
    noListener = paramNoListener;
  }
  
  public void setYesButton(String paramString, YesListener paramYesListener)
  {
    if (paramString != null) {
      yesText = paramString;
    }
    yesListener = paramYesListener;
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.exit_dialog);
    setCanceledOnTouchOutside(false);
    findViews();
    applyTexts();
    bindListeners();
    // The adView container is always hidden and the message shown in its place.
    RelativeLayout localRelativeLayout = (RelativeLayout)findViewById(R.id.adView);
    localRelativeLayout.setVisibility(View.GONE);
    messageView.setVisibility(View.VISIBLE);
  }
  
  public static abstract interface YesListener
  {
    public abstract void onYes();
  }
  
  public static abstract interface NoListener
  {
    public abstract void onNo();
  }
}
