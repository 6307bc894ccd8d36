/*
 * Confirmation dialog with a title, a message and yes/no buttons. The setters only store texts and
 * callbacks; onCreate applies them. Setters must therefore be called before the dialog is first
 * shown, because later calls change the fields but not the visible views. Neither button dismisses
 * the dialog itself, so the listeners decide what happens.
 */
package melrarix.hyperplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvalia.mytv.R;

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
  
  public ExitDialog(Context context)
  {
    super(context, R.style.loading_style);
  }
  
  private void bindListeners()
  {
    yesButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // A click with no listener does nothing, and the dialog stays open.
        if (yesListener != null) {
          yesListener.onYes();
        }
      }
    });
    noButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (noListener != null) {
          noListener.onNo();
        }
      }
    });
  }
  
  private void applyTexts()
  {
    // Only non-null values replace the texts defined in the layout.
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
  
  public void setMessage(String text)
  {
    messageText = text;
  }
  
  /**
   * A null text keeps the label already set or defined in the layout. The listener is always
   * replaced, so passing null clears it.
   */
  public void setNoButton(String text, NoListener listener)
  {
    if (text != null) {
      noText = text;
    }
    noListener = listener;
  }
  
  /**
   * As in setNoButton, a null text keeps the existing label while the listener is always
   * overwritten.
   */
  public void setYesButton(String text, YesListener listener)
  {
    if (text != null) {
      yesText = text;
    }
    yesListener = listener;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.exit_dialog);
    setCanceledOnTouchOutside(false);
    // findViews must run first, because applyTexts and bindListeners dereference the fields it
    // fills.
    findViews();
    applyTexts();
    bindListeners();
    // The ad container is always hidden and the message is always shown.
    RelativeLayout adView = (RelativeLayout)findViewById(R.id.adView);
    adView.setVisibility(View.GONE);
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
