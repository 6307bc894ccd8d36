/*
 * Plain value holder that getPlayerStatus fills with one snapshot of player state.
 */
package melrarix.hyperplayer;

class PlayerStatus {
	public int playing;
	public int recording;
	public long position;
	public long duration;
	public long recordedTime;
	public int status;
}
