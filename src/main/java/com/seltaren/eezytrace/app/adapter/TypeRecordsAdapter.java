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
import com.seltaren.eezytrace.beans.adapter.TypeRecordBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;

import java.io.File;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * This class represents the adapter for TypeRecord fragment
 */

public class TypeRecordsAdapter extends AbstractGridViewAdapter<TypeRecordBean> {

	/**
	 * This class represents the view holder for TypeRecord item
	 */
	public static class TypeRecordViewHolder extends RecyclerView.ViewHolder {
		private final View							mainView;
		private final TextView						name;
		private final ImageView						iconImage;
		private final TextView						todo;
		private final LinearLayout					bg_view;
		List<Profile>								mProfiles;

		/**
		 * Constructor
		 * 
		 * @param v
		 *            the current view
		 * @param profiles
		 *            list of profiles
		 */
		public TypeRecordViewHolder(View v, List<Profile> profiles) {
			super(v);
			this.mainView = v;
			// nameItem must be an AutofitTextView in the layout, or this cast fails.
			this.name = (AutofitTextView) v.findViewById(R.id.nameItem);
			this.iconImage = (ImageView) v.findViewById(R.id.iconItem);
			this.todo = (TextView) v.findViewById(R.id.todo);
			this.bg_view = (LinearLayout) v.findViewById(R.id.bg_view);
			mProfiles = profiles;

			// While the item is attached, on every global layout of the tree bg_view's
			// height is reset to the item's current height.
			final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// bg_view's parent must be a LinearLayout, because its layout params are cast
					// to LinearLayout.LayoutParams.
					LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) bg_view.getLayoutParams();
					// Set only when it differs, or each layout pass would ask for another one.
					if (rootParams.height != mainView.getHeight()) {
						rootParams.height = mainView.getHeight();
						bg_view.setLayoutParams(rootParams);
					}

				}
			};
			mainView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View view) {
					view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
				}
			});
		}

		/**
		 * bind values with view
		 * 
		 * @param tRec
		 *            the bean to bind
		 *
		 * @param processus
		 * 			  the processus which contains current TypeRecordBean
		 *
		 * @param context
		 * 			  the context to bind
		 */
		public void bindItem(TypeRecordBean tRec, Processus processus, Context context) {
			name.setText(tRec.getName());

			String icon = null;
			if (tRec.getIcon() != null) {
				icon = tRec.getIcon().getName();
			}
			iconImage.setImageResource(R.drawable.icon_section);
			if (icon != null && !icon.isEmpty()) {
				File f = FileHelper.getIcon(icon);
				if (f.exists()) {
					ImageLoaderHelper.getInstance().loadImage(context, iconImage, f.getAbsolutePath(), tRec.getIcon().getHash());
				}
			}
			// The background is set only when the processus has a colour, and that colour must be
			// a string Color.parseColor accepts.
			String color = processus.getColor();

			if (color != null && !color.isEmpty()) {
				mainView.setBackgroundColor(Color.parseColor(color));
			}
			// The badge is shown only for a positive count. INVISIBLE rather than GONE keeps its
			// space, so the item's layout does not shift.
			if (tRec.getTodoListCount() != null && tRec.getTodoListCount() > 0) {
				todo.setText("" + tRec.getTodoListCount());
				todo.setVisibility(View.VISIBLE);
			} else {
				todo.setVisibility(View.INVISIBLE);
			}

		}
	}

	private Processus	mProcessus;
	private List<Profile> mProfiles;
	private Context						mContext;

	public TypeRecordsAdapter(Context context, Processus processus, List<Profile> profiles) throws PlatformException {
		super(context, R.layout.grid_processus_item);
		mContext = context;
		this.mProcessus = processus;
		this.mProfiles = profiles;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_typerecord_item, viewGroup, false);
		return new TypeRecordViewHolder(v, mProfiles);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		((TypeRecordViewHolder) viewHolder).bindItem(getItem(position), mProcessus, mContext);
	}

	/**
	 * Refresh data in fragement view
	 * 
	 * @param countTodos
	 *            the number of Todos
	 * @param rv
	 *            the view to update
	 * @param index
	 *            the position of todo
	 */
	public static void updateDataInView(final Long countTodos, final RecyclerView rv, final int index) {
		// The adapter must be a TypeRecordsAdapter, or the cast below fails.
		if (rv != null && rv.getAdapter() != null && index < rv.getAdapter().getItemCount()) {
			TypeRecordBean successfulItem = ((TypeRecordsAdapter) rv.getAdapter()).getItem(index);
			// The count is written into the bean itself, so it persists on later rebinds.
			// notifyItemChanged rebinds only this item.
			successfulItem.setTodoListCount(countTodos);
			rv.getAdapter().notifyItemChanged(index);
		}
	}

}
