/*
 * Shows the static activity_overdue layout and nothing more.
 */
package melrarix.hyperplayer;

import android.app.Activity;
import android.os.Bundle;

import com.dorvalia.mytv.R;

public class OverdueActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue);
    }
}
