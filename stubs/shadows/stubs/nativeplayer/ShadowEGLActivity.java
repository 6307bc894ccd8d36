/*
 * Stand-in for libMain.so as melrarix.hyperplayer.EGLActivity loads and uses it: the static block's
 * System.loadLibrary("Main") + nativeInit thread, and the natives nativeInit / nativeQuit / nativeEvent, handed to the
 * libMain stand-in, LibMain. Robolectric instruments EGLActivity (listed in robolectric.properties); this shadow extends
 * ShadowActivity so that its activities keep Robolectric's activity shadow. EGLActivity's Java methods run as written.
 */
package stubs.nativeplayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "melrarix.hyperplayer.EGLActivity")
public class ShadowEGLActivity extends ShadowActivity {

	@Implementation
	protected static void __staticInitializer__() {
		LibMain.load();
		Thread t = new Thread("EGLActivity.nativeInit") {
			@Override
			public void run() {
				LibMain.nativeInit();
			}
		};
		t.start();
	}

	@Implementation
	protected static void nativeInit() {
		LibMain.nativeInit();
	}

	@Implementation
	protected static void nativeQuit() {
		LibMain.nativeQuit();
	}

	@Implementation
	protected static void nativeEvent(int what, int arg1, int arg2, int arg3) {
		LibMain.nativeEvent(what, arg1, arg2, arg3);
	}
}
