/*
 * Binds EmojiActivity's views and click handler. The constructor looks up each required view by id
 * in source, casts it where needed and assigns it to the target's field. It also attaches a
 * DebouncingOnClickListener that forwards to target.onClick on the four clickable views. Those
 * four views are also kept here so that unbind can detach their listeners after clearing the
 * target's fields.
 */
package com.dorvalia.comment.emoji;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;
import com.rockerhieu.emojicon.EmojiconEditText;

public class EmojiActivity_ViewBinding<T extends EmojiActivity> implements Unbinder {
  protected T target;

  private View emojiconsEditView;

  private View emojiconsIconView;

  private View postCommentView;

  private View fillView;

  /**
   * The description strings name the field and method for the error raised when a required id is
   * missing or has the wrong type.
   */
  public EmojiActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.emojicons_edit, "field 'editEmojicon' and method 'onClick'");
    target.editEmojicon = Utils.castView(view, R.id.emojicons_edit, "field 'editEmojicon'", EmojiconEditText.class);
    emojiconsEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The container and panel layout are bound without listeners; only the edit text, icon, post
    // button and fill view take clicks.
    target.emojiconsContainer = Utils.findRequiredViewAsType(source, R.id.emojicons_container, "field 'emojiconsContainer'", RelativeLayout.class);
    target.emojiconsLayout = Utils.findRequiredViewAsType(source, R.id.emojicons_layout, "field 'emojiconsLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.emojicons_icon, "field 'emojiconsIcon' and method 'onClick'");
    target.emojiconsIcon = Utils.castView(view, R.id.emojicons_icon, "field 'emojiconsIcon'", ImageView.class);
    emojiconsIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.post_comment, "field 'postComment' and method 'onClick'");
    target.postComment = Utils.castView(view, R.id.post_comment, "field 'postComment'", TextView.class);
    postCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fill_view, "field 'backView' and method 'onClick'");
    // backView is a plain View, so no cast is needed.
    target.backView = view;
    fillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editEmojicon = null;
    target.emojiconsContainer = null;
    target.emojiconsLayout = null;
    target.emojiconsIcon = null;
    target.postComment = null;
    target.backView = null;

    emojiconsEditView.setOnClickListener(null);
    emojiconsEditView = null;
    emojiconsIconView.setOnClickListener(null);
    emojiconsIconView = null;
    postCommentView.setOnClickListener(null);
    postCommentView = null;
    fillView.setOnClickListener(null);
    fillView = null;

    // Clearing target marks the bindings as released, which the check at the top of unbind relies
    // on.
    this.target = null;
  }
}
