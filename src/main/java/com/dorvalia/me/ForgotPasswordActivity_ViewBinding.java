/*
 * Binds the email field and the two buttons of the forgot-password screen to the activity.
 * Continue clicks go to SendCode and cancel clicks go to Cancel, both through debounced listeners.
 * unbind undoes this once, and a second call throws IllegalStateException.
 */
package com.dorvalia.me;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class ForgotPasswordActivity_ViewBinding<T extends ForgotPasswordActivity> implements Unbinder {
  protected T target;

  private View continueButton;

  private View cancelButton;

  public ForgotPasswordActivity_ViewBinding(final T target, View view) {
    this.target = target;

    // Each lookup fails with the given description if the id is missing from the layout.
    target.inputEmail = Utils.findRequiredViewAsType(view, R.id.input_email, "field 'inputEmail'", EditText.class);
    continueButton = Utils.findRequiredView(view, R.id.btn_continue, "method 'SendCode'");
    continueButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SendCode();
      }
    });
    cancelButton = Utils.findRequiredView(view, R.id.btn_cancel, "method 'Cancel'");
    cancelButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Cancel();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inputEmail = null;

    continueButton.setOnClickListener(null);
    continueButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;

    this.target = null;
  }
}
