/*
 * Binds MainFragment's commentView by finding the required view by id in the source view. unbind()
 * clears the field and drops the target, so calling unbind() a second time throws
 * IllegalStateException.
 */
package com.dorvalia.comment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvalia.comment.view.CommentView;
import com.dorvalia.mytv.R;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  public MainFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.commentView = Utils.findRequiredViewAsType(source, R.id.comment, "field 'commentView'", CommentView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commentView = null;

    this.target = null;
  }
}
