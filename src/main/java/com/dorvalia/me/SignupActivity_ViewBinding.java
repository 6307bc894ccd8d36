/*
 * Wires SignupActivity's annotated fields and click handlers to views in the inflated layout, and
 * throws as soon as a required view id is absent or has the wrong type. The constructor assigns
 * the fields and installs debounced listeners that forward to doRegister and backToSignin. unbind
 * reverses every step and may run only once.
 */
package com.dorvalia.me;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class SignupActivity_ViewBinding<T extends SignupActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the target's fields so that unbind can still detach the listeners after it has
   * nulled those fields.
   */
  private View viewBtnSignup;

  private View viewLinkLogin;

  public SignupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.inputName = Utils.findRequiredViewAsType(source, R.id.input_name, "field 'inputName'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", EditText.class);
    target.inputPasswordTwice = Utils.findRequiredViewAsType(source, R.id.input_password_twice, "field 'inputPasswordTwice'", EditText.class);
    // The same view serves both the btnSignup field and the doRegister click, so it is looked up
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_signup, "field 'btnSignup' and method 'doRegister'");
    target.btnSignup = Utils.castView(view, R.id.btn_signup, "field 'btnSignup'", AppCompatButton.class);
    viewBtnSignup = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not call doRegister
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_login, "field 'linkLogin' and method 'backToSignin'");
    target.linkLogin = Utils.castView(view, R.id.link_login, "field 'linkLogin'", TextView.class);
    viewLinkLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backToSignin();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inputName = null;
    target.inputPassword = null;
    target.inputPasswordTwice = null;
    target.btnSignup = null;
    target.linkLogin = null;

    // Detaching the listeners removes the views' references back to target, which the anonymous
    // listener classes hold.
    viewBtnSignup.setOnClickListener(null);
    viewBtnSignup = null;
    viewLinkLogin.setOnClickListener(null);
    viewLinkLogin = null;

    this.target = null;
  }
}
