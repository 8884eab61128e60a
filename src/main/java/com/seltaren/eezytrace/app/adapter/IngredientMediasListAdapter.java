/*
 * Shows a strip of control-response pictures held in a map keyed by position. addControlResponse
 * and removeControlResponsesFrom edit the map and notify the RecyclerView of the exact change.
 * Binding loads each response's file into the image in the background and wires taps to an
 * OnPictureActionsListener, plus long presses while the record is open. setRecord must be called
 * before a picture is bound and setPictureListener before one is touched, because binding and the
 * listeners use those fields without null checks.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.asynctask.ImagePathLoader;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IngredientMediasListAdapter extends RecyclerView.Adapter<IngredientMediasListAdapter.ViewHolder> {

    private OnPictureActionsListener mPictureListener;
    private Record mCurrentRecord;
    /**
     * Forwards a tap to the listener; the view's tag holds the picture's position.
     */
    private View.OnClickListener mModifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPictureListener.onPictureModifyClicked(v);
        }
    };
    /**
     * Returns true so that a long press counts as handled.
     */
    private View.OnLongClickListener mDeleteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            mPictureListener.onPictureLongClicked(v);
            return true;
        }
    };

    /**
     * Item count is the map size, so positions are expected to run from 0 to size-1. For example,
     * with keys {0, 2}, position 1 binds blank and position 2 is never shown.
     */
    Map<Integer, ControlResponse> controlResponseList = new HashMap<>();
    private final Context mContext;

    public IngredientMediasListAdapter(Context ctx){
        this.mContext = ctx;
    }

    public void setRecord(Record currentRecord) {
        mCurrentRecord = currentRecord;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_ingredientlist_media, parent, false);

        return new ViewHolder(v, mContext);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Looks up the response by position; a missing key yields null, which binds as a blank
        // picture.
        if (controlResponseList != null && position < controlResponseList.size()) {
            ControlResponse item = controlResponseList.get(position);
            holder.bindWithIngredient(item, position);
        }
    }

    @Override
    public int getItemCount() {
        return controlResponseList != null ? controlResponseList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        public ImageView ingredient_img;


        public ViewHolder(View itemView, Context ctx) {

            super(itemView);

            this.context = ctx;
            ingredient_img = (ImageView) itemView.findViewById(R.id.ingredient_img);
        }

        public void bindWithIngredient(ControlResponse realControlResponse, int position) {

            // A recycled view drops the listeners that the picture it showed before left on it.
            ingredient_img.setOnClickListener(null);
            ingredient_img.setOnLongClickListener(null);
            // With no response or no file, the image stays blank and, since the listeners were
            // just cleared, it reacts to no touch.
            if (realControlResponse == null || realControlResponse.getFile() == null) {
                // No picture available, leaving the view blank
                ingredient_img.setImageBitmap(null);
            } else {

                // a picture is available
                ImagePathLoader imageLoader = new ImagePathLoader(context, ingredient_img);

                // A null data file skips loading, but the listeners below are still attached.
                File aFile = FileHelper.getDataFile(realControlResponse.getFile().getPath());
                if (null != aFile) {
                    imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aFile);
                }

                // The position tag lets the listener's receiver tell which picture was touched.
                ingredient_img.setTag(position);
                ingredient_img.setOnClickListener(mModifyClickListener);
                // Deleting by long press is offered only while the record is neither finished nor
                // being finalized.
                if (!mCurrentRecord.isFinished() && !mCurrentRecord.isBeingFinalized()) {
                    ingredient_img.setOnLongClickListener(mDeleteLongClickListener);
                }
            }

        }
    }

    /**
     * A response at an existing position replaces the old one; one at a new position is inserted.
     */
    public void addControlResponse(ControlResponse controlResponse, int position) {

        // For example, with key 0 present, a put at 0 reports a change and a put at 1 reports an
        // insertion.
        boolean isNew = !controlResponseList.containsKey(position);
        controlResponseList.put(position, controlResponse);
        if (isNew) {
            notifyItemInserted(position);
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * Drops the positions from the given one on, so a shorter strip keeps no picture shown
     * before.
     */
    public void removeControlResponsesFrom(int position) {
        // The size is captured before removal so the loop bound does not shrink. For example, with
        // size 4 and position 1, keys 1, 2 and 3 are removed and the range (1, 3) is reported.
        // With position equal to the size, nothing is removed and the range is empty.
        int count = controlResponseList.size();
        for (int i = position; i < count; i++) {
            controlResponseList.remove(i);
        }
        notifyItemRangeRemoved(position, count - position);
    }

    public void setPictureListener(OnPictureActionsListener l) {
        mPictureListener = l;
    }

    public interface OnPictureActionsListener {
        void onPictureModifyClicked(View v);
        void onPictureLongClicked(View v);
    }
}
