/*
 * Checked exception that carries a severity level next to its message; the three negative
 * constants are the levels callers pass in.
 */
package lme.SCP;

public class SCPException extends Exception {
	private static final long serialVersionUID = 1L;
	public final static int FATAL = -1;
	public final static int ERROR = -2;
	public final static int WARNING = -3;
	
	private int mLevel;
	
	public SCPException(int level, String msg) {
		super(msg);
		this.mLevel = level;
	}
	
	public int getLevel() {
		return this.mLevel;
	}
}
