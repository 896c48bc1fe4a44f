/*
 * Collects a name, email and password, checks them on the device, and sends a registration request
 * through WSHandlerUser only when a connection is available. The activity registers itself as the
 * handler's listener, so the server's answer arrives in onUserRegistered, the only callback here
 * that does any work. On success the email is saved in UserCache and the screen hands over to
 * LoginActivity. The underlined Login link also opens LoginActivity, but only when connected.
 */
package com.weltefen.digital.vwt.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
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
import com.weltefen.digital.vwt.user.UserCache;
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSErrorCode;
import com.weltefen.digital.vwt.wshandler.WSHandlerUser;

import java.util.List;

public class RegisterActivity extends BaseActivity implements WSHandlerUser.WSHandlerUserListener {
    final static String TAG = "====";

    /**
     * Bound in onCreate; every click handler and validator reads them, so they must be set before
     * any input is handled.
     */
    Button registerBtn;
    TextView tvLinkLogin;
    EditText editTextName, editTextEmail, editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        registerBtn = (Button) findViewById(R.id.btn_register);
        tvLinkLogin = (TextView) findViewById(R.id.link_login);
        editTextName = (EditText) findViewById(R.id.ed_name);
        editTextEmail = (EditText) findViewById(R.id.ed_email);
        editTextPassword = (EditText) findViewById(R.id.ed_password);

        // The underline covers the whole text, from index 0 to its length, with no span flags (0).
        SpannableString content = new SpannableString("Login");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvLinkLogin.setText(content);

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, empty email, name, password, then email
                // format, and only the first failure is flagged. For example, an empty email with
                // a short name marks only the email field. A malformed email is reported only once
                // name and password pass.
                if (isConnectedToInternet()) {
                    if (TextUtils.isEmpty(editTextEmail.getText())) {
                        editTextEmail.setError(Html.fromHtml("<font color='red'>Empty field!</font>"));
                    } else if (!validateName()) {
                        return;
                    } else if (!validatePassword()) {
                        return;
                    } else{
                        if(isValidEmail(editTextEmail.getText()))
                            registerUser();
                        else
                            editTextEmail.setError(Html.fromHtml("<font color='red'>Invalid email!</font>"));
                    }
                } else
                    Toast.makeText(RegisterActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        });

        tvLinkLogin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Even plain navigation to the login screen is gated on connectivity.
                        if (isConnectedToInternet()) {
                            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                            // Finishing removes this screen from the back stack, so Back from
                            // login does not return here.
                            finish();
                        } else
                            Toast.makeText(RegisterActivity.this, "No internet connection", Toast.LENGTH_LONG).show();

                    }
                });

    }

    /**
     * Trims the name, then requires more than six characters: "Alexia" (6) fails with "too short",
     * "Alexand" (7) passes. Errors go through Html.fromHtml so the font colour shows in the
     * field's error popup.
     */
    private boolean  validateName(){
        String name =editTextName.getText().toString().trim();
        if(TextUtils.isEmpty(name)) {
            editTextName.setError(Html.fromHtml("<font color='red'>Empty field!</font>"));
            return false;
        }
        else if(name.length()<=6){
            editTextName.setError(Html.fromHtml("<font color='black'>Name is too short!</font>"));
            return false;
        }
        return true;
    }

    /**
     * The trimmed length must be at least 6: "12345" fails and "123456" passes. Surrounding spaces
     * do not count here, but registerUser sends the untrimmed text.
     */
    private boolean validatePassword(){
        String pass=editTextPassword.getText().toString().trim();
        if(TextUtils.isEmpty(pass)) {
            editTextPassword.setError(Html.fromHtml("<font color='red'>Empty field!</font>"));
            return false;
        } else if(pass.length()<6){
            editTextPassword.setError(Html.fromHtml("<font color='red'>Password should be atleast 6 characters long.</font>"));
            return false;
        }
        return true;
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * The progress dialog opens before the request and is hidden in onUserRegistered. Each call
     * builds a new handler with this activity as listener and sends the raw field text.
     */
    private void registerUser() {
        showProgressDialog();
        WSHandlerUser wsHandlerLogin = new WSHandlerUser(this);
        wsHandlerLogin.addUserListener(this);
        wsHandlerLogin.registerUser(editTextName.getText().toString(), editTextEmail.getText().toString(), editTextPassword.getText().toString());
    }

    @Override
    public void onUserRegistered(int status, User userWS, String message, VolleyError error) {
        hideProgressDialog();
        // Status 0 means success. The email, as sent, is stored in UserCache, and
        // LoginActivity opens 3000 ms later so the toast can be seen. Status 20 shows the
        // duplicate-email message. Any other status only hides the progress dialog.
        if (status == 0) {
            // The email is read from the field when the response arrives, not taken from the
            // request.
            String email =editTextEmail.getText().toString();
            UserCache userCache = new UserCache(RegisterActivity.this);
            userCache.setLoggedInUserEmail(email);

            Toast.makeText(RegisterActivity.this, "You are successfully registered.", Toast.LENGTH_LONG).show();
            // A Handler on the main looper makes the delayed Runnable run on the UI thread, where
            // startActivity and finish are called.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                    finish();
                }
            }, 3000);
        } else if (status == WSErrorCode.ERR_REGISTER_DUPLICATE_EMAIL) {
            Toast.makeText(RegisterActivity.this, "Another user with this email id already exists.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This callback and the three below come from the listener interface. Registration never
     * triggers them, so they stay empty.
     */
    @Override
    public void onUserLogin(int status, User userWS, UserStats userStats, String message, VolleyError error) {
        // do nothing
    }

    @Override
    public void onForgotPasswordResult(int status, String responseBody, VolleyError error) {
        // do nothing
    }

    @Override
    public void onUserSearchResult(int status, List<UserMini> userMinis, String message, VolleyError error) {
        // do nothing
    }

    @Override
    public void onPasswordChanged(int status, String message, VolleyError error) {
        // do nothing
    }
}
