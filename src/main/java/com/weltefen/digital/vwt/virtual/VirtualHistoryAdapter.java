/*
 * Renders each stored user route as a row with its name, its length in kilometres, the share
 * actually walked and the share expected by today if the route were walked at an even pace between
 * its start and end dates. routeDistance is in kilometres, as the row label and the ×1000 factors
 * show, while distanceCovered is used as metres. Rows are recycled through a ViewHolder kept in
 * each row's tag.
 */
package com.weltefen.digital.vwt.virtual;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.dbhandler.classes.UserRoute;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VirtualHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, not copied; updateUserRouteList clears and refills this same object, so
     * the caller's list changes with it.
     */
    private List<UserRoute> userRouteList;

    public VirtualHistoryAdapter(Context context, List<UserRoute> userRouteList) {
        this.context = context;
        this.userRouteList = userRouteList;
    }

    @Override
    public int getCount() {
        return userRouteList.size();
    }

    @Override
    public Object getItem(int position) {
        return userRouteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are user-route ids, not positions.
        return userRouteList.get(position).userRouteId;
    }

    /**
     * The argument must be a different list object from the one held: clear() runs first, so
     * passing the same list would leave it empty. notifyDataSetChanged then makes the ListView
     * redraw from the new contents.
     */
    public void updateUserRouteList(List<UserRoute> userRouteList) {
        this.userRouteList.clear();
        this.userRouteList.addAll(userRouteList);

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        // Only a new row is inflated and searched for its four text views; a recycled row brings
        // its holder in its tag.
        if (null == row) {
            LayoutInflater inflater = LayoutInflater.from(context);

            row = inflater.inflate(R.layout.virtual_history_item, parent, false);

            TextView txtDC = (TextView) row.findViewById(R.id.dc);
            TextView txtED = (TextView) row.findViewById(R.id.ed);
            TextView txtRoute = (TextView) row.findViewById(R.id.route_name);
            TextView txtDistance = (TextView) row.findViewById(R.id.distance);

            holder = new ViewHolder(txtDC, txtED, txtRoute, txtDistance);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        UserRoute userRoute = userRouteList.get(position);
        // Example: 2500 m covered on a 10 km route gives 2500 / 10000 × 100 = 25.00%. %.2f follows
        // the default locale, so the decimal mark may be a comma.
        holder.txtDistanceCovered.setText(String.format("%.2f", getReal(userRoute)) + "%");
        holder.txtExpectedDistance.setText(String.format("%.2f", getEstimated(userRoute)) + "%");
        holder.txtRouteName.setText(userRoute.routeName);
        holder.txtDistance.setText(String.format("%.2f", userRoute.routeDistance) + " km");

        return row;
    }

    private class ViewHolder {
        private TextView txtDistanceCovered;
        private TextView txtExpectedDistance;
        private TextView txtRouteName;
        private TextView txtDistance;

        private ViewHolder(TextView txtDistanceCovered, TextView txtExpectedDistance, TextView txtRouteName, TextView txtDistance) {
            this.txtDistanceCovered = txtDistanceCovered;
            this.txtExpectedDistance = txtExpectedDistance;
            this.txtRouteName = txtRouteName;
            this.txtDistance = txtDistance;
        }
    }

    // Estimated
    private double getEstimated(UserRoute userRoute) {
        // The result reduces to min(daysPassed, spanDays) / spanDays × 100. Example: a 20 km route
        // over 10 days needs 2000 m a day; 4 days after the start that is 8000 m, so 40%. Before
        // the start date daysPassed is negative and so is the result; a zero route length gives
        // 0/0, which is NaN.
        String trailStartDate = userRoute.startDate;

        String trailEndDate = userRoute.endDate;
        // A route that starts and ends on the same day spans one day.
        int endDays = Math.max(1, getCountOfDays(trailStartDate, trailEndDate));

        Double distanceToCoverDaily = (userRoute.routeDistance * 1000) / endDays;
        // Today is formatted in the same pattern so it parses like the stored dates, which also
        // drops the time of day.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        int daysPassed = getCountOfDays(trailStartDate, today);

        Log.e("==== days", String.valueOf(endDays) + " - " + String.valueOf(daysPassed));

        // Days past the end date are capped, so for a positive route length the expected share
        // never exceeds 100%.
        double distanceToBeCovered = distanceToCoverDaily * Double.valueOf(daysPassed <= endDays ? daysPassed : endDays);

        double result = (distanceToBeCovered / (userRoute.routeDistance * 1000)) * 100;
        Log.e("==== estimate rate", String.valueOf(result) + " %");

        return result;
    }

    // Real
    private double getReal(UserRoute userRoute) {
        // Covered metres over route length in metres, uncapped: walking past the route's length
        // gives more than 100%, and a zero-length route gives infinity or NaN.
        double result = (userRoute.distanceCovered / (userRoute.routeDistance * 1000)) * 100;
        Log.e("==== real rate", String.valueOf(result) + " %");

        return result;
    }

    /**
     * Counts whole days between two dd/MM/yyyy dates parsed in the default time zone. If either
     * string fails to parse, the error is only printed and diff stays 0, so the result is 0 days.
     */
    private int getCountOfDays(String startDate, String endDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        Date trailStartDate = null;
        Date trailEndDate = null;

        long diff = 0;

        try {
            trailStartDate = simpleDateFormat.parse(startDate);
            trailEndDate = simpleDateFormat.parse(endDate);

            // Example: dates 10 days apart differ by 864,000,000 ms, which divides to exactly
            // 10.0.
            diff = trailEndDate.getTime() - trailStartDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Rounded to whole days, so a span across a daylight-saving change, an hour short or long,
        // counts the same days.
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }
}
