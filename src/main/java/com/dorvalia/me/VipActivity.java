/*
 * Shows the signed-in user's avatar and refreshes it on every resume. When UserManager restores a
 * session, the user's photo URL is loaded through Glide with AvatarTransform; otherwise a default
 * icon is shown.
 */
package com.dorvalia.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvalia.base.AvatarTransform;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class VipActivity extends AppCompatActivity {
  @BindView(R.id.avatar)
  ImageView avatar;

  /**
   * Reset on every onResume from the result of restoreSession.
   */
  private boolean isLogon;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vip);
    ButterKnife.bind(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    UserManager userManager = UserManager.getInstance();
    // Running this in onResume rather than onCreate picks up a login or logout made on another
    // screen before the user returns here.
    isLogon = userManager.restoreSession();
    if (isLogon) {
      User user = userManager.getCurrentUser();
      // Glide.with(this) ties the load to this activity's lifecycle, and AvatarTransform is
      // applied to the bitmap before it is set into avatar.
      Glide.with(this).load(user.userPhotoUrl).centerCrop().placeholder(R.drawable.ic_mine_black_24).transform(new BitmapTransformation[] {new AvatarTransform(this)}).into(avatar);
    } else {
      avatar.setImageResource(R.drawable.ic_mine_black_24);
    }
  }
}
