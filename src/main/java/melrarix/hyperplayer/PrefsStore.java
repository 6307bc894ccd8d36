/*
 * Reads and writes ints in a private SharedPreferences file named after the app_name string.
 * Missing keys read as 0, and putInt commits synchronously.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvalia.mytv.R;

public class PrefsStore
{
  private SharedPreferences prefs;
  
  public PrefsStore(Context context)
  {
    prefs = context.getSharedPreferences(context.getString(R.string.app_name), 0);
  }
  
  public int getInt(String key)
  {
    return prefs.getInt(key, 0);
  }
  
  public void putInt(String key, int value)
  {
    prefs.edit().putInt(key, value).commit();
  }
}
