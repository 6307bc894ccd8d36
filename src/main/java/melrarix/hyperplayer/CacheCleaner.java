package melrarix.hyperplayer;

import android.content.Context;

/**
 * The EPG code's name for the object store: the same SQLite database and tables as DbHelper.
 */
public class CacheCleaner extends DbHelper
{
	private static CacheCleaner instance;

	private CacheCleaner(Context context)
	{
		super(context);
	}

	public static synchronized CacheCleaner getInstance(Context context)
	{
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new CacheCleaner(app);
		}
		return instance;
	}
}
