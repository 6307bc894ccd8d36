/*
 * Looks up the activity's list and empty-tip views by id inside the given root view, assigns them
 * to its fields, and clears those fields on unbind.
 */
package com.dorvalia.me.favorite;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class ChannelListActivity_ViewBinding<T extends ChannelListActivity> implements Unbinder {
  protected T target;

  public ChannelListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.channelListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'channelListView'", RecyclerView.class);
    target.noChannelTip = Utils.findRequiredViewAsType(source, R.id.no_channel_tip, "field 'noChannelTip'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding works once only; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.channelListView = null;
    target.noChannelTip = null;

    this.target = null;
  }
}
