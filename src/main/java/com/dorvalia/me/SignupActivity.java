/*
 * Collects an email, a password and the password repeated, and checks them locally. Only when
 * every check passes and a network is connected does it show a blocking spinner and pass the
 * credentials to UserManager's register call, with this activity as the callback. The result comes
 * back through onSuccess or onFailure, and both dismiss the spinner first. Success caches the
 * returned user and closes the screen; failure stays on screen and shows a message. The
 * progressDialog field is the only state shared between the request and its callbacks.
 */
package com.dorvalia.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.log.UserCache;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.ToastUtils;

public class SignupActivity extends AppCompatActivity implements UserManager.UserCallback {
    private static final String TAG = "SignupActivity";
    @BindView(R.id.btn_signup)
    AppCompatButton btnSignup;
    @BindView(R.id.link_login)
    TextView linkLogin;
    @BindView(R.id.input_name)
    EditText inputName;
    @BindView(R.id.input_password)
    EditText inputPassword;
    @BindView(R.id.input_password_twice)
    EditText inputPasswordTwice;

    /**
     * Created lazily by showProgressDialog and reset to null by hideProgressDialog, so each
     * attempt after a dismiss builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the Android framework
        // rejects it once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_signup);
        // Must follow setContentView, since the binding looks the views up in the inflated layout
        // and throws if a required one is missing.
        ButterKnife.bind(this);
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(SignupActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage("Signing up");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the back key cannot dismiss the spinner while the register
            // request is pending; only the callbacks close it.
            progressDialog.setCancelable(false);
            Window window = progressDialog.getWindow();
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // Setting both alpha and dimAmount to 0.8 makes the dialog slightly translucent over a
            // strongly dimmed background.
            params.alpha = 0.8f;
            params.dimAmount = 0.8f;
            window.setAttributes((android.view.WindowManager.LayoutParams) params);
        }
        progressDialog.show();
    }

    private void hideProgressDialog() {
        // Relies on showProgressDialog having created the dialog, because progressDialog is
        // dereferenced directly here; both callbacks follow a register call that is preceded by
        // showProgressDialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @OnClick(R.id.link_login)
    public void backToSignin() {
        finish();
    }

    @OnClick(R.id.btn_signup)
    public void doRegister() {
        String username = inputName.getText().toString();
        String password = inputPassword.getText().toString();
        String passwordConfirm = inputPasswordTwice.getText().toString();

        Toast toast;

        if (!UserManager.isValidEmail(username)) {
            toast = Toast.makeText(this, "Invalid email address", Toast.LENGTH_SHORT);
        } else if (password.isEmpty() || passwordConfirm.isEmpty()) {
            toast = Toast.makeText(this, "Please input the password.", Toast.LENGTH_SHORT);
        } else if (!password.equals(passwordConfirm)) {
            toast = Toast.makeText(this, "Two password don't match. Please confirm and input again.", Toast.LENGTH_LONG);
        } else {
            // The valid path shows its own toast or starts the request, then returns early. So the
            // shared toast.show() below is reached only from a failing check, where toast is
            // always assigned.
            if (!isNetworkAvailable()) {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            } else {
                showProgressDialog();
                UserManager.getInstance().register(username, password, this);
            }
            return;
        }
        toast.show();
    }

    /**
     * Returns true at the first network that ConnectivityManager reports as CONNECTED. Returns
     * false when the service is unavailable, when the list is null or empty, or when nothing is
     * connected.
     */
    private boolean isNetworkAvailable() {
        boolean rv = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info[] = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        rv = true;
                        break;
                    }
                }
            }
        }
        return rv;
    }

    @Override
    public void onSuccess(User user) {
        hideProgressDialog();
        // Stores the returned user in UserCache before the screen closes.
        UserCache.getInstance().saveUser(user);
        Toast.makeText(getApplicationContext(), R.string.login_successful, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFailure(int errorCode) {
        String toastMessage = "Oops, Signup cannot be done.(error:" + errorCode + ")";
        // Starts from a generic message that carries the code, so a code of 42 shows
        // "...(error:42)". Code 1005 and the group 1001, 1002 and 1004 replace it with fixed
        // texts.
        if (errorCode == 1005) {
            toastMessage = "User already exists";
        } else if (errorCode == 1001 || errorCode == 1002 || errorCode == 1004) {
            toastMessage = "Invalid username or password";
        }
        hideProgressDialog();
        ToastUtils.showSimpleToast(this, toastMessage, 0);
    }
}
