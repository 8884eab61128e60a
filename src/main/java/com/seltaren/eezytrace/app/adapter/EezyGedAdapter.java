/*
 * Shows document tree nodes as a single-selection list and picks each row's icon by node kind.
 * Folders get a folder icon and a visible arrow; files get a video, public or plain file icon. The
 * constructor takes the required icon resource ids, while the public variants are optional and are
 * set later through setters.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.models.ged.Node;

import java.util.List;

public class EezyGedAdapter extends EezyTraceSingleAdapter<Node> {
    int mFolderIcon;
    int mFileIcon;
    int mVideoFileIcon;
    /**
     * Public icons default to 0 and are used only once they are set to a positive resource id.
     * Until then, public nodes get the ordinary icon.
     */
    int mPublicFolderIcon;
    int mPublicFileIcon;

    public EezyGedAdapter(Context context, int resource, List<Node> elements, int folderIcon, int fileIcon, int videoFileIcon) {
        super(context, resource, elements);
        mFolderIcon = folderIcon;
        mFileIcon = fileIcon;
        mVideoFileIcon = videoFileIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.iconItem);
            holder.text = (TextView)convertView.findViewById(R.id.nameItem);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iconArrow);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        convertView.setEnabled(mSelectedPosition == position);
        holder.text.setEnabled(mSelectedPosition == position);

        Node node = mElements.get(position);

        // Folders check only the public flag. Files check the video MIME type first, so a public
        // mp4 still gets the video icon.
        if (node.isFolder()) {
            if (node.isPublicNode() && mPublicFolderIcon > 0) {
                holder.icon.setImageResource(mPublicFolderIcon);
            } else {
                holder.icon.setImageResource(mFolderIcon);
            }
            // The tint is set in both branches, so every row carries it whether or not its view
            // was recycled.
            holder.icon.setColorFilter(getContext().getResources().getColor(R.color.ged_button_background));
            holder.arrow.setVisibility(View.VISIBLE);
            holder.arrow.setColorFilter(getContext().getResources().getColor(R.color.eezyGrayDark));
        } else {
            // Only the exact string video/mp4 counts; a null MIME type falls through to the public
            // or plain file icon.
            if (node.getMimeType() != null && node.getMimeType().equals("video/mp4")) {
                holder.icon.setImageResource(mVideoFileIcon);
            } else if(node.isPublicNode() && mPublicFileIcon > 0) {
                holder.icon.setImageResource(mPublicFileIcon);
            } else {
                holder.icon.setImageResource(mFileIcon);
            }
            holder.icon.setColorFilter(getContext().getResources().getColor(R.color.ged_button_background));
            // INVISIBLE rather than GONE keeps the arrow's space in the row layout.
            holder.arrow.setVisibility(View.INVISIBLE);
        }
        holder.text.setText(mElements.get(position).getTitle());
        return convertView;
    }

    public int getPublicFolderIcon() {
        return mPublicFolderIcon;
    }

    public void setPublicFolderIcon(int publicFolderIcon) {
        mPublicFolderIcon = publicFolderIcon;
    }

    public int getPublicFileIcon() {
        return mPublicFileIcon;
    }

    public void setPublicFileIcon(int publicFileIcon) {
        mPublicFileIcon = publicFileIcon;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
        ImageView arrow;
    }
}
