/*
 * Binds UserInfoActivity's seven view fields and five click handlers to the inflated layout, and
 * the constructor throws if any required id is missing or has the wrong view type. The logout
 * button is both a field and a click target. The nickname, gender, birthday and location
 * rows are click targets only and are never stored on the activity. Every clicked view is also
 * kept in a private field, so that unbind, which must run exactly once, can remove its listener
 * after clearing the activity's fields.
 */
package com.dorvalia.me;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the logout button a second time, so its listener can be removed after target.btnLogout
   * is nulled.
   */
  private View viewButtonLogout;

  /**
   * This field and the row fields below are the only references to those click targets, because
   * the activity has no fields for them.
   */
  private View viewUserinfoNickname;

  private View viewUserinfoGender;

  private View viewUserinfoBirthday;

  private View viewUserinfoLocation;

  public UserInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Field-only views are fetched and type-checked in one call; if the lookup fails, the
    // description string names the field in the exception message.
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.text_nick_name, "field 'tvNickName'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvBirthday = Utils.findRequiredViewAsType(source, R.id.text_birthday, "field 'tvBirthday'", TextView.class);
    target.tvGender = Utils.findRequiredViewAsType(source, R.id.text_gender, "field 'tvGender'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'tvLocation'", TextView.class);
    // Looked up once and then cast, so one view serves both the btnLogout field and the
    // onClickLogout method.
    view = Utils.findRequiredView(source, R.id.button_logout, "field 'btnLogout' and method 'onClickLogout'");
    target.btnLogout = Utils.castView(view, R.id.button_logout, "field 'btnLogout'", AppCompatButton.class);
    viewButtonLogout = view;
    // Each listener is debounced, so a quick double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogout();
      }
    });
    target.viewOriginIcon = Utils.findRequiredViewAsType(source, R.id.view_origin_icon, "field 'viewOriginIcon'", ImageView.class);
    // This is a click target only, so the view is neither cast nor assigned to the activity.
    view = Utils.findRequiredView(source, R.id.userinfo_nicknameId, "method 'onclickNickName'");
    viewUserinfoNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclickNickName();
      }
    });
    view = Utils.findRequiredView(source, R.id.userinfo_genderId, "method 'onclickGender'");
    viewUserinfoGender = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclickGender();
      }
    });
    view = Utils.findRequiredView(source, R.id.userinfo_birthdayId, "method 'onclickBirthday'");
    viewUserinfoBirthday = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclickBirthday();
      }
    });
    view = Utils.findRequiredView(source, R.id.userinfo_locationId, "method 'onclickLocation'");
    viewUserinfoLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclickLocation();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every field the constructor set, including viewOriginIcon, which has no listener.
    target.tvNickName = null;
    target.ivAvatar = null;
    target.tvBirthday = null;
    target.tvGender = null;
    target.tvLocation = null;
    target.btnLogout = null;
    target.viewOriginIcon = null;

    // Removing all six listeners drops the views' references back to target.
    viewButtonLogout.setOnClickListener(null);
    viewButtonLogout = null;
    viewUserinfoNickname.setOnClickListener(null);
    viewUserinfoNickname = null;
    viewUserinfoGender.setOnClickListener(null);
    viewUserinfoGender = null;
    viewUserinfoBirthday.setOnClickListener(null);
    viewUserinfoBirthday = null;
    viewUserinfoLocation.setOnClickListener(null);
    viewUserinfoLocation = null;

    this.target = null;
  }
}
