/*
 * Fills ChannelFragment's annotated view fields from a root view and clears them later. The
 * constructor looks up each view by id through Utils.findRequiredViewAsType, passing a field description and the expected
 * class, and assigns the result to the target. Calling unbind() sets every one of those fields to null
 * and drops the target.
 */
package com.dorvalia.channel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class ChannelFragment_ViewBinding<T extends ChannelFragment> implements Unbinder {
  protected T target;

  public ChannelFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.channelListView = Utils.findRequiredViewAsType(source, R.id.channel_recycler_view, "field 'channelListView'", RecyclerView.class);
    target.noChannelView = Utils.findRequiredViewAsType(source, R.id.no_channels, "field 'noChannelView'", LinearLayout.class);
    target.noChannelsIcon = Utils.findRequiredViewAsType(source, R.id.no_channels_icon, "field 'noChannelsIcon'", ImageView.class);
    target.noChannelsText = Utils.findRequiredViewAsType(source, R.id.no_channels_txt, "field 'noChannelsText'", TextView.class);
    target.loadingSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'loadingSpinner'", ProgressBar.class);
    target.channelListContainer = Utils.findRequiredViewAsType(source, R.id.channel_list_container, "field 'channelListContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() call finds target already null and throws IllegalStateException, so each
    // binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.channelListView = null;
    target.noChannelView = null;
    target.noChannelsIcon = null;
    target.noChannelsText = null;
    target.loadingSpinner = null;
    target.channelListContainer = null;

    // With the reference dropped, this binding no longer holds the fragment and counts as spent.
    this.target = null;
  }
}
