/*
 * A RecyclerView adapter that summarizes a recipe record. Row 0 shows the record's joined element.
 * Each later row shows one control's response as text, with the icon of its control type.
 * Positions are offset by one, so adapter position i shows control i-1. For a numeric
 * recipe-quantity control, when the record's recipe has a unit, the unit is formatted in with the
 * response.
 */
package com.seltaren.eezytrace.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.ImageLoaderHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.record.Control;

import java.io.File;
import java.util.List;

public class RecipeResumeAdapter extends RecyclerView.Adapter<RecipeResumeAdapter.ResumeRecipeViewHolder> {

	private final static Logger mLogger = Logger.getLogger(RecipeResumeAdapter.class);

	private final Activity mContext;
	private final List<Control> mControlList;
	private RecordViewBean mRecord;
	private AbstractAuditedDataComponentEntity mRecipeElement;


	public RecipeResumeAdapter(
			Activity context,
			List<Control> controlList,
			RecordViewBean record) {

		this.mContext = context;
		mControlList = controlList;
		mRecord = record;
		// The joined element is read once here for row 0, so the record must not be null when the
		// adapter is built.
		mRecipeElement = record.getJoinedElement();
	}

	@Override
	public ResumeRecipeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// create a new view
		View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.list_item_resume_recipe, viewGroup, false);

		return new ResumeRecipeViewHolder(v);
	}

	public Control getItem(int position) {
		return this.mControlList.get(position);
	}

	@Override
	public void onBindViewHolder(ResumeRecipeViewHolder viewHolder, int i) {
		// With 3 controls there are 4 rows: position 0 is the element, and position 3 shows
		// control index 2.
		if (i == 0) {
			viewHolder.bindItemWithElement(mRecipeElement, mContext);
		}
		else {
			viewHolder.bindItemWithControl(this.getItem(i - 1), mContext);
		}
	}

	@Override
	public int getItemCount() {
		// A null control list gives no rows at all, not even the element row. Otherwise the count
		// is one more than the list size.
		return (mControlList != null ? mControlList.size() + 1 : 0);
	}

	public class ResumeRecipeViewHolder extends RecyclerView.ViewHolder {

		private ImageView itemIcon;
		private TextView itemControlName;


		public ResumeRecipeViewHolder(View itemView) {
			super(itemView);

			this.itemIcon = (ImageView) itemView.findViewById(R.id.recipe_item_control_icon);
			this.itemControlName = (TextView) itemView.findViewById(R.id.recipe_item_control_title);
		}

		/**
		 * Sets the control-type icon, then fills the title with the response text built through
		 * ControlViewBean and ControlHelper.
		 */
		public void bindItemWithControl(Control control, Context context) {
			String icon = null;
			if (control.getTypeControl().getIcon() != null) {
				icon = control.getTypeControl().getIcon().getName();
			}

			// The previous drawable is cleared first, so a recycled row shows no icon when this
			// control's icon file is absent.
			this.itemIcon.setImageDrawable(null);
			File f = FileHelper.getIcon(icon);
			if (f.exists()) {
				ImageLoaderHelper.getInstance().loadImage(context, this.itemIcon, f.getAbsolutePath(), control.getTypeControl().getIcon().getHash());
			}
			// Both row kinds get the same tint, so loaded icons and the element drawable look
			// alike.
			this.itemIcon.setColorFilter(ContextCompat.getColor(context, R.color.outer_space));

			try {
				// The unit is added only for a NUMERIC_QUANTITY_RECIPE control whose record,
				// recipe and unit are all non-null. Every other case shows just the response text.
				if (control.getTypeControl().getFormat() == EnumFormat.NUMERIC_QUANTITY_RECIPE && mRecord != null &&
						mRecord.getRecipe() != null && mRecord.getRecipe().getUnit() != null) {
					ControlViewBean controlViewBean = new ControlViewBean();
					controlViewBean.fill(control);
					// The string resource is used as a two-argument format, with the response text
					// first and the recipe unit second.
					itemControlName.setText(String.format(mContext.getString(R.string.user_fullname), 
							ControlHelper.getResponseToString(context, controlViewBean), mRecord.getRecipe().getUnit()));
				}
				else {
					ControlViewBean controlViewBean = new ControlViewBean();
					controlViewBean.fill(control);
					itemControlName.setText(ControlHelper.getResponseToString(context, controlViewBean));
				}
			}
			catch (PlatformException e) {
				// When filling or formatting throws PlatformException, the error is logged and the
				// title is not set, so the row keeps whatever text it had.
				mLogger.error(context, "Error during init control", e);
			}
		}

		public void bindItemWithElement(AbstractAuditedDataComponentEntity element, Context context) {
			// The element row uses a fixed drawable and the element's label, not a file icon.
			this.itemIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.elementlist_pf));
			this.itemControlName.setText(element.getLabel());
			this.itemIcon.setColorFilter(ContextCompat.getColor(context, R.color.outer_space));
		}
	}

}
