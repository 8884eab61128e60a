/*
 * Each row shows an ingredient's ordinal, label, quantity scaled by the record quantity and its
 * recipe percentage, then one of three states chosen from the control response matched to that
 * ingredient. Responses are indexed by ingredient in mIngredientResponsesMap, which the
 * constructor builds and updateControlResponses rebuilds before refreshing the whole list.
 * Ingredients are matched by id against the adapter's own list, so the map keys are the same
 * objects the binding looks up. Rows without a response on an open record expose history and
 * new-data buttons that report the row position to the OnHistoryOrNewClickListener.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.record.ControlResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Displays the ingredients of a record with their control response date, or history / new data buttons.
 */
public class IngredientsControlListAdapter extends RecyclerView.Adapter<IngredientsControlListAdapter.ViewHolder> {

    private final Context context;
    private final int itemLayout;
    private OnHistoryOrNewClickListener mListener;
    private final List<? extends AbstractAuditedDataComponentEntity> ingredients;
    /**
     * Multiplier applied to each ingredient's quantity in the row.
     */
    private final float recordQuantity;
    List<ControlResponse> mControlResponseList;


    /**
     * Keys are objects from the ingredients list, or null for responses whose ingredient id
     * matches none. A later response for the same ingredient replaces an earlier one.
     */
    protected LinkedHashMap<AbstractAuditedDataComponentEntity, ControlResponse> mIngredientResponsesMap;
    private final Map<AbstractAuditedDataComponentEntity, Boolean> ingredientsEnabled = new HashMap<>();
    private final RecordViewBean mRecordViewBean;

    public IngredientsControlListAdapter(Context ctx, RecordViewBean recordViewBean, List<? extends AbstractAuditedDataComponentEntity> ingredientList, List<ControlResponse> controlResponseList,float recordQuantity, int itemLayout, OnHistoryOrNewClickListener listener) {
        this.context = ctx;
        this.mRecordViewBean = recordViewBean;
        this.itemLayout = itemLayout;
        this.ingredients = ingredientList;
        this.recordQuantity = recordQuantity;
        this.mControlResponseList = controlResponseList;
        this.mListener = listener;
        initIngredientsAvailability();
        manageControlResponsesByIngredients();
    }

    /**
     * Every ingredient starts with the value false.
     */
    private void initIngredientsAvailability() {
        for (AbstractAuditedDataComponentEntity i : ingredients) {
            ingredientsEnabled.put(i, false);
        }
    }

    public void updateControlResponses(List<ControlResponse> controlResponseList) {
        this.mControlResponseList = controlResponseList;

        manageControlResponsesByIngredients();
        notifyDataSetChanged();
    }


    private void manageControlResponsesByIngredients() {
        // A new map on each call keeps responses dropped from the list from lingering.
        mIngredientResponsesMap = new LinkedHashMap<>();

        if (mControlResponseList != null) {
            for (ControlResponse r : mControlResponseList) {
                // Responses without an ingredient are skipped.
                if (r.getIngredientResponse() != null) {
                    // When no ingredient shares the id, the key is null, so all such responses
                    // share one entry and the last one wins.
                    mIngredientResponsesMap.put(
                            getIngredientForId(r.getIngredientResponse()), r);
                }
            }
        }
    }

    /**
     * Linear scan that returns the first entry with an equal id; Objects.equals treats two null
     * ids as equal. The cast assumes the list holds Ingredient objects, and the method returns
     * null when nothing matches.
     */
    private Ingredient getIngredientForId(Ingredient ingredient) {
        for (AbstractAuditedDataComponentEntity i : ingredients) {
            if (Objects.equals(i.getId(), ingredient.getId())) {
                return (Ingredient) i;
            }
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        ViewHolder controlViewHolder = new ViewHolder(v, context);

        return controlViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards against a null list, an out-of-range position and a null entry before the cast to
        // Ingredient.
        if (ingredients != null && position < ingredients.size()) {
            AbstractAuditedDataComponentEntity item = ingredients.get(position);
            if (item != null) {
                holder.bindWithIngredient((Ingredient) item, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return ingredients != null ? ingredients.size() : 0;
    }

    public interface OnHistoryOrNewClickListener {
        void onHistoryClicked(int position);
        void onNewIngredientData(int position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout ingredientLayout;
        RelativeLayout ingredientDateLayout;
        LinearLayout historyButtonsLayout;
        FrameLayout historyIngredient;
        FrameLayout addNewIngredient;
        TextView ingredient_position;
        TextView ingredient_name;
        TextView ingredient_quantity;
        TextView ingredient_percentage;
        TextView ingredient_date;
        private Context context;

        public ViewHolder(View itemView, Context ctx) {


            super(itemView);
            this.context = ctx;
            ingredientLayout = (RelativeLayout) itemView.findViewById(R.id.ingredientLayout);
            ingredient_position = (TextView) itemView.findViewById(R.id.ingredient_position);
            ingredient_name = (TextView) itemView.findViewById(R.id.ingredient_name);
            ingredient_quantity = (TextView) itemView.findViewById(R.id.ingredient_quantity);
            ingredient_percentage = (TextView) itemView.findViewById(R.id.ingredient_percentage);
            ingredient_date = (TextView) itemView.findViewById(R.id.ingredientDate);
            ingredientDateLayout = (RelativeLayout) itemView.findViewById(R.id.ingredientDateLayout);
            historyButtonsLayout = (LinearLayout) itemView.findViewById(R.id.history_buttons_layout);
            historyIngredient = (FrameLayout) itemView.findViewById(R.id.history_ingredient);
            addNewIngredient = (FrameLayout) itemView.findViewById(R.id.add_new_ingredient);
        }


        void bindWithIngredient(Ingredient item, final int position){

            // The ordinal is 1-based.
            ingredient_position.setText(String.valueOf(position + 1));
            ingredient_name.setText(item.getLabel());

            // For example, a record quantity of 2.5 and an ingredient quantity of 4 give 10.0,
            // which "%.1f" shows with one decimal using the default locale's separator.
            Double res = recordQuantity * item.getQuantity();
            ingredient_quantity.setText(String.format(context.getString(R.string.date_nc_result), String.format("%.1f", res), item.getUnit()));
            ingredient_percentage.setText(String.format(context.getString(R.string.recipe_ingredient_detail_percentage), String.valueOf(item.getQuantity()), item.getUnit(), item.getPercentage() + "%"));

            // Three states: a response with a date shows that date on green; a finished record
            // without a dated response shows "-/-" on grey; otherwise the history and new-data
            // buttons are shown.
            if (mIngredientResponsesMap.get(item) != null && mIngredientResponsesMap.get(item).getDateResponse() != null) {

                ingredientDateLayout.setVisibility(View.VISIBLE);
                historyButtonsLayout.setVisibility(View.GONE);
                ingredient_date.setText(FormaterHelper.getShortDate (context,mIngredientResponsesMap.get(item).getDateResponse()));
                ingredientDateLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.eezyGreen));
            } else if (mRecordViewBean.isFinished()
                    && (mIngredientResponsesMap.get(item) == null
                    || (mIngredientResponsesMap.get(item) != null && mIngredientResponsesMap.get(item).getDateResponse() == null))) {

                ingredientDateLayout.setVisibility(View.VISIBLE);
                historyButtonsLayout.setVisibility(View.GONE);
                ingredient_date.setText("-/-");
                ingredientDateLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.eezyGrayLight));

                ingredient_position.setTextColor(ContextCompat.getColor(context, R.color.eezyGrayLight));
                ingredient_position.setTextColor(ContextCompat.getColor(context, R.color.eezyGrayLight));
                ingredient_position.setTextColor(ContextCompat.getColor(context, R.color.eezyGrayLight));


            } else {

                // The listeners are rebound on every bind so that a recycled row reports the
                // position it now shows, not an earlier one.
                ingredientDateLayout.setVisibility(View.GONE);
                historyButtonsLayout.setVisibility(View.VISIBLE);
                historyIngredient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, the tap does nothing.
                        if (mListener != null) {
                            mListener.onHistoryClicked(position);
                        }
                    }
                });

                addNewIngredient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener!=null) {
                            mListener.onNewIngredientData(position);
                        }
                    }
                });

            }

        }
    }


}
