/*
 * Backs the real history list. Each row shows a trail's date, route and trail names, distance in
 * kilometres, duration, a travel mode icon and a photo marker. The adapter keeps the list object
 * it was built with, and updateTrailList replaces that list's contents in place before asking the
 * list view to redraw. Rows are recycled through a ViewHolder stored in each view's tag, so
 * getView sets every changing field on each call.
 */
package com.weltefen.digital.vwt.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrail;

import java.util.List;

public class RealHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same list object for the adapter's whole lifetime; only its contents change.
     */
    private List<RealTrail> trailList;

    public RealHistoryAdapter(Context context, List<RealTrail> trailList) {
        this.context = context;
        this.trailList = trailList;
    }

    @Override
    public int getCount() {
        return trailList.size();
    }

    @Override
    public Object getItem(int position) {
        return trailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are trail ids, not positions.
        return trailList.get(position).realTrailId;
    }

    /**
     * Clears the held list and copies the given trails into it, then notifies the list view so
     * getCount and getView see the new contents.
     */
    public void updateTrailList(List<RealTrail> trailList) {
        this.trailList.clear();
        this.trailList.addAll(trailList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtDate, txtRouteName, txtTrailName, txtDistance, txtDuration;
        ImageView imgPhotos, imgTravelMode;
        // The first use of a row inflates the layout and caches its seven views in a ViewHolder;
        // later uses read them back from the tag.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.real_history_item, parent, false);

            txtDate = (TextView) convertView.findViewById(R.id.date);
            txtRouteName = (TextView) convertView.findViewById(R.id.route_name);
            txtTrailName = (TextView) convertView.findViewById(R.id.trail_name);
            txtDistance = (TextView) convertView.findViewById(R.id.distance);
            txtDuration = (TextView) convertView.findViewById(R.id.duration);
            imgPhotos = (ImageView) convertView.findViewById(R.id.imgPhotos);
            imgTravelMode = (ImageView) convertView.findViewById(R.id.imgTravelMode);

            ViewHolder viewHolder = new ViewHolder(txtDate, txtRouteName, txtTrailName, txtDistance, txtDuration, imgTravelMode, imgPhotos);
            convertView.setTag(viewHolder);
        }
        else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            txtDate = viewHolder.txtDate;
            txtRouteName = viewHolder.txtRouteName;
            txtTrailName = viewHolder.txtTrailName;
            txtDistance = viewHolder.txtDistance;
            txtDuration = viewHolder.txtDuration;
            imgTravelMode = viewHolder.imgTravelMode;
            imgPhotos = viewHolder.imgPhotos;
        }

        RealTrail trail = trailList.get(position);
        txtDate.setText(trail.date);
        // distCovered is a string that must parse as a number; it is divided by 1000 and shown in
        // km, e.g. 1500 shows as 1.50 km, formatted in the default locale.
        String distStr = String.format("%.2f", Double.parseDouble(trail.distCovered)/1000);
        txtDistance.setText(distStr + " km");
        txtRouteName.setText(trail.routeName);
        txtTrailName.setText(trail.trailName);
        // The stored time string is shown as it is, with " hr" appended.
        txtDuration.setText(trail.time + " hr");
        // Travel modes 0, 1 and 2 select the walking, running and cycling icons; any other value
        // sets no background.
        if(trail.travelMode==0) {
            imgTravelMode.setBackgroundResource(R.drawable.walking_16);
        } else if(trail.travelMode==1) {
            imgTravelMode.setBackgroundResource(R.drawable.running_16);
        } else if(trail.travelMode==2) {
            imgTravelMode.setBackgroundResource(R.drawable.cycling_16);
        }

        // Visibility is set in both branches because a recycled row may come from a trail that had
        // photos.
        if(trail.photoCount==0) {
            imgPhotos.setVisibility(View.GONE);
        }
        else {
            imgPhotos.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * The constructor takes the travel mode image before the photos image, the reverse of the
     * field declaration, so callers must pass them in that order.
     */
    private class ViewHolder {
        private TextView txtDate, txtRouteName, txtTrailName, txtDistance, txtDuration;
        private ImageView imgPhotos, imgTravelMode;

        private ViewHolder(TextView txtDate, TextView txtRouteName, TextView txtTrailName, TextView txtDistance, TextView txtDuration, ImageView imgTravelMode, ImageView imgPhotos) {
            this.txtDate = txtDate;
            this.txtRouteName = txtRouteName;
            this.txtTrailName = txtTrailName;
            this.txtDistance = txtDistance;
            this.txtDuration = txtDuration;
            this.imgTravelMode = imgTravelMode;
            this.imgPhotos = imgPhotos;
        }
    }
}
