/*
 * Renders a list of nodes as rows with an icon, a title and, for folders only, a visible arrow.
 * getView recycles row views through a ViewHolder stored in the view tag and enables only the row
 * at the selected position. It picks a public-node icon when one has been set through the setters,
 * and otherwise falls back to the folder or file icon given to the constructor.
 */
package com.seltaren.eezyandroidlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.bean.Node;

import java.util.List;

public class EezyGedAdapter extends EezyArrayAdapter<Node> {

    int mFolderIcon;
    int mFileIcon;
    /**
     * The public icons stay 0 until set, and 0 means the plain folder or file icon is used.
     */
    int mPublicFolderIcon;
    int mPublicFileIcon;

    public EezyGedAdapter(Context context, int resource, List<Node> elements, int folderIcon, int fileIcon) {
        super(context, resource, elements);
        mFolderIcon = folderIcon;
        mFileIcon = fileIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceLayout, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iconItem);
            holder.text = (TextView) convertView.findViewById(R.id.nameItem);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iconArrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With the default selection of -1 every row is disabled; after setSelectedPosition(2)
        // only row 2 is enabled.
        if (mSelectedPosition == position) {
            convertView.setEnabled(true);
            holder.text.setEnabled(true);
        } else {
            convertView.setEnabled(false);
            holder.text.setEnabled(false);
        }

        Node node = mElements.get(position);
        if (node.isFolder()) {
            if (node.isPublicNode() && mPublicFolderIcon > 0) {
                holder.icon.setImageResource(mPublicFolderIcon);
            } else {
                holder.icon.setImageResource(mFolderIcon);
            }
            holder.icon.setColorFilter(getContext().getResources().getColor(R.color.ged_button_background));
            holder.arrow.setVisibility(View.VISIBLE);
            holder.arrow.setColorFilter(getContext().getResources().getColor(R.color.eezyGrayDark));
        } else {
            if (node.isPublicNode() && mPublicFileIcon > 0) {
                holder.icon.setImageResource(mPublicFileIcon);
            } else {
                holder.icon.setImageResource(mFileIcon);
            }
            holder.icon.setColorFilter(getContext().getResources().getColor(R.color.ged_button_background));
            // INVISIBLE keeps the arrow's space so file titles stay aligned with folder titles. A
            // recycled folder row needs this reset because views are reused across positions.
            holder.arrow.setVisibility(View.INVISIBLE);
        }
        holder.text.setText(mElements.get(position).getTitle());

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
        ImageView arrow;
    }

    public int getPublicFolderIcon() {
        return mPublicFolderIcon;
    }

    public void setPublicFolderIcon(int publicFolderIcon) {
        this.mPublicFolderIcon = publicFolderIcon;
    }

    public int getPublicFileIcon() {
        return mPublicFileIcon;
    }

    public void setPublicFileIcon(int publicFileIcon) {
        this.mPublicFileIcon = publicFileIcon;
    }
}
