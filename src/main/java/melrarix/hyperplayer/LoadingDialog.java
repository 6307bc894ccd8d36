/*
 * Dialog that shows a circular progress bar with a percentage label, two info text lines and a
 * cancel label, using the show_dialog layout and the loading_style theme. Callers push progress
 * through setProgress and text through setInfo. The bar's change listener writes the percentage
 * into the label, and getCancelText exposes the cancel label to callers.
 */
package melrarix.hyperplayer;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorvalia.mytv.R;

public class LoadingDialog extends Dialog {

	private TextView mhzText;
	private TextView acqText;
	private TextView cancelText;
	private TextView valuesText;
	private CircleSeekBar progressBar;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_style);
		// The content must be set before the findViewById calls, because they look up views in
		// this layout.
		getWindow().setContentView(R.layout.show_dialog);
		mhzText = (TextView) findViewById(R.id.tv_mhz);
		acqText = (TextView) findViewById(R.id.tv_acq);
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		valuesText = (TextView) findViewById(R.id.textview_values);
		progressBar = (CircleSeekBar) findViewById(R.id.loading_cirle_view);
		// The bar is reset before the listener is attached, so that reset does not update the
		// percentage label through it.
		progressBar.setCurProcess(0);
		progressBar
				.setOnSeekBarChangeListener(new CircleSeekBar.ProgressChangeListener() {

					@Override
					public void onProgressChanged(CircleSeekBar CircleSeekBar,
							int curValue, int percent) {
						// Shows the percent value passed by CircleSeekBar, followed by '%'.
						valuesText.setText(percent + "%");
					}
				});

	}
	public TextView getCancelText(){
		return cancelText;
	}

	public void setProgress(int progress) {
		// Only updates the bar; the percentage label changes through the listener set in the
		// constructor.
		progressBar.setCurProcess(progress);
	}

	public void setInfo(String  mhz,String acq) {
		mhzText.setText(mhz);
		acqText.setText(acq);
	}
	@Override
	public void dismiss() {
		super.dismiss();
		
	}
	@Override
	public void show() {
		super.show();
	}

}
