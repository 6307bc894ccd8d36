/*
 * Shows the current user's profile screen and lets them sign out. onCreate reads the user from the
 * UserManager singleton, then fills in the name, the sign-in or sign-out label, the avatar and an
 * origin badge. The badge is chosen by comparing the user's origin string with app string
 * resources. The logout listener ends a Facebook SDK session when there is one, resets the views,
 * clears both the stored and the in-memory user, then sets a result and finishes.
 */
package com.dorvalia.comment;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.comment.cache.ImageLoader;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;
import com.facebook.login.LoginManager;

import melrarix.hyperplayer.BaseActivity;
import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.DigitScanByCountryActivity;

public class UserActivity extends BaseActivity {
    private static final String TAG = "UserActivity";

    private TextView mNameText;
    private TextView mSignText;
    private ImageView mAvatar;
    private ImageView mOrigin;
    /**
     * Captured once in onCreate and read later by the logout listener, so a change made through
     * UserManager after creation is not seen here.
     */
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.view_user);
        mNameText = (TextView) findViewById(R.id.view_user_name);
        mSignText = (TextView) findViewById(R.id.view_user_sign_text);
        mAvatar = (ImageView) findViewById(R.id.view_user_icon);
        mOrigin = (ImageView) findViewById(R.id.view_origin_icon);

        currentUser = UserManager.getInstance().getCurrentUser();
        // With no user, the name shows the unknown label and the button offers sign-in, while the
        // avatar and badge keep their layout defaults.
        if (currentUser == null) {
            mNameText.setText(R.string.user_unknown);
            mSignText.setText(R.string.login_sign_in);
        } else {
            // An origin equal to the app name marks a guest account, which gets the default avatar
            // and guest badge and loads no remote photo.
            if (getString(R.string.app_name).equals(currentUser.origin)) {
                mAvatar.setImageResource(R.drawable.user_default);
                mOrigin.setImageResource(R.drawable.origin_guest);
            } else {
                // In debug mode only, the user name and photo URL are written to user_log.txt
                // under DeviceUtil.mytvPath, and the file is opened and closed around the two
                // writes.
                if (melrarix.hyperplayer.DigitScanByCountryActivity.isDebugMode) {
                    // log user
                    melrarix.hyperplayer.DigitScanByCountryActivity.open(DeviceUtil.mytvPath + "user_log.txt");
                    melrarix.hyperplayer.DigitScanByCountryActivity.save("User:" + currentUser.userName);
                    melrarix.hyperplayer.DigitScanByCountryActivity.save(currentUser.userPhotoUrl);
                    melrarix.hyperplayer.DigitScanByCountryActivity.close();
                }
                // Loads the remote photo into the avatar, with user_unkown as the fallback
                // drawable.
                ImageLoader.with(getApplicationContext()).load(currentUser.userPhotoUrl, mAvatar, R.drawable.user_unkown, true);
                if (getString(R.string.facebook).equals(currentUser.origin)) {
                    mOrigin.setImageResource(R.drawable.origin_facebook);
                } else if (getString(R.string.twitter).equals(currentUser.origin)) {
                    mOrigin.setImageResource(R.drawable.origin_twitter);
                } else if (getString(R.string.google).equals(currentUser.origin)) {
                    mOrigin.setImageResource(R.drawable.google_logo);
                } else {
                    // An origin matching none of the known providers gets no badge.
                    mOrigin.setImageDrawable(null);
                }
            }
            mNameText.setText(currentUser.userName);
            mSignText.setText(R.string.login_sign_out);
        }

        findViewById(R.id.view_user_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SDK log out.
                if (currentUser != null && getString(R.string.facebook).equals(currentUser.origin)) {
                    // remove from Facebook
                    LoginManager.getInstance().logOut();
                } else if (currentUser != null && getString(R.string.twitter).equals(currentUser.origin)) {
                    mOrigin.setImageResource(R.drawable.origin_twitter);
                }

                // clear view
                mAvatar.setImageResource(R.drawable.user_unkown);
                mOrigin.setImageDrawable(null);
                mNameText.setText(R.string.user_unknown);
                mSignText.setText(R.string.login_sign_in);

                // clear the stored user
                UserCache.getInstance().clearUser();
                // Both the cached copy and the manager's in-memory user are cleared, so neither
                // still holds the signed-out user.
                UserManager.getInstance().setCurrentUser(null);
                Toast.makeText(getApplicationContext(), R.string.logoff_successful, Toast.LENGTH_SHORT).show();

                setResult(2);

                // finish activity
                finish();
            }
        });
    }
}
