/*
 * Signs a user in with email and password or through Facebook, and finishes with RESULT_OK once a
 * session exists. The email path runs doLogin, which checks the fields and the network, shows the
 * spinner and calls UserManager.login. The Facebook path shows the spinner, runs LoginManager,
 * fetches the profile with a Graph "me" request and passes it to loginWithFacebook, which calls
 * UserManager.loginWithThirdParty. Both paths answer through onSuccess or onFailure, and both hide
 * the spinner. onActivityResult has to forward every result to callbackManager, or the Facebook
 * callback never runs.
 */
package com.dorvalia.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

import melrarix.hyperplayer.ToastUtils;

/**
 * Email or Facebook sign-in against the account server, with links to sign up and to reset the
 * password. Ends with RESULT_OK once a user is signed in (here or on the sign-up screen).
 */
public class LoginActivity extends AppCompatActivity implements UserManager.UserCallback {
    /**
     * Lets onActivityResult tell a return from SignupActivity apart from the Facebook login
     * result, which arrives through the same method.
     */
    private static final int REQUEST_SIGNUP = 1;

    private EditText inputEmail;
    private EditText inputPassword;
    /**
     * Built lazily by showProgressDialog and set back to null by hideProgressDialog, so each
     * attempt builds a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Only receives the Facebook login result because onActivityResult passes results on to it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login);

        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        callbackManager = CallbackManager.Factory.create();
        // Registered once per activity instance, before either login button can be pressed.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Fetches the person's profile with the new access token; the callback runs once
                // the request completes.
                GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        loginWithFacebook(me);
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only removes the spinner and shows no error.
                hideProgressDialog();
            }

            @Override
            public void onError(FacebookException error) {
                // A Facebook error has no server code, so -1 produces the generic toast
                // "(error:-1)".
                onFailure(-1);
            }
        });
        findViewById(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays up while the user is in the Facebook flow, until onSuccess,
                // onFailure or onCancel hides it.
                showProgressDialog();
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "user_birthday"));
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so that onActivityResult can check afterwards whether
                // sign-up left a session.
                startActivityForResult(new Intent(LoginActivity.this, SignupActivity.class), REQUEST_SIGNUP);
            }
        });
        findViewById(R.id.link_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage("Signing in");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss it while a request is pending.
            progressDialog.setCancelable(false);
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // An alpha of 0.8 makes the dialog slightly see-through, and a dimAmount of 0.8
            // darkens the screen behind it.
            params.alpha = 0.8f;
            params.dimAmount = 0.8f;
            window.setAttributes(params);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog is showing; clearing the field makes the next show build a
        // new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: email format, then a
     * non-empty password, then the network. The email is trimmed but the password is not, so
     * spaces in a password are kept.
     */
    void doLogin() {
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString();

        if (!UserManager.isValidEmail(email)) {
            Toast.makeText(this, "Invalid email address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "Please input the password.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!SettingsActivity.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        // The server's answer arrives in this activity's onSuccess or onFailure.
        UserManager.getInstance().login(email, password, this);
    }

    /** The Facebook profile (id, name, birthday as MM/DD/YYYY; no picture) as the account server's third-party login takes it. */
    private void loginWithFacebook(JSONObject me) {
        User answer = new User();
        answer.userId = me.optString("id");
        answer.userName = me.optString("name");
        String birthday = me.optString("birthday");
        // Turns MM/DD/YYYY into YYYY-MM-DD. For example, "07/04/1990" becomes "1990" + "-" + "07"
        // + "-" + "04" = "1990-07-04". Any other length, including a missing field (optString then
        // gives ""), leaves the birthday empty.
        answer.birthday = birthday.length() == 10
                ? birthday.substring(6) + "-" + birthday.substring(0, 2) + "-" + birthday.substring(3, 5) : "";
        answer.userPhotoUrl = "";
        // Tags the account with the facebook string; MeFragment.showOrigin and UserInfoActivity's
        // logout compare against the same string.
        answer.origin = getString(R.string.facebook);
        UserManager.getInstance().loginWithThirdParty(answer, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The sign-up screen signs the new user in and just finishes.
        if (requestCode == REQUEST_SIGNUP && UserManager.getInstance().restoreSession()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(User user) {
        hideProgressDialog();
        // UserManager keeps the user in the database; the login state itself lives in UserCache,
        // which restoreSession reads after a restart.
        UserCache.getInstance().saveUser(user);
        // Uses the application context because the activity finishes right after.
        Toast.makeText(getApplicationContext(), R.string.login_successful, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(int errorCode) {
        String toastMessage = "Oops, Login cannot be done.(error:" + errorCode + ")";
        // Codes 1001, 1002 and 1004 show the credentials message. Any other code shows the generic
        // text with its number; for example, 500 gives "(error:500)".
        if (errorCode == 1001 || errorCode == 1002 || errorCode == 1004) {
            toastMessage = "Invalid username or password";
        }
        hideProgressDialog();
        ToastUtils.showSimpleToast(this, toastMessage, 0);
    }
}
