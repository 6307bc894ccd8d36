/*
 * Binds VipActivity's single avatar field to the layout view with id avatar, and throws if that
 * view is missing or is not an ImageView; unbind clears the field and refuses a second call.
 */
package com.dorvalia.me;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class VipActivity_ViewBinding<T extends VipActivity> implements Unbinder {
  protected T target;

  public VipActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;

    this.target = null;
  }
}
