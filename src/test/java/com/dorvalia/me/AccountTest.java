/*
 * Runs the account screens (sign-in, sign-up, Facebook sign-in, logout, password reset and profile
 * edit) against the account server from the StubServers rule, each test starting from a freshly
 * restarted app. Tests build the activities directly with Robolectric, type into their fields,
 * press buttons, and wait with idleUntil until the screen finishes or a toast appears, then check
 * result codes and the user that UserManager and MeFragment show. Some flows hand a result from
 * one activity to the one that started it by calling receiveResult by hand, the way the real back
 * stack would.
 */
package com.dorvalia.me;

import static com.dorvalia.me.MeTestSupport.idleUntil;
import static com.dorvalia.me.MeTestSupport.latestToast;
import static com.dorvalia.me.MeTestSupport.register;
import static com.dorvalia.me.MeTestSupport.showMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.model.User;
import com.dorvalia.me.password.NewPasswordActivity;
import com.dorvalia.mytv.R;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public StubServers.Rule servers = new StubServers.Rule();

    @Before
    public void freshProcess() throws Exception {
        // Restarting before each test keeps a session saved by an earlier test from showing as
        // signed in.
        MeTestSupport.restartApp();
    }

    private static String signInPrompt() {
        return RuntimeEnvironment.getApplication().getString(R.string.login_sign_in);
    }

    /** Types into LoginActivity and presses "Sign in"; returns the activity. */
    private static LoginActivity login(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signUpWithNewEmailSignsInAndMeShowsTheUser() throws Exception {
        MeFragment me = showMe();
        // With no user signed in, the Me screen shows the sign-in prompt as its user name.
        assertEquals(signInPrompt(), me.userName.getText().toString());

        me.getView().findViewById(R.id.current_user).performClick();
        Intent toLogin = shadowOf(me.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        Intent toSignup = shadowOf(login).getNextStartedActivity();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, toSignup).setup().get();
        signup.inputName.setText("new.viewer@example.com");
        signup.inputPassword.setText("secret1");
        signup.inputPasswordTwice.setText("secret1");
        signup.btnSignup.performClick();
        // The signup screen finishes only after the server accepts the account.
        idleUntil(signup::isFinishing);

        // Sign-up cancels back to login, yet login still finishes with RESULT_OK because the new
        // account is already signed in.
        shadowOf(login).receiveResult(toSignup, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // onResume is called directly so the Me screen re-reads the current user.
        me.onResume();
        String shown = me.userName.getText().toString();
        assertEquals(UserManager.getInstance().getCurrentUser().nickName, shown);
        assertFalse(shown.equals(signInPrompt()));
    }

    @Test
    public void logoutShowsTheSignInPrompt() throws Exception {
        register("leaving@example.com", "pw1234");
        // register creates the account first; the login helper then signs in with it.
        idleUntil(login("leaving@example.com", "pw1234")::isFinishing);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.btnLogout.performClick();
        assertTrue(info.isFinishing());
        // Logout finishes the profile screen with result code 2.
        assertEquals(2, shadowOf(info).getResultCode());

        MeFragment me = showMe();
        assertEquals(signInPrompt(), me.userName.getText().toString());
    }

    @Test
    public void facebookSignInMakesOneAccountAndLogoutSignsOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Facebook button signs in without typed credentials; the profile fields, such as the
        // birthday, come from the Facebook account data.
        login.findViewById(R.id.btn_facebook).performClick();
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = UserManager.getInstance().getCurrentUser();
        assertEquals("1990-04-16", user.birthday);
        MeFragment me = showMe();
        assertEquals(LoginManager.ACCOUNT_NAME, me.userName.getText().toString());
        // Checks that the origin icon is the Facebook drawable by the resource it was created
        // from.
        assertEquals(R.drawable.origin_facebook, shadowOf(me.viewOriginIcon.getDrawable()).getCreatedFromResId());

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.btnLogout.performClick();
        me.onResume();
        assertEquals(signInPrompt(), me.userName.getText().toString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.btn_facebook).performClick();
        idleUntil(again::isFinishing);
        // Signing in with Facebook a second time must reuse the same account, not create another.
        assertEquals(user.userId, UserManager.getInstance().getCurrentUser().userId);
    }

    @Test
    public void signInSurvivesARestart() throws Exception {
        register("back@example.com", "pw1234");
        UserManager.getInstance().logout();
        LoginActivity login = login("back@example.com", "pw1234");
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // After a restart the saved session must still show the same user on the Me screen.
        MeTestSupport.restartApp();
        MeFragment me = showMe();
        assertEquals(UserManager.getInstance().getCurrentUser().nickName, me.userName.getText().toString());
        assertEquals("back@example.com", UserManager.getInstance().getCurrentUser().userName);
    }

    @Test
    public void wrongPasswordShowsTheMappedError() throws Exception {
        register("careful@example.com", "right1");
        UserManager.getInstance().logout();
        LoginActivity login = login("careful@example.com", "wrong1");
        idleUntil(() -> "Invalid username or password".equals(latestToast()));
        assertFalse(login.isFinishing());
        // A failed sign-in must leave no session to restore.
        assertFalse(UserManager.getInstance().restoreSession());
    }

    @Test
    public void emptyEmailIsRefused() throws Exception {
        LoginActivity login = login("", "pw1234");
        // The empty email is refused without a server call, so a single idle is enough before
        // checking the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid email address", latestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordResetWithTheIssuedCodeLetsTheNewPasswordIn() throws Exception {
        register("forgetful@example.com", "old111");
        UserManager.getInstance().logout();

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        forgot.inputEmail.setText("forgetful@example.com");
        forgot.findViewById(R.id.btn_continue).performClick();
        // The reset code screen is started for a result only after the server issues a code.
        idleUntil(() -> shadowOf(forgot).peekNextStartedActivityForResult() != null);
        Intent toNew = shadowOf(forgot).getNextStartedActivityForResult().intent;

        NewPasswordActivity reset = Robolectric.buildActivity(NewPasswordActivity.class, toNew).setup().get();
        ((EditText) reset.findViewById(R.id.input_code)).setText(StubServers.account().lastCode("forgetful@example.com"));
        ((EditText) reset.findViewById(R.id.new_password)).setText("new222");
        ((EditText) reset.findViewById(R.id.new_password_confirm)).setText("new222");
        reset.findViewById(R.id.btn_continue).performClick();
        idleUntil(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Returning RESULT_OK to the forgot screen makes it finish too.
        shadowOf(forgot).receiveResult(toNew, Activity.RESULT_OK, null);
        assertTrue(forgot.isFinishing());

        // Signing in with the new password must succeed once the reset has gone through.
        LoginActivity login = login("forgetful@example.com", "new222");
        idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void profileEditShowsInMeAndSurvivesSigningInAgain() throws Exception {
        register("renamed@example.com", "pw1234");
        UserManager.getInstance().logout();
        idleUntil(login("renamed@example.com", "pw1234")::isFinishing);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.userinfo_nicknameId).performClick();
        // The nickname editor is a dialog; its EditText is found by searching the dialog's view
        // tree.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) MeTestSupport.find(dialog.getWindow().getDecorView(), EditText.class)).setText("Night Owl");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The profile shows the new nickname only after the server accepts the edit.
        idleUntil(() -> "Night Owl".equals(info.tvNickName.getText().toString()));
        assertEquals("Night Owl", showMe().userName.getText().toString());

        // a user with a photo leaves the screen before the server answers an edit: the edit is still kept
        User withPhoto = UserManager.getInstance().getCurrentUser();
        withPhoto.userPhotoUrl = "http://dtv.example/com/api/comment/avatar.png";
        UserManager.getInstance().saveUser(withPhoto);
        // This profile screen is destroyed before the city edit's answer arrives, and the edit
        // must still be saved to the current user.
        ActivityController<UserInfoActivity> leaving = Robolectric.buildActivity(UserInfoActivity.class).setup();
        leaving.get().findViewById(R.id.userinfo_locationId).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) MeTestSupport.find(dialog.getWindow().getDecorView(), EditText.class)).setText("Harbour Town");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        leaving.pause().stop().destroy();
        idleUntil(() -> "Harbour Town".equals(UserManager.getInstance().getCurrentUser().city));

        UserManager.getInstance().logout();
        MeTestSupport.restartApp();
        // After logging out and restarting, signing in again must bring back the edited nickname
        // from the server.
        idleUntil(login("renamed@example.com", "pw1234")::isFinishing);
        assertEquals("Night Owl", showMe().userName.getText().toString());
    }
}
