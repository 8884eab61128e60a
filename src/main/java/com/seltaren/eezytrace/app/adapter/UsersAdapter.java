/*
 * Turns each UserToConnectBean in the list into one row showing the user's name, profile label, an
 * alert marker and a password-lock marker. The first time a row is built, getView inflates the
 * layout given to the constructor and stores its child views in a ViewHolder kept as the row's
 * tag. Later calls on a recycled row take the holder back from that tag and only rebind the data.
 * getItem and getCount read the same list that is handed to the superclass, so the adapter and its
 * caller share that list.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.UserToConnectBean;

import java.util.List;

/**
 * This adapter is used to display available users.
 * Displays user profile information.
 *
 */
public class UsersAdapter extends EezyTraceSingleAdapter<UserToConnectBean> {

    private final Context                       mContext;

    /**
     * Kept by reference, not copied; getItem calls get directly, so a position outside the list
     * throws IndexOutOfBoundsException.
     */
    private final List<UserToConnectBean>       mUserToConnects;

    /**
     * Despite the constructor parameter name, this is the row layout that getView inflates for
     * each new row.
     */
    private final int                           mResourceLayout;

    private final LayoutInflater mLayoutInflater;

    public UsersAdapter(Context context,
                        int textViewResourceId,
                        List<UserToConnectBean> userToConnects) {
        super(context, textViewResourceId, userToConnects);
        this.mContext = context ;
        this.mUserToConnects = userToConnects;
        this.mResourceLayout = textViewResourceId;
        // Built once from the context and reused for every inflated row.
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public UserToConnectBean  getItem(int position) {
        return mUserToConnects.get(position);
    }

    @Override
    public int getCount() {
        return mUserToConnects.size();
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
		// A null convertView means the list has no recycled row to offer, so the children are
		// looked up once here and cached in the tag. Recycled rows then skip findViewById.
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(mResourceLayout, null);
            viewHolder = new ViewHolder();
            viewHolder.userPhotoImageView = (ImageView)convertView.findViewById(R.id.photo);
            viewHolder.userNameTextView = (TextView)convertView.findViewById(R.id.userName);
            viewHolder.userTypeTextView = (TextView)convertView.findViewById(R.id.userType);
            viewHolder.userAlertEvent = (ImageView)convertView.findViewById(R.id.alertEventByUser);
            viewHolder.userLockedWithPassword = (ImageView)convertView.findViewById(R.id.userLockedWithPassword);
            convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

		// Each marker below is set in both branches because a recycled row still shows whatever
		// the previous user left on it.
		UserToConnectBean userToConnect = getItem(position);

		assert userToConnect != null;

        // Alert Events
        if (userToConnect.getAlertEvents() > 0) {
            viewHolder.userAlertEvent.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.userAlertEvent.setVisibility(View.GONE);
        }

        // Full name
        String fullName = mContext.getString(R.string.user_fullname,
                userToConnect.getLastName().toUpperCase(),
                UIHelper.capitalize(userToConnect.getFirstName()));
        // The last name is upper-cased before it is put into the user_fullname resource, so a null
        // last name throws NullPointerException here.
        viewHolder.userNameTextView.setText(fullName);

        // Type
        if (userToConnect.getUser() != null && userToConnect.getUser().getProfile() != null) {
            // The profile label is shown only when both the user and its profile exist; otherwise
            // the text is cleared so a recycled row does not keep an old label.
            viewHolder.userTypeTextView.setText(userToConnect.getUser().getProfile().getLabel());
        }
        else {
            viewHolder.userTypeTextView.setText("");
        }

        // Locked with password ?
        if (userToConnect.getUser() != null
                && userToConnect.getUser().getPasswordTablet() != null
                && userToConnect.getUser().getPasswordTablet().getPassword() != null) {
            // The lock icon needs the user, its tablet password and the password value all to be
            // non-null; an empty password string still shows the icon.
            viewHolder.userLockedWithPassword.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.userLockedWithPassword.setVisibility(View.GONE);
        }

		// id
        viewHolder.id = userToConnect.getId();

		return convertView;
	}

    /**
     * View holder for the ListView item.
     */
    private static class ViewHolder {
        ImageView userPhotoImageView;
        /**
         * Set to the bean's id on every bind.
         */
        Long id;
        TextView userNameTextView;
        TextView userTypeTextView;
        ImageView userAlertEvent;
        ImageView userLockedWithPassword;
    }

}
