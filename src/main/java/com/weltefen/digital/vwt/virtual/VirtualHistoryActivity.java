/*
 * Shows the logged-in user's virtual route history from the local database at once, then, when
 * online, requests routes from the web service along with the highest user-route id already
 * stored. onUserRouteListObtained saves any returned routes, reloads the user's full list from the
 * database and pushes it into the adapter created in onCreate. Tapping a row opens the real-walk
 * history for that row's route, but only while connected. The other three listener callbacks do
 * nothing here.
 */
package com.weltefen.digital.vwt.virtual;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;
import com.weltefen.digital.vwt.dbhandler.classes.UserStats;
import com.weltefen.digital.vwt.wshandler.WSHandlerUserTravelRoute;

import java.util.List;

public class VirtualHistoryActivity extends BaseActivity implements WSHandlerUserTravelRoute.WSHandlerUserTravelRouteListener {

    /**
     * Indexed by row position in the click handler, so it must hold the same rows in the same
     * order as the adapter shows; onUserRouteListObtained keeps the two in step by handing its
     * reloaded list to the adapter.
     */
    private List<UserRoute> userRouteList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_history);

        listView = (ListView) findViewById(R.id.listVT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isConnectedToInternet()) {
                    UserRoute userRoute = userRouteList.get(position);
                    Intent intent = new Intent(VirtualHistoryActivity.this, VirtualToRealHistoryActivity.class);
                    // VirtualToRealHistoryActivity reads this value back with getStringExtra under
                    // the same key.
                    intent.putExtra("route_id", userRoute.routeId);
                    startActivity(intent);
                } else {
                    Toast.makeText(VirtualHistoryActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        DBHandlerUserRoute dbHandlerUserRoute = new DBHandlerUserRoute(this);
        // Stored rows are shown first, so the screen works offline; the network fetch below can
        // only add to them.
        userRouteList = dbHandlerUserRoute.getUserRouteList(getLoggedInUserId());

        VirtualHistoryAdapter adapter = new VirtualHistoryAdapter(this, userRouteList);
        listView.setAdapter(adapter);

        if (isConnectedToInternet()) {
            fetchVirtualRoutesTravelled();
        }
    }

    private void fetchVirtualRoutesTravelled() {
        WSHandlerUserTravelRoute wsHandlerUserTravelRoute = new WSHandlerUserTravelRoute(this);
        wsHandlerUserTravelRoute.addUserTravelRouteListener(this);

        // The request carries the highest user-route id already stored for this user next to the
        // user id; the answer arrives in onUserRouteListObtained.
        int maxRouteId = new DBHandlerUserRoute(this).getMaxUserRouteId(getLoggedInUserId());
        wsHandlerUserTravelRoute.fetchVirtualRoutes(getLoggedInUserId(), maxRouteId);
    }

    @Override
    public void onUserRouteObtained(int status, UserRoute userRoute, Route route, double walkEquivalent, UserStats userStats, String errorMessage, VolleyError errorObject) {

    }

    @Override
    public void onUserRouteListObtained(int status, List<UserRoute> userRouteList, String errorMessage, VolleyError errorObject) {
        // Status 0 is success; any other status, or an empty list, leaves the shown rows as they
        // are.
        if (status == 0) {
            if (userRouteList.size() > 0) {
                DBHandlerUserRoute dbHandlerUserRoute = new DBHandlerUserRoute(this);
                dbHandlerUserRoute.addUserRoutes(userRouteList);

                // Reloading from the database instead of showing the response alone puts old and
                // new rows in one list.
                this.userRouteList = dbHandlerUserRoute.getUserRouteList(getLoggedInUserId());

                // The adapter set in onCreate is refreshed in place rather than replaced.
                VirtualHistoryAdapter adapter = (VirtualHistoryAdapter) listView.getAdapter();
                if (adapter != null) {
                    adapter.updateUserRouteList(this.userRouteList);
                }
            }
        }
    }

    @Override
    public void onRouteStarted(int status, UserRoute userRoute, Route route, String errorMessage, VolleyError errorObject) {

    }

    @Override
    public void onTotalDistanceCoveredObtained(int status, double distanceCovered, String errorMessage, VolleyError errorObject) {

    }
}
