/*
 * Evaluates a formula control built from other controls of the same record. The formula and result
 * templates of the TypeControl refer to other controls by type-control id between ## markers.
 * getArithmeticExpression replaces each marker with the first NUMERIC or TEMPERATURE response of
 * the matching control, and ExpressionHelper evaluates both expressions. A comparison built from
 * the two expressions then decides conform or non-conform. While the record is open, the three
 * outcomes are sent as FORMULA_FORMULA, FORMULA_RESULT and FORMULA_COMPARISON responses through
 * mListener, and failed parts are sent for removal; once the record is closed, the stored
 * responses are only read back and displayed.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.helper.ExpressionHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import parsii.tokenizer.ParseException;

public class FormulaFragment extends EezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(FormulaFragment.class);

    /**
     * Shows the substituted formula with its computed value, or an error text.
     */
    private TextView mFormula;

    /**
     * Shows the substituted result expression with its value, or the substitution error message.
     */
    private TextView mFormulaResult;

    /**
     * Shows the comparison expression with true/false, or the cannot-evaluate message.
     */
    private TextView mExpressionResult;

    private TypeControl mTypeControl;

    private LinearLayout mDescriptionLayout;

    private TextView mDescriptionTypeControl;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_formula;
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    /**
     * this method do these call in onCreateView method.
     *
     * @throws PlatformException
     */
    @Override
    protected void initOnCreateView() throws PlatformException {
        mFormula = (TextView) mRootView.findViewById(R.id.formulaTextView);
        mFormulaResult = (TextView) mRootView.findViewById(R.id.resultFormulaTextView);
        mExpressionResult = (TextView) mRootView.findViewById(R.id.resultTextView);
        mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
        mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
    }

    /**
     * this method do these call in onActivityCreated method.
     *
     * @throws PlatformException
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {
        try {
            // In the editable case everything is recomputed from the current responses of the
            // referenced controls each time the activity is created.
            if (mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
                mTypeControl = mControlViewBean.getTypeControl();

                if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty() && mDescriptionLayout != null) {
                    mDescriptionLayout.setVisibility(View.VISIBLE);
                    mDescriptionTypeControl.setText(mTypeControl.getDescription());
                }

                // The comparison template is combined with the two substituted expressions by
                // ExpressionHelper.getExpressionWithIds.
                String formula = mTypeControl.getFormula();
                String comparison = mTypeControl.getComparison();
                String formulaResult = mTypeControl.getResult();
                // Each of these stays null when its part fails; a null comparisonValue at the end
                // clears all three stored responses.
                Double formulaValue = null;
                String formulaExpr = null;
                Double resultValue = null;
                String resultExpr = null;
                Boolean comparisonValue = null;

                // Responses to save and responses to remove are kept apart and sent in separate
                // listener calls.
                List<ResponseBean> responseBeans = new ArrayList<>();
                List<ResponseBean> responseDeleteBeans = new ArrayList<>();


                // Retrieve all variables between ##
                ArrayList<String> variables = ExpressionHelper.getVariablesFromExpression(formula);
                // Change variables by value
                HashMap<String,String> arithmeticExpressionMap = getArithmeticExpression(formula, variables);
                // Evaluate the expression
                String arithmeticExpression = arithmeticExpressionMap.get("FORMULA");
                // The "FORMULA" key exists only when every variable was substituted; otherwise the
                // map holds only "error". This branch shows a generic error text instead of that
                // message.
                if(arithmeticExpression != null){
                    // A ParseException from evaluation jumps to the catch at the end, skipping all
                    // listener calls except the reset.
                    formulaValue = ExpressionHelper.evaluateExpression(arithmeticExpression);
                    formulaExpr = arithmeticExpression;
                    mFormula.setText(getString(R.string.formula_result,formulaExpr,formulaValue));
                    Map<String, Object> resp = new HashMap<>();
                    resp.put("FORMULA_VALUE", formulaValue);
                    resp.put("FORMULA_EXPRESSION", formulaExpr);
                    // The stored value is a map of value and expression, so the closed-record
                    // branch can redisplay both.
                    ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.FORMULA_FORMULA, resp);
                    responseBeans.add(responseBean);

                }else{
                    mFormula.setText(getString(R.string.error_evaluating_expression));
                    ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.FORMULA_FORMULA, null);
                    responseDeleteBeans.add(responseBean);
                }


                // Retrieve all variables between ##
                variables = ExpressionHelper.getVariablesFromExpression(formulaResult);
                // Change variables by value
                arithmeticExpressionMap = getArithmeticExpression(formulaResult, variables);
                // Evaluate the expression
                String resultArithmeticExpression = arithmeticExpressionMap.get("FORMULA");
                if(resultArithmeticExpression != null){
                    resultValue = ExpressionHelper.evaluateExpression(resultArithmeticExpression);
                    resultExpr = resultArithmeticExpression;
                    mFormulaResult.setText(getString(R.string.result_result,resultExpr,resultValue));
                    Map<String, Object> resp = new HashMap<>();
                    resp.put("FORMULA_VALUE", resultValue);
                    resp.put("FORMULA_EXPRESSION", resultExpr);
                    ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.FORMULA_RESULT, resp);
                    responseBeans.add(responseBean);
                }else{
                    // Unlike the formula part, the result part shows the specific message from
                    // getArithmeticExpression.
                    mFormulaResult.setText(arithmeticExpressionMap.get("error"));
                    ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.FORMULA_RESULT, null);
                    responseDeleteBeans.add(responseBean);
                }

                // The comparison is only attempted when both numeric values exist.
                if(formulaValue != null && resultValue != null){
                    String comparisonExpr = ExpressionHelper.getExpressionWithIds(formulaExpr, resultExpr, comparison);
                    Double arithmeticResult = ExpressionHelper.evaluateExpression(comparisonExpr);
                    if(arithmeticResult != null){
                        String booleanString;
                        comparisonValue = false;
                        booleanString = getString(R.string.false_text);
                        // Exactly 1.0 counts as true; any other number counts as false.
                        if(arithmeticResult == 1.0){
                            comparisonValue = true;
                            booleanString = getString(R.string.true_text);
                        }

                        Map<String, Object> resp = new HashMap<>();
                        resp.put("FORMULA_VALUE", comparisonValue);
                        resp.put("FORMULA_EXPRESSION", comparisonExpr);
                        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.FORMULA_COMPARISON, resp);
                        responseBeans.add(responseBean);

                        setResult(comparisonValue);
                        mExpressionResult.setText(getString(R.string.expression,comparisonExpr,booleanString));
                    }
                } else {
                    // Resets the banner to the title text with all states false.
                    setResult(null);
                }

                // Saves come first, then removals, as two separate onItemSelected calls.
                updateControl(responseBeans);
                if(!responseDeleteBeans.isEmpty()){
                    updateControl(responseDeleteBeans);
                }

                // Also reached when the comparison itself evaluates to null. reinitControl then
                // removes all three response types, including the ones just saved above.
                if(comparisonValue == null) {
                    mExpressionResult.setText(getString(R.string.cant_evaluate_expression));
                    reinitControl();
                }

            } else {
                // Retrieve from database
                // Calculate if comparison was successful or not
                Map formulaResponse = (Map) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.FORMULA_FORMULA);
                // Read-only branch: values come from the stored maps and are formatted with
                // Constants.NUMBER_OF_DIGITS. A part with no stored response keeps its view
                // untouched.
                if(formulaResponse != null){
                    Double formulaValue = (Double)formulaResponse.get("FORMULA_VALUE");
                    String formulaExpr = (String)formulaResponse.get("FORMULA_EXPRESSION");
                    mFormula.setText(getString(R.string.formula_result, formulaExpr, FormaterHelper.getNumberToString(formulaValue, Constants.NUMBER_OF_DIGITS)));
                }
                Map resultResponse = (Map) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.FORMULA_RESULT);
                if(resultResponse != null){
                    Double resultValue = (Double)resultResponse.get("FORMULA_VALUE");
                    String resultExpr = (String)resultResponse.get("FORMULA_EXPRESSION");
                    mFormulaResult.setText(getString(R.string.result_result, resultExpr, FormaterHelper.getNumberToString(resultValue, Constants.NUMBER_OF_DIGITS)));
                }
                Map comparisonResponse = (Map) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.FORMULA_COMPARISON);
                if(comparisonResponse!=null) {
                    String booleanString;
                    Boolean comparisonValue = (Boolean)comparisonResponse.get("FORMULA_VALUE");
                    String comparisonExpr = (String)comparisonResponse.get("FORMULA_EXPRESSION");
                    booleanString = getString(R.string.false_text);
                    if (comparisonValue) {
                        booleanString = getString(R.string.true_text);
                    }
                    setResult(comparisonValue);
                    mExpressionResult.setText(getString(R.string.expression, comparisonExpr, booleanString));
                }
            }

        } catch (ParseException e) {
            mLogger.debug(getActivity(),"unable to evaluate expression");
            mExpressionResult.setText(getString(R.string.cant_evaluate_expression));
            reinitControl();
        }
    }

    @Override
    protected String getTitleFragment() throws PlatformException {
        return mControlViewBean.getTypeControl().getName();
    }

    @Override
    protected String getSubtitleFragment() throws PlatformException {
        return mControlViewBean != null && mControlViewBean.getTypeControl() != null && mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty() ? mControlViewBean.getTypeControl().getSubtitle() : null;
    }

    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * true shows the conform text, false shows the non-conform text with states (false, false,
     * true), and null shows the title text with all states false. The true case leaves
     * setResultTextStates as previously set. Nothing happens when the fragment has no activity or
     * it is finishing.
     */
    private void setResult(Boolean resultExpression) {
        if(resultExpression != null) {
            if (resultExpression) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_conforme), true);
                }

            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.value_non_conforme), true);
                    ((ProcessusActivity) getActivity()).setResultTextStates(false, false, true);
                }
            }
        }else{
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result), true);
                ((ProcessusActivity) getActivity()).setResultTextStates(false,false,false);
            }
        }
    }

    /**
     * Each variable is a type-control id, parsed with Long.parseLong. Only the first control of
     * that type in the record is used, and String.replace swaps every occurrence of its marker.
     * For example, "##12##*2" becomes "3.5*2" if control 12's response text is 3.5. The loop stops
     * at the first failure and stores an "error" message; "FORMULA" is added only when no error
     * occurred, so an empty variable list returns the formula unchanged.
     */
    private HashMap<String,String> getArithmeticExpression(String formula, ArrayList<String> variables) throws DatabaseException {
        HashMap<String,String> expressionResponses = new HashMap<>();
        for (String variable:variables) {
            String valueString;
            //Get numeric control if exist
            List<Control> listControls = ControlDAO.getInstance().findByRecordAndTypeControl(mRecordViewBean.getIdOnTablet(), Long.parseLong(variable));
            if(listControls != null && !listControls.isEmpty()){
                Control control = listControls.get(0);
                List<ControlResponse> responses = new ArrayList<>();
                if(control.getIdOnTablet() != null){
                    // NUMERIC responses are added before TEMPERATURE ones, so a numeric response
                    // wins when both exist.
                    responses.addAll(ControlResponseDAO.getInstance().findByControlAndType(control.getIdOnTablet(), TypeResponse.EnumTypeResponse.NUMERIC));
                    responses.addAll(ControlResponseDAO.getInstance().findByControlAndType(control.getIdOnTablet(), TypeResponse.EnumTypeResponse.TEMPERATURE));
                }
                if(!responses.isEmpty()) {
                    valueString = responses.get(0).getNumResponse().toString();

                    if(FormaterHelper.isNumeric(valueString)){
                        formula = formula.replace("##"+variable+"##",valueString);
                    }else{
                        expressionResponses.put("error",getString(R.string.no_numeric_response) + " : " + valueString);
                        break;
                    }
                }else{
                    expressionResponses.put("error",getString(R.string.no_available_response_for_control, control.getTypeControl().getName()));
                    break;
                }
            }else{
                expressionResponses.put("error",getString(R.string.no_available_control_for_type_control));
                break;
            }
        }
        if(expressionResponses.isEmpty()){
            expressionResponses.put("FORMULA",formula);
        }
        return expressionResponses;
    }

    /**
     * Sends removal beans for all three formula response types in one listener call.
     */
    private void reinitControl() throws PlatformException {
        List<ResponseBean> responseBeans = new ArrayList<>();
        responseBeans.add(new ResponseBean(false, TypeResponse.EnumTypeResponse.FORMULA_COMPARISON, null));
        responseBeans.add(new ResponseBean(false, TypeResponse.EnumTypeResponse.FORMULA_RESULT, null));
        responseBeans.add(new ResponseBean(false, TypeResponse.EnumTypeResponse.FORMULA_FORMULA, null));
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }

    /**
     * Forwards the given beans to the listener for this control.
     */
    private void updateControl(List<ResponseBean> responseBeans) {
        mListener.onItemSelected(mControlViewBean, this, responseBeans);
    }

}
