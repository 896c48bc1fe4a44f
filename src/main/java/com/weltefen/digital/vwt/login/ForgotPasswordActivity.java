/*
 * Collects an email address, checks it on the device, and asks the user web service to send a
 * password reset message for it. The OK button's handler checks connectivity, then emptiness, then
 * address format, and only then calls processForgotPassword, which shows a progress dialog and
 * starts the request with this activity registered as listener. The reply comes back through
 * onForgotPasswordResult, which hides the dialog and reports the outcome in txtError. The other
 * WSHandlerUserListener callbacks are left empty.
 */
package com.weltefen.digital.vwt.login;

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
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSErrorCode;
import com.weltefen.digital.vwt.wshandler.WSHandlerUser;

import java.util.List;

public class ForgotPasswordActivity extends BaseActivity implements WSHandlerUser.WSHandlerUserListener {
    static final String TAG = "ForgotPassword";

    private EditText editTextEmail;

    /**
     * Holds the outcome of the request: green text on success, red text for an unknown address or
     * a transport error.
     */
    private TextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editTextEmail = (EditText) findViewById(R.id.ed_email);
        txtError = (TextView) findViewById(R.id.txt_error);
        // Hidden until a reply arrives, so the screen opens with no message.
        txtError.setVisibility(View.GONE);

        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConnectedToInternet()) {
                    // The checks run in this order, so an empty field gets the Empty field message
                    // rather than Invalid email, and any failed check marks the field with
                    // setError and sends nothing.
                    if ( TextUtils.isEmpty(editTextEmail.getText())) {
                        editTextEmail.setError( Html.fromHtml("<font color='black'>Empty field!</font>"));
                    } else if( !isValidEmail(editTextEmail.getText()) ) {
                        editTextEmail.setError( Html.fromHtml("<font color='black'>Invalid email!</font>") );
                    } else {
                        processForgotPassword();
                    }
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void processForgotPassword() {
        // The dialog stays up until onForgotPasswordResult hides it.
        showProgressDialog("Please Wait....");
        WSHandlerUser wsHandlerUser = new WSHandlerUser(ForgotPasswordActivity.this);
        // Registering before the call is what routes the reply to onForgotPasswordResult below.
        wsHandlerUser.addUserListener(this);
        wsHandlerUser.performForgotPassword(editTextEmail.getText().toString());
    }

    @Override
    public void onUserRegistered(int resultCode, User user, String response, VolleyError error) {

    }

    @Override
    public void onUserLogin(int resultCode, User user, UserStats userStats, String response, VolleyError error) {

    }

    @Override
    public void onForgotPasswordResult(int resultCode, String resultMessage, VolleyError error) {
        hideProgressDialog();
        // Result code 0 means success; the field and the OK button are disabled so the same
        // request can't be sent again from this screen.
        if(resultCode == 0) {
            txtError.setText("An email has been sent to your registered email id. Please check your mail for further action.");
            txtError.setTextColor(Color.rgb(25, 198, 0));
            editTextEmail.setEnabled(false);

            Button btnOK = (Button) findViewById(R.id.btn_ok);
            btnOK.setEnabled(false);

            txtError.setVisibility(View.VISIBLE);
        } else if(resultCode == WSErrorCode.ERR_RECORD_NOT_FOUND) {
            txtError.setText("This is not a registered email.");
            txtError.setTextColor(Color.rgb(255, 0, 0));
            txtError.setVisibility(View.VISIBLE);
        } else if(error != null){
            Log.e(TAG, error.toString());
            txtError.setText(error.toString());
            txtError.setTextColor(Color.rgb(255, 0, 0));
            txtError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPasswordChanged(int resultCode, String resultMessage, VolleyError error) {

    }

    @Override
    public void onUserSearchResult(int resultCode, List<UserMini> userMinis, String response, VolleyError error) {

    }
}
