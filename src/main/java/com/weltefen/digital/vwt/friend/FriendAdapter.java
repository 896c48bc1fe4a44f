/*
 * List adapter for user rows that runs in one of two modes fixed at construction. Search mode
 * shows an add button on each row; friends-list mode hides the button and highlights the logged-in
 * user's row. It relies on the parent's context, userList, timeRange and user-id members, and
 * passes add-button taps to an optional FriendActionListener.
 */
package com.weltefen.digital.vwt.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.user.UserAdapter;
import com.weltefen.digital.vwt.user.UserMini;

import java.util.List;

public class FriendAdapter extends UserAdapter{

    /**
     * False when built with the one-argument constructor.
     */
    private boolean forFriendAdd;
    private FriendActionListener listener = null;

    public FriendAdapter(Context context){
        super(context);
    }

    public FriendAdapter(Context context, int loginUserID, boolean forFriendAdd){
        super(context, loginUserID);
        this.forFriendAdd = forFriendAdd;

        // In add mode, timeRange 2 makes getView show walkEquivalent, since any value other than 0
        // or 1 takes that branch.
        if(forFriendAdd) timeRange = 2;
    }

    public FriendAdapter(Context context, int loginUserID, List<UserMini> friendList, boolean forFriendAdd){
        super(context, loginUserID, friendList);
        this.forFriendAdd = forFriendAdd;
    }

    public void setFriendActionListener(FriendActionListener listener) {
        this.listener = listener;
    }

    public void setFriendList(List<UserMini> friendList){
        super.setUserList(friendList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtName, txtDistance;
        Button btnAddFriend;
        // Mode-dependent visibility and the click listener are set once per inflated row; recycled
        // rows reuse them through the ViewHolderFriend tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, parent, false);

            txtName = (TextView) convertView.findViewById(R.id.txtName);
            txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
            btnAddFriend = (Button) convertView.findViewById(R.id.btnAddFriend);

            if(forFriendAdd){
                convertView.findViewById(R.id.chevron_right).setVisibility(View.GONE);
            }else {
                btnAddFriend.setVisibility(View.GONE); //hide the button
            }
            btnAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user comes from the button's tag, which is refreshed on every bind
                    // below, so a recycled row sends the request for the user it currently shows.
                    // With no listener set, the tap does nothing.
                    UserMini u = (UserMini)v.getTag();
                    if(listener != null) listener.sendFriendRequest(u);
                }
            });

            convertView.setTag(new ViewHolderFriend(txtName, txtDistance, btnAddFriend));
        } else {
            ViewHolderFriend viewHolder = (ViewHolderFriend) convertView.getTag();
            btnAddFriend = viewHolder.btnAddFriend;
            txtName = viewHolder.txtName;
            txtDistance = viewHolder.txtDistance;
        }

        UserMini u = userList.get(position);
        txtName.setText(u.fullName);

        // Distances are in metres and shown as kilometres with two decimals in the default locale;
        // for example, 12345 gives "12.35 km".
        if(timeRange == 0) txtDistance.setText(String.format("%.2f", u.getWeekEquivalent() / 1000.0) + " km");
        else if(timeRange == 1) txtDistance.setText(String.format("%.2f", u.getMonthEquivalent() / 1000.0) + " km");
        else txtDistance.setText(String.format("%.2f", u.walkEquivalent / 1000.0) + " km");
        btnAddFriend.setTag(u);

        if(forFriendAdd){
            // INVISIBLE keeps the button's space in the layout. The else branch resets a recycled
            // row whose button was hidden.
            if(u.userId == this.userId) btnAddFriend.setVisibility(View.INVISIBLE);
            else btnAddFriend.setVisibility(View.VISIBLE);
        }else{
            // Both branches set the colour, so a recycled highlighted row goes back to white.
            if(u.userId == getLoggedInUserId()) convertView.setBackgroundColor(context.getResources().getColor(R.color.darkyellow));
            else convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        return convertView;
    }


    private class ViewHolderFriend{
        private TextView txtName, txtDistance;
        private Button btnAddFriend;

        private ViewHolderFriend(TextView txtName, TextView txtDistance, Button btnAddFriend){
            this.txtName = txtName;
            this.txtDistance = txtDistance;
            this.btnAddFriend = btnAddFriend;
        }
    }

    /**
     * Receives the UserMini of the row whose add button was tapped.
     */
    public interface FriendActionListener{
        void sendFriendRequest(UserMini u);
    }

}
