/*
 * Lets a logged-in user change their password. The three fields are checked on the device, and the
 * existing and new passwords are sent with the logged-in user id through WSHandlerUser. Outcomes
 * appear in an inline text view rather than toasts. After a successful change the `changed` flag
 * turns the same button from submit into continue; the next press closes the screen and, when
 * opened with from_splash true, also starts SplashScreenActivity. Only onPasswordChanged acts on a
 * result.
 */
package com.weltefen.digital.vwt.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.classes.User;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.home.SplashScreenActivity;
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSErrorCode;
import com.weltefen.digital.vwt.wshandler.WSHandlerUser;

import java.util.List;

public class ChangePasswordActivity extends BaseActivity implements WSHandlerUser.WSHandlerUserListener {
    final static String TAG = "ForgotPassword";

    /**
     * Read once from the launching intent and defaults to false when the extra is absent.
     */
    private boolean fromSplash;
    private EditText editExistingPassword, editNewPassword, editConfirmPassword;
    private TextView txtError;
    /**
     * Set only on a successful change and never reset, so from then on the button only navigates
     * away.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        fromSplash = getIntent().getBooleanExtra("from_splash", false);

        editExistingPassword = (EditText) findViewById(R.id.ed_existing_pwd);
        editNewPassword = (EditText) findViewById(R.id.ed_new_pwd);
        editConfirmPassword = (EditText) findViewById(R.id.ed_confirm_pwd);
        txtError = (TextView) findViewById(R.id.txt_error);
        // Hidden until a mismatch or a server response fills it.
        txtError.setVisibility(View.GONE);

        Button btn = (Button) findViewById(R.id.btn_change);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before connectivity, so Continue works even offline.
                if (changed) {
                    if (!fromSplash) {
                        finish();
                    } else {
                        // Both finish and startActivity take effect after the click returns, so
                        // their order here does not block the new screen.
                        finish();
                        startActivity(new Intent(ChangePasswordActivity.this, SplashScreenActivity.class));
                    }
                    return;
                }
                if (isConnectedToInternet()) {
                    // Order: existing password empty, new password rules, confirm empty, then
                    // equality. The existing and confirm fields are only checked for emptiness.
                    // Equality compares untrimmed strings while the length rule trims, so "abcdef
                    // " and "abcdef" count as different.
                    if (TextUtils.isEmpty(editExistingPassword.getText())) {
                        editExistingPassword.setError(Html.fromHtml("<font color='black'>Empty field!</font>"));
                    } else if (!validateNewPassword()) {
                        return;
                    } else if (TextUtils.isEmpty(editConfirmPassword.getText())) {
                        editConfirmPassword.setError(Html.fromHtml("<font color='black'>Empty field!</font>"));
                    } else if (!editNewPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
                        // The mismatch is shown in txtError in red, not on a field, and stays
                        // visible until the next response overwrites it.
                        txtError.setText("Entered password and confirmed password are not same.");
                        txtError.setTextColor(Color.rgb(255, 0, 0));
                        txtError.setVisibility(View.VISIBLE);
                    } else {
                        processChangePassword();
                    }
                } else
                    Toast.makeText(ChangePasswordActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requires a trimmed length of at least 6, so "   abc   " fails as too short.
     */
    private boolean validateNewPassword() {
        String pass = editNewPassword.getText().toString().trim();
        if (TextUtils.isEmpty(pass)) {
            editNewPassword.setError(Html.fromHtml("<font color='red'>Empty field!</font>"));
            return false;
        } else if (pass.length() < 6) {
            editNewPassword.setError(Html.fromHtml("<font color='red'>Password should be atleast 6 characters long.</font>"));
            return false;
        }
        return true;
    }

    /**
     * Null or empty returns false; otherwise the whole sequence must match Patterns.EMAIL_ADDRESS.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Sends the user id from BaseActivity's getLoggedInUserId and both passwords untrimmed. The
     * dialog is hidden in onPasswordChanged.
     */
    private void processChangePassword() {
        showProgressDialog("Please Wait....");
        WSHandlerUser wsHandlerLogin = new WSHandlerUser(this);
        wsHandlerLogin.addUserListener(this);
        wsHandlerLogin.performChangePassword(getLoggedInUserId(), editExistingPassword.getText().toString(), editNewPassword.getText().toString());
    }

    @Override
    public void onUserRegistered(int status, User userWS, String message, VolleyError error) {
        // Not using this API
    }

    @Override
    public void onUserLogin(int status, User userWS, UserStats userStats, String message, VolleyError error) {
        // Not using this API
    }

    @Override
    public void onForgotPasswordResult(int status, String responseBody, VolleyError error) {
        // not using this event in this page
    }

    @Override
    public void onUserSearchResult(int status, List<UserMini> userMinis, String message, VolleyError error) {
        // do nothing
    }

    @Override
    public void onPasswordChanged(int status, String message, VolleyError error) {
        // Status 0 and two known error codes get fixed messages; any other status is shown only
        // when a VolleyError is present. An unknown status with no error just hides the dialog and
        // leaves txtError unchanged.
        hideProgressDialog();
        if (status == 0) { // successfully password changed.
            txtError.setText("Your password has been changed successfully.");
            txtError.setTextColor(Color.rgb(25, 198, 0));
            // Locking the fields keeps the shown values from being edited after success, and the
            // button's click handler now follows the `changed` branch.
            editExistingPassword.setEnabled(false);
            editNewPassword.setEnabled(false);
            editConfirmPassword.setEnabled(false);
            // Looked up again because onCreate kept the button only in a local variable.
            Button btn = (Button) findViewById(R.id.btn_change);
            btn.setText("Continue");
            changed = true;
            txtError.setVisibility(View.VISIBLE);
        } else if (status == WSErrorCode.ERR_WRONG_USER_PWD) { // existing password is incorrect.
            txtError.setText("The existing password entered is wrong.");
            txtError.setTextColor(Color.rgb(255, 0, 0));
            txtError.setVisibility(View.VISIBLE);
        } else if (status == WSErrorCode.ERR_RECORD_NOT_FOUND) { // user not found.
            txtError.setText("User not found.");
            txtError.setTextColor(Color.rgb(255, 0, 0));
            txtError.setVisibility(View.VISIBLE);
        } else if (error != null) { // something went wrong.
            // The raw VolleyError text is both logged under TAG and shown to the user.
            Log.e(TAG, error.toString());
            txtError.setText(error.toString());
            txtError.setTextColor(Color.rgb(255, 0, 0));
            txtError.setVisibility(View.VISIBLE);
        }

    }

}
