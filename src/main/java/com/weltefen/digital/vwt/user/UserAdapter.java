/*
 * An adapter that fills a list with user rows from a list of UserMini. getView picks the week,
 * month or all-time value based on timeRange, shows it in km, and gives the row whose userId
 * matches the stored one a different background. Both setters call notifyDataSetChanged, so the
 * list redraws after each change.
 */
package com.weltefen.digital.vwt.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists users with their walk equivalent for the chosen time range (0 week, 1 month, 2 all time);
 * the logged-in user's row is highlighted.
 */
public class UserAdapter extends BaseAdapter {

    protected Context context;
    protected List<UserMini> userList = new ArrayList<>();
    protected int userId;
    /**
     * Starts at 0, the week value. Any value other than 0 or 1 shows the all-time value.
     */
    protected int timeRange = 0;

    /**
     * userId stays 0 here, so no row is highlighted unless a listed user has id 0.
     */
    public UserAdapter(Context context) {
        this.context = context;
    }

    public UserAdapter(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    public UserAdapter(Context context, int userId, List<UserMini> userList) {
        this(context, userId);
        setUserList(userList);
    }

    public void setUserList(List<UserMini> userList) {
        // A null list becomes an empty one, so getCount never fails. The caller's list is stored
        // as is, not copied, so later edits to it appear after the next notify.
        this.userList = userList == null ? new ArrayList<UserMini>() : userList;
        notifyDataSetChanged();
    }

    public void setTimeRange(int timeRange) {
        this.timeRange = timeRange;
        notifyDataSetChanged();
    }

    protected int getLoggedInUserId() {
        return userId;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the user's id as the row id, so the same user keeps the same id wherever they sit
        // in the list.
        return userList.get(position).userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, parent, false);
            // The button is hidden only when a row is inflated. A recycled convertView already has
            // it hidden.
            convertView.findViewById(R.id.btnAddFriend).setVisibility(View.GONE);
        }
        UserMini u = userList.get(position);
        ((TextView) convertView.findViewById(R.id.txtName)).setText(u.fullName);
        // For example, timeRange 1 reads month_equivalent from distances, and that gives 0 when
        // the key is absent.
        double distance = timeRange == 0 ? u.getWeekEquivalent() : timeRange == 1 ? u.getMonthEquivalent() : u.walkEquivalent;
        ((TextView) convertView.findViewById(R.id.txtDistance)).setText(String.format("%.2f", distance / 1000.0) + " km");
        // Set on every bind, because a recycled row would otherwise keep the previous user's
        // colour.
        convertView.setBackgroundColor(context.getResources().getColor(u.userId == userId ? R.color.darkyellow : R.color.white));
        return convertView;
    }
}
