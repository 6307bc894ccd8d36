/*
 * Screen that finishes a password reset. It takes the account email from the launching Intent's
 * "email" extra and shows it masked. On Continue it checks the code and both password fields, then
 * passes them to UserManager.resetPassword with itself as the UserCallback. The answer arrives in
 * onSuccess, which returns RESULT_OK and closes the screen, or in onFailure, which only shows a
 * toast so the user can try again.
 */
package com.dorvalia.me.password;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.model.User;
import com.dorvalia.mytv.R;

public class NewPasswordActivity extends AppCompatActivity implements UserManager.UserCallback{
    private static final String TAG = "NewPasswordActivity";

    @BindView(R.id.txt_email)
    TextView txtEmail;
    @BindView(R.id.input_code)
    EditText inputCode;
    @BindView(R.id.new_password)
    EditText inputNewPassword;
    @BindView(R.id.new_password_confirm)
    EditText inputNewPasswordConfirm;
    /**
     * Set once in onCreate from the Intent and sent unchanged by setupNewPassword, so the reset
     * always targets the email the previous screen passed in, not anything typed here.
     */
    private String userEmail;
    @OnClick(R.id.btn_cancel) public void Cancel(){
        finish();
    }
    /**
     * The checks run in order and stop at the first failure: an empty code, then either password
     * field empty, then the two passwords differing. The request is sent only when all three pass.
     */
    @OnClick(R.id.btn_continue) public void setupNewPassword(){

        String email = userEmail;
        String password = inputNewPassword.getText().toString();
        String passwordConfirm = inputNewPasswordConfirm.getText().toString();
        String code = inputCode.getText().toString();

        if(code.isEmpty()){
            Toast.makeText(NewPasswordActivity.this,"Please input the code.",Toast.LENGTH_SHORT).show();
            return;
        }

        if(password.isEmpty()||passwordConfirm.isEmpty()){
            Toast.makeText(NewPasswordActivity.this,"Please input the password.",Toast.LENGTH_SHORT).show();
            return;
        }
        else{
            if(!password.equals(passwordConfirm)){
                Toast.makeText(NewPasswordActivity.this,"Two passwords are different.",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Log.d(TAG, "setupNewPassword: email="+email);
        UserManager.getInstance().resetPassword(email,password,code,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        ButterKnife.bind(this);

        userEmail = getIntent().getStringExtra("email");
        txtEmail.setText(replaceUserName(userEmail));
    }
    @Override
    public void onFailure(int errorCode) {
        Log.d(TAG, "onFailure: status="+errorCode);
        // Only errorCode 1003 gets the prompt to press CONTINUE again; every other code is
        // reported to the user as a problem with the code.
        if(errorCode == 1003)
            Toast.makeText(NewPasswordActivity.this,"Please click the CONTINUE again.", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(NewPasswordActivity.this,"Please check your code.",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(User user) {
        Toast.makeText(NewPasswordActivity.this,"Your password has been updated.",Toast.LENGTH_SHORT).show();
        // RESULT_OK tells a caller that started this screen for a result that the reset succeeded.
        setResult(RESULT_OK);
        finish();
    }
    /**
     * The pattern keeps the first three and last three word characters before the @ and collapses
     * the middle into exactly two asterisks. For example, an eight-character name keeps characters
     * 1 to 3 and 6 to 8 and becomes three characters, **, three characters. A name shorter than
     * seven word characters does not match and is returned unchanged.
     */
    public String replaceUserName(String input){
        return input.replaceAll("(\\w{3})(\\w+)(\\w{3})(@\\w+)", "$1**$3$4");
    }
}
