/*
 * Lists the logged-in user's real trails, showing the locally stored ones at once and then asking
 * the server for more. fetchTrailList sends the highest stored trail id with the request.
 * onRealTrailListReceived stores any trails returned, rereads the full local list and pushes it
 * into RealHistoryAdapter. Tapping a row opens RealWalkViewActivity with that trail's legs,
 * distance and id, but only while a connection is present.
 */
package com.weltefen.digital.vwt.report;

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
import com.weltefen.digital.vwt.dbhandler.classes.RealTrail;
import com.weltefen.digital.vwt.wshandler.WSHandlerRealTrail;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealHistoryActivity extends BaseActivity implements WSHandlerRealTrail.WSHandlerRealTrailListener {
    private List<RealTrail> trailList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_history);

        listView = (ListView) findViewById(R.id.listRT);
        DBHandlerRealTrail realTrailHandler = new DBHandlerRealTrail(this);
        // Loaded before the click listener and adapter are set up, since both of them use it.
        trailList = realTrailHandler.getRealTrailList(getLoggedInUserId(), null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isConnectedToInternet()) {
                    // The position indexes the activity's own trailList, which after a sync is the
                    // reread list whose contents were copied into the adapter.
                    RealTrail realTrail = trailList.get(position);
                    Intent intent = new Intent(RealHistoryActivity.this, RealWalkViewActivity.class);
                    intent.putExtra("legs", realTrail.legs);
                    intent.putExtra("distance_covered", realTrail.distCovered);
                    intent.putExtra("trail_id", realTrail.getRealTrailId());
                    startActivity(intent);
                }
                else {
                    Toast.makeText(RealHistoryActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The toast reflects only local data; the server fetch below still runs and may fill the
        // list afterwards.
        if(trailList.size()==0) {
            Toast.makeText(this, "No data available!", Toast.LENGTH_LONG).show();
        }
        RealHistoryAdapter adapter = new RealHistoryAdapter(this, trailList);
        listView.setAdapter(adapter);

        fetchTrailList();
    }

    private void fetchTrailList() {
        WSHandlerRealTrail wsHandlerRealTrail = new WSHandlerRealTrail(this);
        wsHandlerRealTrail.addRealTrailListener(this);
        DBHandlerRealTrail dbHandlerRealTrail = new DBHandlerRealTrail(this);
        int userId = getLoggedInUserId();
        // The highest locally stored trail id for this user is sent along with the user id.
        int maxTrailId = dbHandlerRealTrail.getMaxRealTrailId(userId);
        wsHandlerRealTrail.fetchUserTrails(userId, maxTrailId);
    }

    @Override
    public void onRealTrailListReceived(int status, int userId, List<RealTrail> trailList, String message, VolleyError error) {
        //handle only 0 status
        if(status==0 && trailList.size()>0) {
            DBHandlerRealTrail handler = new DBHandlerRealTrail(this);
            handler.addRealTrails(trailList);
            this.trailList = handler.getRealTrailList(getLoggedInUserId(), null);

            RealHistoryAdapter adapter = (RealHistoryAdapter) listView.getAdapter();
            adapter.updateTrailList(this.trailList);
        }
    }

    /**
     * This screen makes no uploads, so both upload callbacks are left empty.
     */
    @Override
    public void onRealTrailUploaded(int errorCode, int trailId, double netDistance, int status, String message, VolleyError error) {

    }

    @Override
    public void onRealTrailsUploaded(int errorCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTracking, VolleyError error) {

    }
}
