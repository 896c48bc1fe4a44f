/*
 * Lets the logged-in user pick a virtual route, then hands off to NewLocActivity once a route is
 * active. On creation it moves on at once if the local database already holds a user route;
 * otherwise it asks the server for the user's route session. The continent list is fetched in
 * either case, and each continent picked triggers a route fetch. Pressing start validates the form
 * and asks the server to start the route. On success the route and user route are stored locally,
 * the route id is cached, and milestones are fetched before control passes to NewLocActivity or to
 * a registered RouteSelectionListener.
 */
package com.weltefen.digital.vwt.route;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerMilestone;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRoute;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.Continent;
import com.weltefen.digital.vwt.dbhandler.classes.Milestone;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.utils.TraceHelper;
import com.weltefen.digital.vwt.wshandler.WSHandlerContinent;
import com.weltefen.digital.vwt.wshandler.WSHandlerMilestone;
import com.weltefen.digital.vwt.wshandler.WSHandlerRoute;
import com.weltefen.digital.vwt.wshandler.WSHandlerUserTravelRoute;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.jaredrummler.materialspinner.MaterialSpinnerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The route-details, total-distance and user-route-list callbacks are left empty, so only the
 * remaining listener callbacks drive this screen.
 */
public class RouteSelectionActivity extends BaseActivity implements WSHandlerContinent.WSHandlerContinentListener, WSHandlerRoute.WSHandlerRouteListener, WSHandlerUserTravelRoute.WSHandlerUserTravelRouteListener, WSHandlerMilestone.WSHandlerMilestoneListener {

    private static final String TAG = "RouteSelectionActivity";

    private MaterialSpinner continentSpinner;
    private MaterialSpinner routeSpinner;
    private Button btnStart;
    private EditText txtStartDate;
    private EditText txtEndDate;

    /**
     * Set only through setRouteSelectionListener; decides where onMilestoneListObtained sends the
     * user once a route has started.
     */
    private RouteSelectionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_selection);

        continentSpinner = findViewById(R.id.continent_spinner);
        // A placeholder with id 0 fills the spinner until onContinentListObtained replaces it, and
        // the spinner stays disabled so validateFields rejects the form meanwhile.
        Continent noSelectionContinent = new Continent();
        noSelectionContinent.setId(0);
        noSelectionContinent.setContinent("Loading...");
        List<Continent> continents = new ArrayList<Continent>();
        continents.add(noSelectionContinent);
        continentSpinner.setItems(continents);
        continentSpinner.setEnabled(false);

        routeSpinner = findViewById(R.id.route_spinner);
        // Stays disabled until onRouteListObtained receives a non-empty list for the chosen
        // continent.
        routeSpinner.setItems("Please select a continent/country first");
        routeSpinner.setEnabled(false);

        txtStartDate = findViewById(R.id.start_date);
        // Neither date field takes keyboard input: the start date keeps the value set below, and
        // the end date can only be changed through the date picker opened by its click listener.
        txtStartDate.setFocusable(false);
        txtEndDate = findViewById(R.id.end_date);
        txtEndDate.setFocusable(false);
        txtEndDate.setClickable(true);

        btnStart = findViewById(R.id.route_start_btn);

        // Started whichever branch the end of onCreate takes; the result arrives in
        // onContinentListObtained.
        WSHandlerContinent wsHandlerContinent = new WSHandlerContinent(this);
        wsHandlerContinent.addContinentListener(this);
        wsHandlerContinent.fetchContinents();

        // Both date fields use day/month/four-digit-year with slashes, the same pattern
        // endDatePickerListener writes, so startNewRoute sends two strings in one format.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        txtStartDate.setText(sdf.format(new Date()));

        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with today's year, month and day; Calendar.MONTH is
                // zero-based, which is what DatePickerDialog expects.
                Calendar now = Calendar.getInstance();

                DatePickerDialog dialog = new DatePickerDialog(
                        RouteSelectionActivity.this,
                        endDatePickerListener,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                //Min date should be exactly one day from today.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() + (24 * 60 * 60 * 1000));
                dialog.show();
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewRoute();
            }
        });

        // A stored user route means a route is already under way, so the form is skipped;
        // otherwise onUserRouteObtained decides from the server's answer.
        DBHandlerUserRoute dbHandlerUserRoute = new DBHandlerUserRoute(this);
        UserRoute userRoute = dbHandlerUserRoute.getUserRouteForUser(getLoggedInUserId());
        if (userRoute != null) {
            //The user is in middle of a planned route
            moveOn();
        } else {
            fetchVirtualRouteSessionForUser(); //Check from server whether user has an existing route to pursue
        }
    }

    /**
     * The route spinner is enabled only after onRouteListObtained fills it with Route objects,
     * which is why the cast below holds once validation passes.
     */
    private void startNewRoute() {
        if (validateFields() == true) {
            // The dialog stays up until onRouteStarted reports a failure or
            // onMilestoneListObtained ends the chain.
            showProgressDialog();
            Route selectedRoute = (Route) routeSpinner.getItems().get(routeSpinner.getSelectedIndex());

            String startDate = txtStartDate.getText().toString();
            String endDate = txtEndDate.getText().toString();

            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "RouteSelectionActivity - New route selected - " + selectedRoute.getRoutename());

            WSHandlerUserTravelRoute wsHandlerUserTravelRoute = new WSHandlerUserTravelRoute(this);
            wsHandlerUserTravelRoute.addUserTravelRouteListener(this);
            wsHandlerUserTravelRoute.requestRouteStart(selectedRoute, getLoggedInUserId(), startDate, endDate);
        }
    }

    /**
     * Hides every form control before leaving; showNewLocActivity then finishes this activity, so
     * it is not left on the back stack.
     */
    private void moveOn() {
        continentSpinner.setVisibility(View.GONE);
        routeSpinner.setVisibility(View.GONE);
        txtStartDate.setVisibility(View.GONE);
        txtEndDate.setVisibility(View.GONE);
        btnStart.setVisibility(View.GONE);

        showNewLocActivity(false);
    }

    /**
     * isFirstTime adds the play_intro extra, and is passed as true only from
     * onMilestoneListObtained after a freshly started route.
     */
    private void showNewLocActivity(boolean isFirstTime) {
        Intent intent = new Intent(RouteSelectionActivity.this, NewLocActivity.class);
        if (isFirstTime) {
            intent.putExtra("play_intro", true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Checks run in order and stop at the first failure, flagging only that field; true comes back
     * only when every check passes.
     */
    private boolean validateFields() {
        if (!continentSpinner.isEnabled()) {
            continentSpinner.setError("Invalid Data!");
        } else if (!routeSpinner.isEnabled()) {
            routeSpinner.setError("Invalid Data!");
        } else if (TextUtils.isEmpty(txtStartDate.getText())) {
            txtStartDate.setError("Invalid Data!");
        } else if (TextUtils.isEmpty(txtEndDate.getText())) {
            txtEndDate.setError("Invalid Data!");
        } else if (txtStartDate.getText().equals(txtEndDate.getText())) {
            txtStartDate.setError("Start Date and End Date can't be same!");
            txtEndDate.setError("Start Date and End Date can't be same!");
        } else if (!routeSpinner.isEnabled()) {
            Toast.makeText(this, "No routes available!", Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onContinentListObtained(int errorCode, List<Continent> continentList, String result, VolleyError error) {
        if (errorCode == 0) {
            if (continentList == null || continentList.size() == 0) {
                continentSpinner.setItems(new String[]{"No continent/country available"});
                continentSpinner.setEnabled(false);
            } else {
                // A selectable placeholder with id 0 is inserted at index 0 of the received list,
                // so the listener below recognises it by id.
                Continent noSelectionContinent = new Continent();
                noSelectionContinent.setId(0);
                noSelectionContinent.setContinent("Select Continent/Country");
                continentList.add(0, noSelectionContinent);
                continentSpinner.setItems(continentList);
                continentSpinner.setEnabled(true);
                continentSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MaterialSpinner materialSpinner, int i, long l, Object o) {
                        Continent c =(Continent) o;
                        // Id 0 is the placeholder, so instead of fetching routes the route spinner
                        // is reset and disabled.
                        if (c.getId() != 0) {
                            loadRoutes(c.getId());
                        } else {
                            routeSpinner.setItems(new String[]{"No route available"});
                            routeSpinner.setEnabled(false);
                        }
                    }
                });
            }
        } else {
            continentSpinner.setItems(new String[]{"No continent/country available"});
            continentSpinner.setEnabled(false);
        }
    }

    /**
     * Each selection creates a new handler, and its reply comes back through onRouteListObtained.
     */
    private void loadRoutes(int continentId) {
        WSHandlerRoute wsHandlerRoute = new WSHandlerRoute(this);
        wsHandlerRoute.addRouteListener(this);
        wsHandlerRoute.fetchRoutes(continentId);
    }

    @Override
    public void onRouteDetailsObtained(int errorCode, Route route, String result, VolleyError error) {
    }

    @Override
    public void onRouteListObtained(int errorCode, int continentId, List<Route> routeList, String result, VolleyError error) {
        if (errorCode == 0) {
            if (routeList == null || routeList.size() == 0) {
                routeSpinner.setItems(new String[]{"No route available"});
                routeSpinner.setEnabled(false);
            } else {

                routeSpinner.setItems(routeList);
                routeSpinner.setEnabled(true);

                //Update completion status of each route.
                List<UserRoute> userRouteList = new DBHandlerUserRoute(this).getUserRouteList(getLoggedInUserId());
                HashMap<String, Route> mapRouteList = new HashMap<>();
                for (Route route : routeList) {
                    mapRouteList.put(route.routeId, route);
                }

                for (UserRoute userRoute : userRouteList) {
                    Route route = mapRouteList.get(userRoute.routeId);
                    if (route != null) {
                        route.setCompletionStatus(userRoute.status);
                    }
                }

                // Replaces the adapter that setItems created, so completed routes are drawn in
                // green; it is built after the statuses above are set.
                RouteSpinnerAdapter routeSpinnerAdapter = new RouteSpinnerAdapter(this, routeList);
                routeSpinner.setAdapter(routeSpinnerAdapter);
            }
        } else {
            routeSpinner.setItems(new String[]{"No route available"});
            routeSpinner.setEnabled(false);
        }
    }

    public void setRouteSelectionListener(RouteSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRouteStarted(int errorCode, UserRoute userRoute, Route route, String result, VolleyError error) {
        if (errorCode == 0) {
            log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside in onRouteStarted");

            DBHandlerRoute dbHandlerRoute = new DBHandlerRoute(this);
            dbHandlerRoute.removeAllRoutes();

            dbHandlerRoute.addRoute(route);

            DBHandlerUserRoute dbHandlerUserRoute = new DBHandlerUserRoute(this);
            dbHandlerUserRoute.addUserRoute(userRoute);

            TrackingCache cache = new TrackingCache(this);
            // fetchMilestones reads the route id back from this cache, so this write must come
            // before the call below.
            cache.setSelectedRoutId(route.routeId);

            fetchMilestones();
        } else {
            if (error != null) {
                Log.e(TAG, "Error in onRouteStarted:" + error.toString());
                log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Error in onRouteStarted:" + error.toString());
            }
            hideProgressDialog();
        }
    }

    @Override
    public void onTotalDistanceCoveredObtained(int errorCode, double distance, String result, VolleyError error) {
    }

    @Override
    public void onUserRouteObtained(int errorCode, UserRoute userRoute, Route route, double walkEquivalent, UserStats userStats, String result, VolleyError error) {

        if (errorCode == 0) {
            Log.e(TAG, "onUserRouteObtained.response:" + result);
            hideProgressDialog();
            if (userRoute == null) {
                //This is a fresh user.
                //Hence show the "route selection" UI
                continentSpinner.setVisibility(View.VISIBLE);
                routeSpinner.setVisibility(View.VISIBLE);
                txtStartDate.setVisibility(View.VISIBLE);
                txtEndDate.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.VISIBLE);
            } else {
                updateUserRoute(userRoute);  //Update local DB for user route
                updateRoute(route);//Update local DB for route

                // routeDistance is multiplied by 1000 so it can be compared with distanceCovered.
                // For example, 12.5 becomes 12500: a covered 9000 counts as unfinished and opens
                // NewLocActivity, while 12500 or more counts as completed.
                double totalDistanceReachedInMeters = userRoute.routeDistance * 1000.0;
                if (totalDistanceReachedInMeters > userRoute.distanceCovered) {
                    //The user started a virtual route already and he is not completed yet.
                    //Hence show the "Actual Routing" UI
                    showNewLocActivity(false);
                } else {
                    //The user completed his planned route.
                    updateUserTravelRoute("" + userRoute.distanceCovered);

                    //Show route selection UI
                    continentSpinner.setVisibility(View.VISIBLE);
                    routeSpinner.setVisibility(View.VISIBLE);
                    txtStartDate.setVisibility(View.VISIBLE);
                    txtEndDate.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.e(TAG, "onUserRouteObtained.errorCode:" + errorCode);
            if (error != null) {
                Log.e(TAG, error.toString());
            }
            hideProgressDialog();
        }
    }

    @Override
    public void onUserRouteListObtained(int errorCode, List<UserRoute> userRouteList, String result, VolleyError error) {
    }

    /**
     * Passes null as the first argument along with the logged-in user id; the reply arrives in
     * onUserRouteObtained.
     */
    private void fetchVirtualRouteSessionForUser() {
        WSHandlerUserTravelRoute wsHandlerUserTravelRoute = new WSHandlerUserTravelRoute(this);
        wsHandlerUserTravelRoute.addUserTravelRouteListener(this);
        wsHandlerUserTravelRoute.fetchUserRouteDetails(null, getLoggedInUserId());
    }

    private void updateUserTravelRoute(String distanceCoveredInKMs) {
    }

    //Fetch milestones for use in this route.
    private void fetchMilestones() {
        TrackingCache trackingCache = new TrackingCache(this);
        // The id is read from TrackingCache, written just before in onRouteStarted, rather than
        // passed in as an argument.
        String routeId = trackingCache.getSelectedRouteId();

        WSHandlerMilestone milestoneAPI = new WSHandlerMilestone(this);
        milestoneAPI.addMilestoneListener(this);
        milestoneAPI.fetchMilestones(routeId);
    }

    @Override
    public void onMilestoneListObtained(int errorCode, String routeId, List<Milestone> milestoneList, String result, VolleyError error) {
        log(TraceHelper.getCurrentFileName(), TraceHelper.getCurrentMethodName(), "Inside in onMilestoneListObtained");

        DBHandlerMilestone dbHandlerMilestone = new DBHandlerMilestone(this);
        // On success stored milestones are cleared first; the received list is added only if none
        // remain for routeId. A failed request keeps what is stored.
        if (errorCode == 0) {
            dbHandlerMilestone.removeAllMilestones();
            List<Milestone> allMilestones = dbHandlerMilestone.getMilestoneList(routeId);
            if (allMilestones.size() == 0) {
                dbHandlerMilestone.addMilestones(milestoneList);
            }
        }
        hideProgressDialog();

        // With no listener, NewLocActivity opens with the intro flag. With a listener, the caller
        // receives routeId and this activity closes.
        if (listener == null) {
            showNewLocActivity(true);
        } else {
            listener.onRouteSelected(routeId);
            finish();
        }
    }

    /**
     * Builds a Calendar from the picked day, keeping the current time of day, and writes it in the
     * same pattern as the start date. monthOfYear is zero-based like Calendar.MONTH, so it is
     * passed straight through.
     */
    DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtEndDate.setText(sdf.format(calendar.getTime()));
        }
    };

    /**
     * Colours completed routes green (RGB 97, 168, 50) and uses the default text colour otherwise.
     * It casts every item to Route, so it is only given route lists.
     */
    class RouteSpinnerAdapter extends MaterialSpinnerAdapter {

        public RouteSpinnerAdapter(Context context, List<Route> items) {
            super(context, items);
        }

        @Override
        public int getItemTextColor(int position) {
            Route route = (Route) getItem(position);

            if (route.isCompleted()) {
                return Color.rgb(97, 168, 50);
            } else {
                return super.getItemTextColor(position);
            }
        }
    }

    /**
     * Lets a caller receive the started route's id instead of this activity opening
     * NewLocActivity.
     */
    public interface RouteSelectionListener {
        void onRouteSelected(String routeId);
    }
}
