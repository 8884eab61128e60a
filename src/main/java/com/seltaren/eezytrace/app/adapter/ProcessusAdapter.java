/*
 * A RecyclerView grid adapter for ProcessusBean tiles. Each tile shows the process label, an icon
 * taken from local storage when the file exists, and a background colour from the process. It also
 * shows to-do and ongoing count badges. The adapter passes its Profile and to-do flag to each view
 * holder it creates. updateDataInView lets a caller change the counts of one tile in place and
 * redraw only that item.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.app.widget.AbstractGridViewAdapter;
import com.seltaren.eezytrace.beans.ProcessusBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.core.Profile;

import java.io.File;

import me.grantland.widget.AutofitTextView;

public class ProcessusAdapter extends AbstractGridViewAdapter<ProcessusBean> {
  private Context mContext;
  private Profile mProfile;
  private boolean mShowPastilleToDo;


  public ProcessusAdapter(Context context, Profile profile, boolean showPastilleToDo)
      throws PlatformException {
    super(context, R.layout.grid_processus_item);
    mContext = context;
    mProfile = profile;
    mShowPastilleToDo = showPastilleToDo;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // create a new view
    View v = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.grid_processus_item, viewGroup, false);
    // The holder receives the profile and flag held by the adapter when the holder is created.
    return new ProcessusViewHolder(v, mProfile, mShowPastilleToDo);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    ProcessusViewHolder itemViewHolder = (ProcessusViewHolder) viewHolder;
    ProcessusBean content = (ProcessusBean) getItem(position);
    itemViewHolder.bindItem(content);
  }

  /**
   * Updates the counts of the tile at a position and rebinds only that tile. A null count leaves
   * that badge's value unchanged. For example, countTodos 3 with countOnGoing null sets the to-do
   * count to 3 and keeps the ongoing count. Nothing happens if the RecyclerView or its adapter is
   * null, or if the position is at or beyond the item count. The adapter is cast to
   * ProcessusAdapter, so it must be one.
   */
  public static void updateDataInView(Long countTodos, Long countOnGoing, final RecyclerView r,
                                      int position) {
    if (r != null && r.getAdapter() != null && position < r.getAdapter().getItemCount()) {
      ProcessusBean processusBean = ((ProcessusAdapter) r.getAdapter()).getItem(position);
      if (countTodos != null) {
        processusBean.setTodoListNumber(countTodos);
      }

      if (countOnGoing != null) {
        processusBean.setOnGoingListNumber(countOnGoing);
      }
      // notifyItemChanged runs onBindViewHolder again for this position, and bindItem then reads
      // the new counts from the bean.
      r.getAdapter().notifyItemChanged(position);
    }
  }

  /**
   * Holds one tile's views. bindItem resets each of them on every bind, because holders are
   * recycled between processes.
   */
  public class ProcessusViewHolder extends RecyclerView.ViewHolder {
    private final View mainView;
    private final AutofitTextView name;
    private final ImageView iconImage;
    private final TextView onGoingRec;
    private final TextView todo;
    private final LinearLayout bg_view;

    Profile mProfile;
    boolean mShowPastilleToDo;

    public ProcessusViewHolder(View v, Profile profile, boolean showPastilleToDo) {
      super(v);
      mainView = v;
      name = (AutofitTextView) v.findViewById(R.id.nameItem);
      iconImage = (ImageView) v.findViewById(R.id.iconItem);
      onGoingRec = (TextView) v.findViewById(R.id.ongoingRecord);
      todo = (TextView) v.findViewById(R.id.todo);
      bg_view = (LinearLayout) v.findViewById(R.id.bg_view);

      mProfile = profile;
      mShowPastilleToDo = showPastilleToDo;

      // This listener is never removed, so it runs on every layout pass. A pass that finds
      // bg_view's height differing from the tile's sets it, which keeps the background the full
      // height of the tile without asking for a new layout each time.
      ViewTreeObserver vto = mainView.getViewTreeObserver();
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
          LinearLayout.LayoutParams rootParams =
              (LinearLayout.LayoutParams) bg_view.getLayoutParams();
          if (rootParams.height != mainView.getHeight()) {
            rootParams.height = mainView.getHeight();
            bg_view.setLayoutParams(rootParams);
          }
        }
      });
    }

    /**
     * Fills the tile from the bean: label, icon, background colour, then the two badges. A count
     * is shown only when it is non-null and above zero.
     */
    public void bindItem(ProcessusBean proc) {
      this.name.setText(proc.getProcessus().getLabel());

      // With no icon name, or when the icon file is not on the device, the layout's default
      // icon is shown.
      this.iconImage.setImageResource(R.drawable.icon_section);
      String icon = "";
      if (proc.getProcessus().getIcon() != null) {
        icon = proc.getProcessus().getIcon().getName();
      }

      if (icon != null && !icon.isEmpty()) {
        // FileHelper.getIcon turns the icon name into a local File. Only a file that exists is
        // passed to the image loader, together with the icon's hash.
        final File f = FileHelper.getIcon(icon);
        if (f.exists()) {
          ImageLoaderHelper.getInstance()
              .loadImage(mContext, this.iconImage, f.getAbsolutePath(),
                  proc.getProcessus().getIcon().getHash());
        }
      }

      // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
      // IllegalArgumentException for other text.
      String color = proc.getProcessus().getColor();
      if (color != null && !color.isEmpty()) {
        this.mainView.setBackgroundColor(Color.parseColor(color));
      } else {
        // Clearing the background matters on a recycled tile. Without it, a process with no colour
        // would keep the colour of the process bound before it.
        this.mainView.setBackground(null);
      }

      // A count of 12 shows "12". A count of 0 or null hides the badge. INVISIBLE rather than GONE
      // keeps the badge's space, so the tile layout does not shift.
      if ((proc.getTodoListNumber() != null) && (proc.getTodoListNumber() > 0)) {
        this.todo.setText(Long.toString(proc.getTodoListNumber()));
        this.todo.setVisibility(View.VISIBLE);
      } else {
        this.todo.setVisibility(View.INVISIBLE);
      }

      // The ongoing badge follows the same rule as the to-do badge: it is shown only for a
      // non-null count above zero.
      if ((proc.getOnGoingListNumber() != null) && (proc.getOnGoingListNumber() > 0)) {
        onGoingRec.setText(Long.toString(proc.getOnGoingListNumber()));
        onGoingRec.setVisibility(View.VISIBLE);
      } else {
        onGoingRec.setVisibility(View.INVISIBLE);
      }
    }
  }
}
