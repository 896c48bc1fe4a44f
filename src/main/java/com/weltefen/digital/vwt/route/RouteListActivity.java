/*
 * Lists the routes for a chosen continent and opens a chosen route on a map. onCreate wires the
 * back button, an empty RouteAdapter and a disabled spinner, then asks WSHandlerContinent for
 * continents. When they arrive, a prompt entry with id 0 is put first, and picking any other
 * continent asks WSHandlerRoute for that continent's routes, whose reply replaces the adapter's
 * rows. Tapping a row while online starts RouteMapActivity with the route's legs, name and
 * distance.
 */
package com.weltefen.digital.vwt.route;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.classes.Continent;
import com.weltefen.digital.vwt.dbhandler.classes.Route;
import com.weltefen.digital.vwt.wshandler.WSHandlerContinent;
import com.weltefen.digital.vwt.wshandler.WSHandlerRoute;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

public class RouteListActivity extends BaseActivity implements WSHandlerContinent.WSHandlerContinentListener,WSHandlerRoute.WSHandlerRouteListener {


    private ListView listView;
    /**
     * Used by the click handler to find the tapped route; it starts as the same list the adapter
     * holds and is replaced by each route reply.
     */
    private List<Route> routeList;
    private MaterialSpinner continentSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_list);

        Button buttonBack = (Button) findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.list_routes);
        routeList = new ArrayList<>();
        RouteAdapter adapter = new RouteAdapter(this,routeList);
        listView.setAdapter(adapter);

        continentSpinner = (MaterialSpinner) findViewById(R.id.continent_spinner);
        // Until continents arrive, the spinner shows one disabled placeholder with id 0, the same
        // id the selection listener skips.
        Continent continent = new Continent();
        continent.setId(0);
        continent.setContinent("Loading...");
        List<Continent> continentList = new ArrayList<Continent>();
        continentList.add(continent);
        continentSpinner.setItems(continentList);
        continentSpinner.setEnabled(false);

        WSHandlerContinent wsHandlerContinent = new WSHandlerContinent(this);
        wsHandlerContinent.addContinentListener(this);
        wsHandlerContinent.fetchContinents();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When isConnectedToInternet returns false, the tap is ignored and no map screen
                // opens.
                if (isConnectedToInternet()) {
                    Route route = routeList.get(position);

                    Intent routeMapActivity = new Intent(RouteListActivity.this, RouteMapActivity.class);
                    // These keys are the ones RouteMapActivity reads in onCreate; renaming one on
                    // either side leaves the name or legs null, or the distance at 0.0, there.
                    routeMapActivity.putExtra("legs", route.legs);
                    routeMapActivity.putExtra("route_name", route.routename);
                    routeMapActivity.putExtra("distance", route.routeTotalDistance);
                    RouteListActivity.this.startActivity(routeMapActivity);
                }

            }

        });

    }

    @Override
    public void onContinentListObtained(int statusCode, List<Continent> continentList, String statusMessage, VolleyError error) {

        // Only the list is checked, not statusCode: a null or empty list, whatever the status,
        // leaves the spinner disabled with a single message item.
        if (continentList != null && continentList.size() != 0) {
            Continent continent = new Continent();
            continent.setId(0);
            continent.setContinent("Select continent");
            // Puts the prompt in front, changing the handler's list in place; for example, [Europe
            // id 3] becomes [Select continent id 0, Europe id 3], and picking position 1 calls
            // loadRoutes(3).
            continentList.add(0,continent);
            continentSpinner.setItems(continentList);
            continentSpinner.setEnabled(true);

            continentSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Continent>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Continent item) {
                    // Id 0 marks the prompt, so choosing it loads nothing and leaves the current
                    // rows as they are.
                    if (item.getId() != 0) {
                        loadRoutes(item.getId());
                    }
                }
            });

        } else {
            continentSpinner.setItems(new String[] {"No continent available"});
            continentSpinner.setEnabled(false);
        }

    }

    private void loadRoutes(int continentId) {

        // Each selection builds a new handler; its reply comes to onRouteListObtained and replaces
        // the rows, whichever continent it is for.
        WSHandlerRoute wsHandlerRoute = new WSHandlerRoute(this);
        wsHandlerRoute.addRouteListener(this);
        wsHandlerRoute.fetchRoutes(continentId);
    }

    @Override
    public void onRouteListObtained(int statusCode, int continentId, List<Route> routeListResponse, String statusMessage, VolleyError error) {

        // Only status 0 keeps the response; any other status, or a null or empty response, shows
        // an empty list.
        if (statusCode == 0) {

            if (routeListResponse == null || routeListResponse.size() == 0) {
                routeList = new ArrayList<>();
            } else {
                routeList = routeListResponse;
            }

        } else {
            routeList = new ArrayList<>();
        }

        // The adapter still holds the list made in onCreate and copies these routes into it. From
        // here on the two lists are separate objects holding the same routes in the same order,
        // which keeps click positions matched to rows.
        RouteAdapter adapter = (RouteAdapter) listView.getAdapter();
        if (adapter != null) {
            adapter.updateRouteList(routeList);
        }
    }

    /**
     * Required by the route listener interface; this screen does nothing with route details.
     */
    @Override
    public void onRouteDetailsObtained(int statusCode, Route route, String statusMessage, VolleyError error) {

    }

    /**
     * Feeds the ListView from one list it keeps for its whole life; item ids are the routes' id
     * values.
     */
    class RouteAdapter extends BaseAdapter {

        private Context context;
        private List<Route> routeList;

        public RouteAdapter(Context context,List<Route> routeList) {
            this.context = context;
            this.routeList = routeList;
        }

        @Override
        public int getCount() {

            return routeList.size();
        }

        @Override
        public Object getItem(int position) {

            return routeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return routeList.get(position).id;
        }

        public void updateRouteList(List<Route> newList) {
            // The clear comes before addAll, so passing the adapter's own list would leave it
            // empty; callers must pass a different list.
            routeList.clear();
            routeList.addAll(newList);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            TextView txtViewRouteName;
            TextView txtViewDistance;
            TextView textMilestone;

            // A new row is inflated and its three text views are cached in a ViewHolder tag; a
            // recycled row reuses that tag instead of searching again.
            if (view == null) {
                LayoutInflater mInflater = LayoutInflater.from(context);
                view = mInflater.inflate(R.layout.route_item, parent,false);
                txtViewRouteName = (TextView)view.findViewById(R.id.route_name);
                txtViewDistance = (TextView)view.findViewById(R.id.route_distance);
                textMilestone = (TextView) view.findViewById(R.id.milestone_count);
                ViewHolder viewHolder = new ViewHolder(txtViewRouteName,txtViewDistance,textMilestone);
                view.setTag(viewHolder);
            } else {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                txtViewRouteName = viewHolder.txtName;
                txtViewDistance = viewHolder.txtDistance;
                textMilestone = viewHolder.txtMilestoneCount;
            }

            Route route = routeList.get(position);
            txtViewRouteName.setText(route.routename);
            // Two decimals in the default locale, so 12.345 shows as 12.35 KM.
            txtViewDistance.setText(String.format("%.2f KM", route.routeTotalDistance));
            // The milestone count is always blanked, so a recycled row never keeps old text.
            textMilestone.setText("");
            if (route.isCompleted()) {
                txtViewRouteName.setTextColor(Color.rgb(97,168,50));
            } else {
                // The distance keeps the row's default colour, which a recycled name must get back.
                txtViewRouteName.setTextColor(txtViewDistance.getTextColors());
            }

            return view;
        }

        private class ViewHolder {
            private TextView txtName;
            private TextView txtDistance;
            private TextView txtMilestoneCount;

            private ViewHolder(TextView txtName,TextView txtDistance, TextView txtMilestoneCount) {
                this.txtName = txtName;
                this.txtDistance = txtDistance;
                this.txtMilestoneCount = txtMilestoneCount;
            }
        }
    }


}
