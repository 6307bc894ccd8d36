/*
 * Blocks a thread on an object's monitor until another thread notifies it, ignoring any exception
 * either call throws.
 */
package melrarix.hyperplayer;

class Event {
	static void set_event(Object obj) {
		synchronized (obj) {
			try {
				obj.notify();
			} catch (Exception ex) {

			}
		}
	}

	static void wait_event(Object obj) {
		synchronized (obj) {
			try {
				obj.wait();
			} catch (Exception ex) {

			}
		}
	}

	void set_event() {
		Event.set_event(this);
	}

	void wait_event() {
		Event.wait_event(this);
	}
}
