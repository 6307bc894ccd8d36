/*
 * Collects an email address, asks the user manager to send a reset code to it, and on success
 * opens the new-password screen for that address. The activity is its own callback, so onSuccess
 * and onFailure close the progress dialog that SendCode opened. When the new-password screen
 * returns OK under this request code, this screen finishes too, and the user lands on the screen
 * before it.
 */
package com.dorvalia.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.model.User;
import com.dorvalia.me.password.NewPasswordActivity;
import com.dorvalia.mytv.R;

public class ForgotPasswordActivity extends AppCompatActivity implements UserManager.UserCallback {
    /**
     * Matched in onActivityResult to recognise the result from the new-password screen.
     */
    private static final int RESET_PASSWORD_REQUEST = 1000;

    @BindView(R.id.input_email) EditText inputEmail;
    private ProgressDialog progressDialog;

    /**
     * Nulls the dialog after dismissing it, so the next showProgressDialog builds a new one.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage("Sending code");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so only the success or failure callback closes it.
            progressDialog.setCancelable(false);

            // make it transparent
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = 0.8f;
            params.dimAmount = 0.7f;
            window.setAttributes(params);
        }
        progressDialog.show();
    }

    @OnClick(R.id.btn_cancel)
    public void Cancel() {
        onBackPressed();
    }

    @OnClick(R.id.btn_continue)
    public void SendCode() {
        String email = inputEmail.getText().toString();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hidden before validation, so the keyboard closes even when the address is rejected.
        imm.hideSoftInputFromWindow(inputEmail.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

        if (!UserManager.isValidEmail(email)) {
            Toast.makeText(this, "Invalid email address", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        UserManager.getInstance().sendVerificationCode(email, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the new-password screen, leaves this screen
        // open so the user can try again.
        if (requestCode == RESET_PASSWORD_REQUEST && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Must follow setContentView so ButterKnife can find inputEmail and the two buttons in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onFailure(int error) {
        hideProgressDialog();
        Toast.makeText(this, "Code cannot be sent.(error:" + error + ")", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(User user) {
        hideProgressDialog();

        Intent intent = new Intent(this, NewPasswordActivity.class);
        // Passes the address under the extra key "email" for the next screen to read.
        intent.putExtra("email", inputEmail.getText().toString());
        startActivityForResult(intent, RESET_PASSWORD_REQUEST);
    }
}
