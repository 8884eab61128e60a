/*
 * Shows employees as rows whose name text comes from a formatted string resource holding the first
 * and last name. Row views are reused through a ViewHolder kept in the view tag, and items and
 * counts come straight from the list held by the base adapter.
 */
package com.seltaren.eezyandroidlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.bean.Employee;

import java.util.List;

public class EezyUsersAdapter extends EezyArrayAdapter<Employee> {

    private Context mContext;

    public EezyUsersAdapter(Context context, int textViewResourceId, List<Employee> users) {
        super(context, textViewResourceId, users);
        this.mContext = context;
    }

    @Override
    public Employee getItem(int position) {
        return mElements.get(position);
    }

    @Override
    public int getCount() {
        return mElements.size();
    }

    private static class ViewHolder {
        /**
         * Records the id of the employee currently bound to this row view.
         */
        long id;
        ImageView userPhotoImageView;
        TextView userNameTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The layout is inflated with no parent view, so the root's layout attributes are not
            // resolved against the list.
            convertView = mLayoutInflater.inflate(mResourceLayout, null);

            holder = new ViewHolder();
            holder.userPhotoImageView = (ImageView) convertView.findViewById(R.id.photo);
            holder.userNameTextView = (TextView) convertView.findViewById(R.id.userName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Employee user = getItem(position);
        // For first name A and last name B, the resource string receives A and B as its first and
        // second format arguments.
        holder.userNameTextView.setText(mContext.getString(R.string.user_fullname, user.getFirstName(), user.getLastName()));
        // The id is overwritten on every bind, so a recycled view always holds the id of its
        // current row.
        holder.id = user.getId();

        return convertView;
    }
}
