/*
 * Non-cancelable dialog with one play button that calls the registered PlayListener. Back presses
 * and outside touches are ignored, and the click does not dismiss the dialog, so the listener has
 * to.
 */
package melrarix.hyperplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorvalia.mytv.R;

public class PauseDialog
  extends Dialog
{
  private PlayListener listener;
  private ImageButton playButton;
  
  public PauseDialog(Context context)
  {
    super(context, R.style.ad_style);
  }
  
  public void setListener(PlayListener listener)
  {
    this.listener = listener;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pause_dialog);
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    playButton = ((ImageButton)findViewById(R.id.dialog_play));
    playButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The listener is read at click time, so it may be set before or after the dialog is
        // created. With no listener set, the click does nothing.
        if (listener != null) {
          listener.onPlay();
        }
      }
    });
  }
  
  public static abstract interface PlayListener
  {
    public abstract void onPlay();
  }
}
