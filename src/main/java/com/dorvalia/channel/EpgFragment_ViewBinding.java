/*
 * Assigns EpgFragment's four annotated view fields from the root view by id, using Utils.findRequiredViewAsType with a
 * field description and the expected class. The unbind() method sets them back to null and is called
 * from EpgFragment's onDestroyView.
 */
package com.dorvalia.channel;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class EpgFragment_ViewBinding<T extends EpgFragment> implements Unbinder {
  protected T target;

  public EpgFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tabDateList = Utils.findRequiredViewAsType(source, R.id.tab_date_list, "field 'tabDateList'", TabLayout.class);
    target.epgViewPager = Utils.findRequiredViewAsType(source, R.id.epg_view_pager, "field 'epgViewPager'", ViewPager.class);
    target.epgListContainer = Utils.findRequiredViewAsType(source, R.id.epg_list_container, "field 'epgListContainer'", LinearLayout.class);
    target.noDataTip = Utils.findRequiredViewAsType(source, R.id.no_data_tip, "field 'noDataTip'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Clearing a second time throws IllegalStateException because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabDateList = null;
    target.epgViewPager = null;
    target.epgListContainer = null;
    target.noDataTip = null;

    this.target = null;
  }
}
