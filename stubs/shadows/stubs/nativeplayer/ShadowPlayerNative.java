/*
 * Stand-in for loading libMain.so in melrarix.hyperplayer.PlayerNative's static block (System.loadLibrary("Main"), which
 * has no library to find under Robolectric): Robolectric instruments PlayerNative (listed in robolectric.properties) and
 * runs this shadow's __staticInitializer__ in place of the class's own, which "loads" the stand-in, LibMain.
 * PlayerNative's methods run as written.
 */
package stubs.nativeplayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "melrarix.hyperplayer.PlayerNative")
public class ShadowPlayerNative {

	@Implementation
	protected static void __staticInitializer__() {
		LibMain.load();
	}
}
