/*
 * Drives a five-box client-code entry screen from a numeric pad, adding a fifth, rightmost box to
 * the four-digit version it extends. Typed digits build up in the inherited mDigitValue list and
 * are shown right-aligned, shifting left as more arrive; erase resets the boxes, the list and the
 * found element. Run left-pads the typed digits with zeros to five characters, prefixes the
 * filter's client code when one is set, and passes the result to searchElementByCodeClient.
 * setResult styles the fifth box from a search outcome, and setDigitValues fills the boxes back
 * from a found element's code.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceElementFragment;
import com.seltaren.eezytrace.app.widget.NumericPositifPad;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;

/**
 * Shares the digit list, the first four boxes, mFilter and mElementAuditedData with its parent,
 * and overrides each step that must also cover the fifth box.
 */
public class MealsCodeclient5Digits extends MealsCodeclient4Digits {

    /** digit values */
    private TextView mDigitCodeClient5;

    @Override
    protected int getMaxCharacters() {
        return 5;
    }

    @Override
    protected boolean hideResultLayout(){
        // Returning false keeps the result layout on screen for this variant.
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_meals_codeclient_5digits;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {

        // Runs the parent setup first, then binds the fifth box from the same root view.
        super.initOnCreateView();

        //digit values
        mDigitCodeClient5 = mRootView.findViewById(R.id.digitCodeClient5);

    }

    @Override
    protected NumericPositifPad.NumericPositifPadListener getNumericPositifPadListener(){
        return  new NumericPositifPad.NumericPositifPadListener() {

            @Override
            public void onItemClick(String result) {

                //5 digits maxi
                if (mDigitValue.size() < 5) {

                    // The new digit always lands in box 5 and earlier digits move one box to the
                    // left, so the boxes read right-aligned; after pressing 1, 2, 3 the list is
                    // [1,2,3] and boxes 3 to 5 show 1, 2, 3.
                    switch (mDigitValue.size()) {
                        case 0:
                            mDigitValue.add(result);
                            mDigitCodeClient5.setText(result);
                            break;
                        case 1:
                            mDigitValue.add(result);
                            //digit value
                            mDigitCodeClient5.setText(result);
                            mDigitCodeClient4.setText(mDigitValue.get(0));
                            break;
                        case 2:
                            mDigitValue.add(result);
                            //digit value
                            mDigitCodeClient5.setText(result);
                            mDigitCodeClient4.setText(mDigitValue.get(1));
                            mDigitCodeClient3.setText(mDigitValue.get(0));
                            break;
                        case 3:
                            mDigitValue.add(result);
                            //digit value
                            mDigitCodeClient5.setText(result);
                            mDigitCodeClient4.setText(mDigitValue.get(2));
                            mDigitCodeClient3.setText(mDigitValue.get(1));
                            mDigitCodeClient2.setText(mDigitValue.get(0));
                            break;
                        case 4:
                            mDigitValue.add(result);
                            //digit value
                            mDigitCodeClient5.setText(result);
                            mDigitCodeClient4.setText(mDigitValue.get(3));
                            mDigitCodeClient3.setText(mDigitValue.get(2));
                            mDigitCodeClient2.setText(mDigitValue.get(1));
                            mDigitCodeClient1.setText(mDigitValue.get(0));
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onEraseClick() {
                //init digit values by default
                initDigitValuesByDefault();

                //clear digit values
                mDigitValue.clear();

                // Forgets any element found earlier so the next run starts a fresh search;
                // setResult(null) then leaves box 5 neither selected nor enabled.
                if (mElementAuditedData != null) {
                    mElementAuditedData = null;
                }
                //set result
                setResult(null);
            }

            @Override
            public void onRunClick() {

                // The zero prefix pads the typed digits to five characters, and the matching
                // leading boxes get the zero label; typed [4,2] gives "000" + "42" = "00042",
                // while five typed digits add no prefix.
                String codeClientTap = "";
                //get code client and compute the label

                switch (mDigitValue.size()) {
                    case 0:
                        codeClientTap = "00000";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient2.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient3.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient4.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient5.setText(getString(R.string.digit_value_zero));
                        break;
                    case 1:
                        codeClientTap = "0000";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient2.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient3.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient4.setText(getString(R.string.digit_value_zero));
                        break;
                    case 2:
                        codeClientTap = "000";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient2.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient3.setText(getString(R.string.digit_value_zero));
                        break;
                    case 3:
                        codeClientTap = "00";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        mDigitCodeClient2.setText(getString(R.string.digit_value_zero));
                        break;
                    case 4:
                        codeClientTap = "0";
                        mDigitCodeClient1.setText(getString(R.string.digit_value_zero));
                        break;
                    default:
                        break;
                }

                for(String digit : mDigitValue){
                    codeClientTap = codeClientTap + digit;
                }

                // When the filter has a client code it goes in front, so filter "AB" with typed 42
                // searches for "AB00042".
                if(mFilter != null && mFilter.getCodeClient() != null)
                    codeClientTap = mFilter.getCodeClient()+codeClientTap;

                searchElementByCodeClient(codeClientTap);

            }
        };
    }

    /**
     * Box 5 has three states: selected and disabled on success with a found element, enabled and
     * unselected on any other non-null outcome, and neither selected nor enabled when success is
     * null.
     */
    @Override
    protected void setResult(Boolean success){

        //call implementation for super class
        super.setResult(success);

        //set result
        if(mElementAuditedData != null && success != null && success) {
            //init digit backgrounds
            mDigitCodeClient5.setSelected(true);
            mDigitCodeClient5.setEnabled(false);
        }else if(success != null){
            //init digit backgrounds
            mDigitCodeClient5.setSelected(false);
            mDigitCodeClient5.setEnabled(true);
        }else{
            //init digit backgrounds
            mDigitCodeClient5.setSelected(false);
            mDigitCodeClient5.setEnabled(false);
        }

    }

    @Override
    protected void setDigitValues(AbstractAuditedDataProductEntity elt){

        // A null element leaves the boxes and the list untouched.
        if(elt != null) {

            //code client
            String codeClientWithBalance = elt.getCodeClient();

            String codeClient = codeClientWithBalance;

            // A non-blank filter client code is removed from the front by its length, so "AB00042"
            // with filter "AB" leaves "00042".
            if(mFilter != null && mFilter.getCodeClient() != null && !mFilter.getCodeClient().trim().isEmpty()) {
                //just keep numerical natural key (body counter)
                codeClient = codeClientWithBalance.substring(mFilter.getCodeClient().length());
            }

            //set digit values
            String digit = "";

            // Characters fill the boxes from left to right and are appended to mDigitValue; only
            // the first five are displayed.
            for (int index=0;index<codeClient.length();index++) {
                digit = String.valueOf(codeClient.charAt(index));
                mDigitValue.add(digit);
                if(index == 0){
                    mDigitCodeClient1.setText(digit);
                }else if(index == 1){
                    mDigitCodeClient2.setText(digit);
                }else if(index == 2){
                    mDigitCodeClient3.setText(digit);
                }else if(index == 3){
                    mDigitCodeClient4.setText(digit);
                }else if(index == 4){
                    mDigitCodeClient5.setText(digit);
                }
            }

        }
    }

    @Override
    protected void initDigitValuesByDefault(){

        //init digit values
        super.initDigitValuesByDefault();
        // Gives the fifth box the same default label, on top of the parent's reset.
        mDigitCodeClient5.setText(getString(R.string.digit_value_by_default));

    }

    @Override
    protected EezyTraceElementFragment getFragment() {
        return this;
    }
}
