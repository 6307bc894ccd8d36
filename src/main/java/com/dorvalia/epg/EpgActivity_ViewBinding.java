/*
 * Connects EpgActivity's view fields to the inflated layout. The constructor finds each view by id
 * in the given root and assigns it to the target's field. unbind clears those fields and the
 * target, after which the binding can't be used again.
 */
package com.dorvalia.epg;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class EpgActivity_ViewBinding<T extends EpgActivity> implements Unbinder {
  protected T target;

  public EpgActivity_ViewBinding(T target, View view) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name goes into that error message.
    target.tabDateList = Utils.findRequiredViewAsType(view, R.id.tab_date_list, "field 'tabDateList'", TabLayout.class);
    target.epgViewPager = Utils.findRequiredViewAsType(view, R.id.epg_view_pager, "field 'epgViewPager'", ViewPager.class);
    target.epgListContainer = Utils.findRequiredViewAsType(view, R.id.epg_list_container, "field 'epgListContainer'", LinearLayout.class);
    target.noDataTip = Utils.findRequiredViewAsType(view, R.id.no_data_tip, "field 'noDataTip'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call throws here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabDateList = null;
    target.epgViewPager = null;
    target.epgListContainer = null;
    target.noDataTip = null;

    this.target = null;
  }
}
