package melrarix.hyperplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per channel name, the encryption flag last reported by a scan (0 clear, 1 encrypted),
 * for when the tuner reports the state as unknown (-1).
 */
public class EncryptionChecker
{
	private final SharedPreferences prefs;

	public EncryptionChecker(Context context)
	{
		prefs = context.getSharedPreferences("channel_encryption", Context.MODE_PRIVATE);
	}

	public int getEncryptedState(String channelName)
	{
		return prefs.getInt(channelName, 0);
	}

	public void saveEncryption(String channelName, int encrypted)
	{
		prefs.edit().putInt(channelName, encrypted).apply();
	}
}
