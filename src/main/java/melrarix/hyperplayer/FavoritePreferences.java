package melrarix.hyperplayer;

/**
 * Named by a MediaPlayerActivity field that nothing reads or writes; favourites themselves are
 * ChannelBean rows in DbHelper.
 */
public class FavoritePreferences {
}
