package melrarix.hyperplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvalia.mytv.R;

/**
 * Integer settings kept in a private preferences file named after the app.
 */
public class PrefsStore
{
  private SharedPreferences prefs;
  
  public PrefsStore(Context paramContext)
  {
    prefs = paramContext.getSharedPreferences(paramContext.getString(R.string.app_name), 0);
  }
  
  public int getInt(String paramString)
  {
    // Missing keys read as 0.
    return prefs.getInt(paramString, 0);
  }
  
  public void putInt(String paramString, int paramInt)
  {
    // commit() writes synchronously and blocks the calling thread until the write finishes.
    prefs.edit().putInt(paramString, paramInt).commit();
  }
}
