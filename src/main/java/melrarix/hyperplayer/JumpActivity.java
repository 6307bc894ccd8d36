/*
 * Logs its creation and finishes at once, so starting it shows nothing of its own.
 */
package melrarix.hyperplayer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class JumpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("JumpActivity", "onCreate");
        finish();
    }
}
