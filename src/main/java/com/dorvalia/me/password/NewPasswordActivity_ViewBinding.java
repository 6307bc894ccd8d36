/*
 * Generated ButterKnife binding that links NewPasswordActivity's @BindView fields and @OnClick
 * methods to views found under a source view, and clears those links in unbind. The constructor
 * must run before the activity reads its fields. unbind works once only: it sets target to null,
 * so a second call throws IllegalStateException.
 */
package com.dorvalia.me.password;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class NewPasswordActivity_ViewBinding<T extends NewPasswordActivity> implements Unbinder{
  protected T target;

  /**
   * Both button views are kept so that unbind can detach the click listeners installed here.
   */
  private View cancelView;

  private View continueView;

  public NewPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the string
    // names the field in that error message.
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'txtEmail'", TextView.class);
    target.inputCode = Utils.findRequiredViewAsType(source, R.id.input_code, "field 'inputCode'", EditText.class);
    target.inputNewPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'inputNewPassword'", EditText.class);
    target.inputNewPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.new_password_confirm, "field 'inputNewPasswordConfirm'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'Cancel'");
    cancelView = view;
    // ButterKnife's DebouncingOnClickListener filters repeated clicks that arrive together, so a
    // quick double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_continue, "method 'setupNewPassword'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setupNewPassword();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtEmail = null;
    target.inputCode = null;
    target.inputNewPassword = null;
    target.inputNewPasswordConfirm = null;

    // Listeners are removed before the references are dropped, so the buttons no longer hold a
    // link back to the activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
    continueView.setOnClickListener(null);
    continueView = null;

    this.target = null;
  }
}
