/*
 * Shows the signed-in user's profile and lets them edit the nickname, gender, birthday and city,
 * or log out. onResume reloads currentUser from UserManager every time and closes the screen when
 * there is no session. Each edit dialog builds an editableCopy, changes one field and sends the
 * copy through updateUserInfo. currentUser changes only in onSuccess, after the reply has been
 * saved to both UserManager and UserCache. Logout also signs out of Facebook for Facebook accounts
 * and returns result 2.
 */
package com.dorvalia.me;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dorvalia.base.AvatarTransform;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;
import com.facebook.login.LoginManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the signed-in user's profile, sends edits of nickname, gender, birthday and city to the
 * account server, and logs out (result 2, as the comment screens expect).
 */
public class UserInfoActivity extends AppCompatActivity implements UserManager.UserCallback {
    /**
     * Positions 0 and 1 of the gender choice dialog; the chosen English string itself is sent as
     * the gender.
     */
    private static final String[] GENDERS = {"Male", "Female"};

    @BindView(R.id.text_nick_name)
    TextView tvNickName;
    @BindView(R.id.image_avatar)
    ImageView ivAvatar;
    @BindView(R.id.text_birthday)
    TextView tvBirthday;
    @BindView(R.id.text_gender)
    TextView tvGender;
    @BindView(R.id.text_location)
    TextView tvLocation;
    @BindView(R.id.button_logout)
    AppCompatButton btnLogout;
    @BindView(R.id.view_origin_icon)
    ImageView viewOriginIcon;

    /**
     * Set by onResume and onSuccess, and read by the dialogs and editableCopy, so those need a
     * resume with a live session first.
     */
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserManager userManager = UserManager.getInstance();
        // The screen closes unless there is both a session and a current user, so showUser never
        // runs on a null user.
        if (!userManager.restoreSession() || userManager.getCurrentUser() == null) {
            finish();
            return;
        }
        currentUser = userManager.getCurrentUser();
        showUser();
    }

    private void showUser() {
        // A null field shows as empty text.
        tvNickName.setText(currentUser.nickName);
        tvGender.setText(currentUser.gender);
        tvBirthday.setText(currentUser.birthday);
        tvLocation.setText(currentUser.city);
        if (TextUtils.isEmpty(currentUser.userPhotoUrl)) {
            ivAvatar.setImageResource(R.drawable.ic_mine_black_24);
        } else {
            Glide.with(this).load(currentUser.userPhotoUrl).placeholder(R.drawable.ic_mine_black_24).transform(new AvatarTransform(this)).into(ivAvatar);
        }
        MeFragment.showOrigin(viewOriginIcon, currentUser.origin);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A copy of the current user, so a refused edit leaves the shown profile as it was.
     */
    private User editableCopy() {
        // Copies the fields one by one. A User field missing from this list stays at its default
        // value in the copy.
        User u = new User();
        u.userId = currentUser.userId;
        u.userName = currentUser.userName;
        u.nickName = currentUser.nickName;
        u.userPhotoUrl = currentUser.userPhotoUrl;
        u.gender = currentUser.gender;
        u.birthday = currentUser.birthday;
        u.city = currentUser.city;
        u.origin = currentUser.origin;
        u.displayName = currentUser.displayName;
        return u;
    }

    /**
     * Blank or whitespace-only input is dropped, so a field cannot be cleared this way; Cancel
     * does nothing.
     */
    private void askText(String title, String value, final TextReceiver receiver) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(value);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        // The text is trimmed before this check, so "  Paris " reaches the
                        // receiver as "Paris".
                        if (!text.isEmpty()) {
                            receiver.onText(text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private interface TextReceiver {
        void onText(String text);
    }

    private void update(User edited) {
        // The reply comes back through this activity's onSuccess or onFailure.
        UserManager.getInstance().updateUserInfo(edited, this);
    }

    @OnClick(R.id.button_logout)
    void onClickLogout() {
        // Only accounts whose origin matches the facebook string, as set by LoginActivity, are
        // also signed out of the Facebook SDK.
        if (getString(R.string.facebook).equals(currentUser.origin)) {
            LoginManager.getInstance().logOut();
        }
        UserManager.getInstance().logout();
        Toast.makeText(getApplicationContext(), R.string.logoff_successful, Toast.LENGTH_SHORT).show();
        // Result code 2 is the logout result that the caller checks.
        setResult(2);
        finish();
    }

    @OnClick(R.id.userinfo_nicknameId)
    void onclickNickName() {
        askText(getString(R.string.user_info_nickname), currentUser.nickName, new TextReceiver() {
            @Override
            public void onText(String text) {
                User edited = editableCopy();
                edited.nickName = text;
                update(edited);
            }
        });
    }

    @OnClick(R.id.userinfo_genderId)
    void onclickGender() {
        // "Female" preselects position 1. Anything else, including null or "Male", preselects 0.
        int checked = "Female".equals(currentUser.gender) ? 1 : 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.user_info_gender)
                .setSingleChoiceItems(GENDERS, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list has no OK button, so the dialog closes and the update is sent
                        // as soon as an item is tapped.
                        dialog.dismiss();
                        User edited = editableCopy();
                        edited.gender = GENDERS[which];
                        update(edited);
                    }
                })
                .show();
    }

    @OnClick(R.id.userinfo_birthdayId)
    void onclickBirthday() {
        Calendar c = Calendar.getInstance();
        int year = 1990, month = 0, day = 1;
        String birthday = currentUser.birthday;
        // Only a birthday that starts with YYYY-MM-DD seeds the picker. For example, "1990-07-04"
        // gives year 1990, month 6 (the picker counts months from 0) and day 4. Anything else
        // opens at 1 January 1990.
        if (birthday != null && birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            year = Integer.parseInt(birthday.substring(0, 4));
            month = Integer.parseInt(birthday.substring(5, 7)) - 1;
            day = Integer.parseInt(birthday.substring(8, 10));
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                User edited = editableCopy();
                // Adds 1 to the zero-based month, so picking 4 July 2001 (m = 6) gives
                // "2001-07-04", the format the seeding above reads back.
                edited.birthday = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d);
                update(edited);
            }
        }, year, month, day);
        // c holds the current time, so future dates cannot be picked.
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        dialog.show();
    }

    @OnClick(R.id.userinfo_locationId)
    void onclickLocation() {
        askText(getString(R.string.user_info_location), currentUser.city, new TextReceiver() {
            @Override
            public void onText(String text) {
                User edited = editableCopy();
                edited.city = text;
                update(edited);
            }
        });
    }

    @Override
    public void onSuccess(User user) {
        // currentUser is then read back from UserManager rather than taken from the reply.
        UserManager.getInstance().saveUser(user);
        UserCache.getInstance().saveUser(user);
        currentUser = UserManager.getInstance().getCurrentUser();
        // A reply that comes after the screen is gone only keeps the saved user.
        if (!isDestroyed()) {
            showUser();
        }
        Toast.makeText(getApplicationContext(), R.string.user_info_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int errorCode) {
        // The edit was made on a copy, so a refusal leaves currentUser and the shown profile
        // unchanged.
        Toast.makeText(getApplicationContext(), "Profile cannot be updated.(error:" + errorCode + ")", Toast.LENGTH_SHORT).show();
    }
}
