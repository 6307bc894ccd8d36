/*
 * Abstract per-PID statistics hook with negative control codes and one shared current instance.
 */
package melrarix.hyperplayer;

abstract class PidStats {
	abstract int statistics(int pid);

	static final int PID_RESET = -1;
	static final int PID_ENABLE = -2;
	static final int PID_DISABLE = -3;

	static PidStats current = null;
}
