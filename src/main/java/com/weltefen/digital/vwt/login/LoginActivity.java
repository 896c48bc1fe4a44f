/*
 * Signs a user in by email and password, by Google sign-in, or by a Facebook login, and then pulls
 * that user's data from the web services into the local database before moving on to the splash
 * screen. Every sign-in path ends in a WSHandlerUser request whose reply reaches onUserLogin. On
 * success that method stores the user and stats and then starts a chain of requests: trails, then
 * virtual routes, then session details, then milestones. Each listener callback starts the next
 * step, and the progress dialog shown at the start stays up until the chain ends in goNext.
 */
package com.weltefen.digital.vwt.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerMilestone;
import com.weltefen.digital.vwt.dbhandler.DBHandlerQuote;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrail;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUser;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserStats;
import com.weltefen.digital.vwt.dbhandler.classes.Milestone;
import com.weltefen.digital.vwt.dbhandler.classes.Quote;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrail;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.User;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.home.SplashScreenActivity;
import com.weltefen.digital.vwt.profile.ChangePasswordActivity;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.user.UserCache;
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSErrorCode;
import com.weltefen.digital.vwt.wshandler.WSHandlerMilestone;
import com.weltefen.digital.vwt.wshandler.WSHandlerQuote;
import com.weltefen.digital.vwt.wshandler.WSHandlerRealTrail;
import com.weltefen.digital.vwt.wshandler.WSHandlerUser;
import com.weltefen.digital.vwt.wshandler.WSHandlerUserTravelRoute;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements WSHandlerUser.WSHandlerUserListener,
        WSHandlerRealTrail.WSHandlerRealTrailListener, WSHandlerUserTravelRoute.WSHandlerUserTravelRouteListener,
        WSHandlerMilestone.WSHandlerMilestoneListener {
    //region Member Variables
    static final String TAG = "LoginActivity";

    private EditText editTextEmail;
    private EditText editTextPassword;

    /**
     * Built on the first Google tap and then reused for later taps.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Replaced on every Facebook tap; onActivityResult forwards results to whichever instance is
     * current.
     */
    private CallbackManager fbCallbackManager;
    /**
     * Never tapped directly; onFacebookeSignIn clicks it in code once the fbImg icon is tapped.
     */
    private LoginButton fbLoginButton;

    /**
     * Lets onActivityResult tell the Google sign-in result apart from other results.
     */
    private static int GOOGLE_SIGN_IN_REQUEST = 9999;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextEmail = (EditText) findViewById(R.id.ed_email);
        editTextPassword = (EditText) findViewById(R.id.ed_password);


        // Prefills the email of the last signed-in user, if any was saved.
        UserCache cache = new UserCache(this);
        String loggedInUserEmail = cache.getLoggedInUserEmail();
        if(loggedInUserEmail != null && loggedInUserEmail.length()>0) {
            editTextEmail.setText(loggedInUserEmail);
        }

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginBtnTapped();
            }
        });

        TextView registerLink = (TextView) findViewById(R.id.link_register);
        SpannableString content = new SpannableString("Create New Account");
        content.setSpan(new UnderlineSpan(),0,content.length(),0);
        registerLink.setText(content);
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConnectedToInternet()) {
                    startActivity( new Intent(LoginActivity.this, RegisterActivity.class) );
                    // The login screen is finished here, so backing out of registration does not
                    // return to it.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView forgotLink = (TextView) findViewById(R.id.link_forgot_password);
        SpannableString contentFP = new SpannableString("Forgot Password?");
        contentFP.setSpan(new UnderlineSpan(),0,contentFP.length(),0);
        forgotLink.setText(contentFP);
        forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConnectedToInternet()) {
                    // Unlike the register link, this keeps the login screen open so Back returns
                    // to it.
                    startActivity( new Intent(LoginActivity.this, ForgotPasswordActivity.class) );
                } else {
                    Toast.makeText(LoginActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageView gPlusImg = (ImageView) findViewById(R.id.gplus);
        gPlusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoogleSignIn();
            }
        });

        fbLoginButton = (LoginButton) findViewById(R.id.fbLoginButton);
        ImageView fbImg = (ImageView) findViewById(R.id.facebook);
        fbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookeSignIn();
            }
        });
    }

    /**
     * Returns false for null or empty input; otherwise the whole text must match the platform
     * email pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Checks run in this order: empty email, empty password, then email format, so only the first
     * failed check is marked on its field.
     */
    private void onLoginBtnTapped() {
        if(isConnectedToInternet()) {
            if (TextUtils.isEmpty(editTextEmail.getText())) {
                editTextEmail.setError(Html.fromHtml("<font color='black'>Empty field!</font>"));
            } else if (TextUtils.isEmpty(editTextPassword.getText())) {
                editTextPassword.setError(Html.fromHtml("<font color='black'>Empty field!</font>"));
            } else if (!isValidEmail(editTextEmail.getText())) {
                editTextEmail.setError(Html.fromHtml("<font color='black'>Invalid email!</font>"));
            } else {
                // The dialog stays up through the whole sync chain and is hidden in onUserLogin,
                // onRealTrailListReceived or onMilestoneListObtained.
                showProgressDialog("Please Wait....");
                loginUser();
            }
        } else {
            Toast.makeText(LoginActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    private void loginUser() {
        WSHandlerUser wsHandlerUser = new WSHandlerUser(LoginActivity.this);
        wsHandlerUser.addUserListener(this);
        wsHandlerUser.performLogin(editTextEmail.getText().toString(), editTextPassword.getText().toString());
    }

    private void onGoogleSignIn() {
        // Asks only for the default sign-in scopes plus the email address.
        if(mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build();
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST);
    }

    /**
     * Unpacks the account from the Google result and passes it to processSocialLogin with social
     * app type 1.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                String socialId = account.getDisplayName();
                String email = account.getEmail();
                String name = account.getDisplayName();
                account.getId();

                // The display name is passed both as the social id and as the name.
                processSocialLogin(socialId, 1, name, email);
            }
        } catch (ApiException e) {
            // A failed Google sign-in is only logged; no dialog has been shown yet, because
            // processSocialLogin is what shows it.
            Log.e("TAG", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the Facebook manager first, once one exists; it then checks
        // the request code itself.
        if(fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Turns the returned intent into a task and reads the account from it in
        // handleSignInResult.
        if(requestCode == GOOGLE_SIGN_IN_REQUEST) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void onFacebookeSignIn() {
        // A new manager and callback are registered on every tap, and the field keeps only the
        // latest.
        fbCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(fbCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After Facebook login succeeds, a Graph me request fetches the profile;
                        // processSocialLogin starts only when that request completes.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.e("TAG", "LoginActivity" + response.toString());
                                        // With no profile object nothing is sent and no dialog
                                        // appears.
                                        if(object == null) return;
                                        String id = object.optString("id");
                                        String name = object.optString("name");
                                        String email = object.optString("email");

                                        // The Facebook path passes social app type 2, where the
                                        // Google path passes 1.
                                        processSocialLogin(id, 2, name, email);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Asks the Graph request for only the id, name and email fields that are
                        // read above.
                        parameters.putString("fields", "id, name, email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("FB login cancelled");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        System.out.println("Exception in FB login. Details:" + e.toString());
                    }
                });
        fbLoginButton.setPermissions(Arrays.asList("email", "public_profile"));
        // Clicking the SDK button starts the Facebook login flow; its result comes back through
        // onActivityResult.
        fbLoginButton.performClick();
    }

    /**
     * Shared by both social paths; the reply arrives in onUserLogin just like an email and
     * password login.
     */
    private void processSocialLogin(String socialId, int socialAppType, String name, String email) {
        WSHandlerUser wsHandlerUser = new WSHandlerUser(LoginActivity.this);
        wsHandlerUser.addUserListener(this);
        wsHandlerUser.performSocialLogin(socialId, socialAppType, name, email);
        showProgressDialog("Please Wait....");
    }

    //region WSHandlerUserListener
    @Override
    public void onUserRegistered(int resultCode, User user, String response, VolleyError error) {

    }

    @Override
    public void onUserLogin(int resultCode, User user, UserStats userStats, String response, VolleyError error) {
        // Result code 0 starts the sync: save the id and email to UserCache, then store the user
        // locally or go to the change password screen.
        if(resultCode == 0) {
            Log.e(TAG, response);

            UserCache userCache = new UserCache(LoginActivity.this);
            // The numeric id is stored as a string by prefixing an empty string.
            userCache.setLoggedInUserId("" + user.id);
            userCache.setLoggedInUserEmail(user.email);

            // A status of 10 opens ChangePasswordActivity instead of syncing; the login screen is
            // not finished on this branch.
            if(user.status == 10) {
                hideProgressDialog();
                startActivity( new Intent(LoginActivity.this, ChangePasswordActivity.class) );
            } else {
                DBHandlerUser dbHandlerUser = new DBHandlerUser(LoginActivity.this);
                User usr = dbHandlerUser.getUser(user.id);
                // Inserts the user if no row exists for this id, otherwise updates it, so a
                // repeated login does not add a duplicate.
                if(usr == null) {
                    dbHandlerUser.addUser(user);
                } else {
                    dbHandlerUser.editUser(user);
                }

                // Stats may be absent from the reply; when present they are inserted or updated in
                // the same way.
                if(userStats != null) {
                    DBHandlerUserStats dbHandlerUserStats = new DBHandlerUserStats(LoginActivity.this);
                    UserStats stats = dbHandlerUserStats.getUserStats(user.id);
                    if(stats == null) {
                        dbHandlerUserStats.addUserStats(userStats);
                    } else {
                        dbHandlerUserStats.editUserStats(userStats);
                    }
                }

                DBHandlerQuote dbHandlerQuote = new DBHandlerQuote(LoginActivity.this);
                List<Quote> quotesList = dbHandlerQuote.getQuoteList();
                Date fromDate = null;
                // With no local quotes the fetch starts from 01/01/2000; otherwise it starts from
                // the updatedOn of the last quote in the stored list.
                if(quotesList.size() == 0) {
                    try {
                        fromDate = new SimpleDateFormat("dd/MM/yyyy").parse("01/01/2000");
                    } catch (Exception e) {

                    }
                } else {
                    Quote quoteObj = quotesList.get(quotesList.size() - 1);
                    fromDate = quoteObj.updatedOn;
                }

                // If the date could not be parsed, fromDate stays null and no quote request is
                // made; no listener is registered for quotes, so the chain does not wait on them.
                if (fromDate != null) {
                    WSHandlerQuote wsHandlerQuote = new WSHandlerQuote(this);
                    wsHandlerQuote.fetchQuoteList(fromDate);
                }

                DBHandlerRealTrail dbHandlerRealTrail = new DBHandlerRealTrail(LoginActivity.this);
                // The highest locally stored trail id for this user goes with the request, and the
                // chain continues in onRealTrailListReceived.
                int maxTrailId = dbHandlerRealTrail.getMaxRealTrailId(user.getId());

                fetchAllTrails(user.id, maxTrailId);
            }
        } else if(resultCode == WSErrorCode.ERR_WRONG_USER_PWD)  {
            hideProgressDialog();
            Log.e(TAG, response);

            Toast.makeText(LoginActivity.this, "Username or Password not matching!", Toast.LENGTH_LONG).show();
        } else if(resultCode == WSErrorCode.ERR_INVALID_JSON)  {
            hideProgressDialog();

            Log.e(TAG, response);
        } else if(resultCode == WSErrorCode.ERR_NETWORK_ERROR) {
            Log.e(TAG, error.toString());
            hideProgressDialog();
        }
    }

    @Override
    public void onForgotPasswordResult(int resultCode, String resultMessage, VolleyError error) {

    }

    @Override
    public void onPasswordChanged(int resultCode, String resultMessage, VolleyError error) {

    }

    @Override
    public void onUserSearchResult(int resultCode, List<UserMini> userMinis, String response, VolleyError error) {

    }
    //endregion

    //region WSHandlerRealTrailListener
    @Override
    public void onTotalDistanceCoveredObtained(int resultCode, double totalDistanceCovered, String response, VolleyError error) {

    }

    /**
     * Registers this activity so the reply reaches onRealTrailListReceived.
     */
    private void fetchAllTrails(int userId, int maxTrailId) {
        WSHandlerRealTrail wsHandlerRealTrail = new WSHandlerRealTrail(LoginActivity.this);
        wsHandlerRealTrail.addRealTrailListener(this);
        wsHandlerRealTrail.fetchUserTrails(userId, maxTrailId);
    }

    @Override
    public void onRealTrailUploaded(int resultCode, int trailId, double netDistance, int status, String response, VolleyError error) {

    }

    @Override
    public void onRealTrailsUploaded(int resultCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTracking, VolleyError error) {

    }

    @Override
    public void onRealTrailListReceived(int resultCode, int userId, List<RealTrail> realTrailList, String response, VolleyError error) {
        // On success any received trails are stored and the chain moves on to routes; on failure
        // the rest of the sync is skipped and the app goes straight to the splash screen.
        if(resultCode == 0) {
            if(realTrailList.size() > 0) {
                DBHandlerRealTrail dbHandlerRealTrail = new DBHandlerRealTrail(LoginActivity.this);
                dbHandlerRealTrail.addRealTrails(realTrailList);
            }

            fetchAllVirtualRoutesTravelled();
        } else {
            hideProgressDialog();

            goNext();
        }
    }
    //endregion

    //region WSHandlerUserTravelRouteListener
    @Override
    public void onRouteStarted(int resultCode, UserRoute userRoute, Route route, String response, VolleyError error) {

    }

    /**
     * Sends the highest locally stored user route id for the logged-in user; the reply arrives in
     * onUserRouteListObtained.
     */
    private void fetchAllVirtualRoutesTravelled() {
        WSHandlerUserTravelRoute wsHandlerUserTravelRoute = new WSHandlerUserTravelRoute(LoginActivity.this);
        wsHandlerUserTravelRoute.addUserTravelRouteListener(this);

        DBHandlerUserRoute dbHandlerUserRoute = new DBHandlerUserRoute(LoginActivity.this);
        int maxUserRouteId = dbHandlerUserRoute.getMaxUserRouteId(getLoggedInUserId());
        wsHandlerUserTravelRoute.fetchVirtualRoutes(getLoggedInUserId(), maxUserRouteId);
    }

    private void fetchSessionDetsils() {
        WSHandlerUserTravelRoute wsHandlerUserTravelRoute = new WSHandlerUserTravelRoute(LoginActivity.this);
        wsHandlerUserTravelRoute.addUserTravelRouteListener(this);
        // Passes null for the route and the logged-in user id; the reply arrives in
        // onUserRouteObtained.
        wsHandlerUserTravelRoute.fetchUserRouteDetails(null, getLoggedInUserId());
    }

    @Override
    public void onUserRouteObtained(int resultCode, UserRoute userRoute, Route route, double walkEquivalent, UserStats userStats, String response, VolleyError error) {
        // Stores the session's user route and route before fetching milestones.
        updateUserRoute(userRoute);
        updateRoute(route);

        fetchMilestones();
    }

    @Override
    public void onUserRouteListObtained(int resultCode, List<UserRoute> userRouteList, String response, VolleyError error) {
        // The routes are stored only on success, but the chain moves on to session details either
        // way.
        if(resultCode == 0) {
            DBHandlerUserRoute dbHandlerUserRoute = new DBHandlerUserRoute(LoginActivity.this);
            dbHandlerUserRoute.addUserRoutes(userRouteList);
        }

        fetchSessionDetsils();
    }
    //endregion

    //region WSHandlerMilestoneListener
    private void fetchMilestones() {
        // The milestones are fetched for the route id saved in TrackingCache.
        TrackingCache trackingCache = new TrackingCache(LoginActivity.this);
        String routeId = trackingCache.getSelectedRouteId();
        WSHandlerMilestone wsHandlerMilestone = new WSHandlerMilestone(LoginActivity.this);
        wsHandlerMilestone.addMilestoneListener(this);
        wsHandlerMilestone.fetchMilestones(routeId);
    }

    @Override
    public void onMilestoneListObtained(int resultCode, String routeId, List<Milestone> milestoneList, String response, VolleyError error) {
        // Milestones are written only when none are stored yet for this routeId, so an existing
        // local list is kept as it is.
        DBHandlerMilestone dbHandlerMilestone = new DBHandlerMilestone(LoginActivity.this);
        List<Milestone> mList = dbHandlerMilestone.getMilestoneList(routeId);
        if(mList.size() == 0) {
            dbHandlerMilestone.addMilestones(milestoneList);
        }

        // The last step of the chain: it closes the dialog opened at sign-in and leaves the
        // screen.
        hideProgressDialog();
        goNext();
    }
    //endregion

    private void goNext() {
        // The login screen is finished before the splash screen starts, so Back from the splash
        // screen does not return here.
        finish();
        startActivity( new Intent(LoginActivity.this, SplashScreenActivity.class) );
    }
}
