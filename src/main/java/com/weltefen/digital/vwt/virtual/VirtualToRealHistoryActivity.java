/*
 * Lists the user's real walks for one virtual route, whose id comes from the "route_id" extra.
 * Stored trails are shown at once; when online and a selected route exists, the user's trails are
 * requested with the highest stored trail id, and onRealTrailListReceived stores them and reloads
 * this route's list into the adapter. Tapping a row opens RealWalkViewActivity with that trail's
 * legs, distance and id while connected. The two upload callbacks do nothing here.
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
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrail;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRoute;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrail;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.report.RealHistoryAdapter;
import com.weltefen.digital.vwt.report.RealWalkViewActivity;
import com.weltefen.digital.vwt.wshandler.WSHandlerRealTrail;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualToRealHistoryActivity extends BaseActivity implements WSHandlerRealTrail.WSHandlerRealTrailListener {

    /**
     * Indexed by row position in the click handler, so it must match the adapter's rows;
     * onRealTrailListReceived reloads it and passes the same list to the adapter.
     */
    private List<RealTrail> trailList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_to_real_history);

        Intent intent = getIntent();
        String routeId = intent.getStringExtra("route_id");

        int loggedInUserId = getLoggedInUserId();

        DBHandlerRealTrail dbHandlerRealTrail = new DBHandlerRealTrail(this);
        // Stored trails are filtered by both user and route id.
        trailList = dbHandlerRealTrail.getRealTrailList(loggedInUserId, routeId);

        if (isConnectedToInternet()) {
            Route route = DBHandlerRoute.getSelectedRoute(this);
            // The request needs a selected route but is made for the user as a whole; the route
            // filter is applied only when the list is reloaded from the database.
            if (route != null) {
                // The highest stored trail id for this user is sent with the request next to the
                // user id.
                fetchAllTrails(loggedInUserId, dbHandlerRealTrail.getMaxRealTrailId(loggedInUserId));
            }
        }

        listView = (ListView) findViewById(R.id.listRT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isConnectedToInternet()) {
                    RealTrail realTrail = trailList.get(position);

                    Intent intent = new Intent(VirtualToRealHistoryActivity.this, RealWalkViewActivity.class);
                    // RealWalkViewActivity reads these three extras under the same keys.
                    intent.putExtra("legs", realTrail.legs);
                    intent.putExtra("distance_covered", realTrail.distCovered);
                    intent.putExtra("trail_id", realTrail.getRealTrailId());
                    startActivity(intent);
                } else {
                    Toast.makeText(VirtualToRealHistoryActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        // A null list gets no adapter; an empty one still gets an adapter along with the "No data
        // available!" toast.
        if (trailList != null) {
            if (trailList.size() == 0) {
                Toast.makeText(this, "No data available!", Toast.LENGTH_LONG).show();
            }

            RealHistoryAdapter adapter = new RealHistoryAdapter(this, trailList);
            listView.setAdapter(adapter);
        }
    }

    private void fetchAllTrails(int userId, int maxRealTrailId) {
        WSHandlerRealTrail wsHandlerRealTrail = new WSHandlerRealTrail(this);
        wsHandlerRealTrail.addRealTrailListener(this);
        wsHandlerRealTrail.fetchUserTrails(userId, maxRealTrailId);
    }

    @Override
    public void onRealTrailUploaded(int errorCode, int trailId, double netDistance, int status, String errorMessage, VolleyError errorObject) {

    }

    @Override
    public void onRealTrailsUploaded(int errorCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTracking, VolleyError errorObject) {

    }

    @Override
    public void onRealTrailListReceived(int status, int userId, List<RealTrail> realTrailList, String errorMessage, VolleyError errorObject) {
        // Status 0 is success; any other status, or an empty list, leaves the shown rows
        // unchanged.
        if (status == 0) {
            if (realTrailList.size() > 0) {
                DBHandlerRealTrail dbHandlerRealTrail = new DBHandlerRealTrail(this);
                dbHandlerRealTrail.addRealTrails(realTrailList);

                // The route id is read from the intent again because onCreate keeps it only in a
                // local variable.
                String routeId = getIntent().getStringExtra("route_id");
                trailList = dbHandlerRealTrail.getRealTrailList(userId, routeId);

                // The adapter set in onCreate is refreshed in place with the reloaded list.
                RealHistoryAdapter adapter = (RealHistoryAdapter) listView.getAdapter();
                adapter.updateTrailList(trailList);
            }
        }
    }
}
