/*
 * Each activity that extends this calls MediaPlayerActivity.resume() on resume whenever its static
 * isStop flag is set.
 */
package melrarix.hyperplayer;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();

        if (MediaPlayerActivity.isStop) {
            MediaPlayerActivity.resume();
        }
    }
}
