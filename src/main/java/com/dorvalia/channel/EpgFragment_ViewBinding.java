/*
 * Assigns EpgFragment's four annotated view fields from the root view by id, using b_2.a with a
 * field description and the expected class. The a() method sets them back to null and is called
 * from EpgFragment's onDestroyView.
 */
package com.dorvalia.channel;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.dorvalia.mytv.R;

public class EpgFragment_ViewBinding<T extends EpgFragment> implements Unbinder {
  protected T target;

  public EpgFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tabDateList = b_2.a(source, R.id.tab_date_list, "field 'tabDateList'", TabLayout.class);
    target.epgViewPager = b_2.a(source, R.id.epg_view_pager, "field 'epgViewPager'", ViewPager.class);
    target.epgListContainer = b_2.a(source, R.id.epg_list_container, "field 'epgListContainer'", LinearLayout.class);
    target.noDataTip = b_2.a(source, R.id.no_data_tip, "field 'noDataTip'", LinearLayout.class);
  }

  @Override
  public void a() {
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
