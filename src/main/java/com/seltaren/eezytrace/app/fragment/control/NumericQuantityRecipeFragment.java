package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;

/**
 * A {@link NumericFragment} used to take in charge the process for the control numeric with
 * recipe.
 * 
 */
public class NumericQuantityRecipeFragment extends NumericFragment {
    /**
     * The unit appended to the shown result. An empty or null unit appends nothing.
     */
    private String recipeUnit = "";

    /** represents the last input value sent to the listener. */
    private String mCurrentInputValue;
    /** represents the label of the recipe. */
    private TextView numeric_title_unite;

    /** represents the text view with the informations of the recipe. */
    private TextView mRecipe_infos;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_numeric_recipe_unite;
    }

    @Override
    protected void initOnCreateView() {
        // The parent call comes first so the base views and pad are bound before the recipe views.
        super.initOnCreateView();
        numeric_title_unite = (TextView) mRootView.findViewById(R.id.numeric_title_unite);
        mRecipe_infos = (TextView) mRootView.findViewById(R.id.recipeInfos);
    }

    @Override
    protected void initOnActivityCreated() throws DatabaseException {
        // load the recipe.
        if (mRecordViewBean != null && mRecordViewBean.getRecipe() != null) {
            // set visible the text view of the label
            numeric_title_unite.setVisibility(View.VISIBLE);
            // load the label
            numeric_title_unite.setText(mRecordViewBean.getRecipe().getLabel());
            // load the recipe informations
            mRecipe_infos.setText(mRecordViewBean.getRecipe().getInfos());
            // save the recipe unit
            recipeUnit = mRecordViewBean.getRecipe().getUnit();
        } else {
            // set gone the text view of the label
            numeric_title_unite.setVisibility(View.GONE);
        }
        // The parent call comes last because it calls setResult, which needs recipeUnit already
        // loaded.
        super.initOnActivityCreated();
    }

    @Override
    protected void setResult(String pValue) {
        // A blank input shows the placeholder. This override sets no success or failure state; it
        // only turns states off for the placeholder, empty text or minus.
        String value = EMPTY_VALUE;
        if (pValue != null && !pValue.trim().isEmpty()) {
            value = pValue;
        }
        if (value != null && pValue != null && !pValue.trim().isEmpty() && recipeUnit != null
                && !recipeUnit.trim().isEmpty()) {
            value = value + "  " + recipeUnit;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ProcessusActivity) getActivity()).setResultTextWithState(value, true);
            if (value.isEmpty() || value.equalsIgnoreCase(EMPTY_VALUE)
                    || value.equalsIgnoreCase(MINUS)) {
                ((ProcessusActivity) getActivity()).setResultTextStates(false, false, false);
            }
        }
    }

    @Override
    protected void updateControl() throws PlatformException {
        // Only a non-empty value that differs from the last one sent reaches the listener. Empty
        // input is ignored instead of throwing.
        if (mInputValue != null && !mInputValue.isEmpty()) {
            // only send the quantity when it changed
            if (mCurrentInputValue == null || !mCurrentInputValue.equals(mInputValue)) {
                super.updateControl();
                // This is recorded only after a successful send, so a failed send is retried on
                // the next input.
                mCurrentInputValue = mInputValue;
            }
        }
    }
}
