/*
 * List row for one tracked product. The constructor builds three date formatters from string
 * resources in the default locale and installs a row click handler that reports the bound
 * position. bindProductTraking shows the product code, label and opening date and time. It then
 * shows either a state label for sold or withdrawn products, or the calculated date colored by how
 * many days remain relative to the red and orange limits.
 */
package com.seltaren.eezytrace.app.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ProductTrakingViewHolder extends AbstractViewHolder {

    protected ViewHolderListener mListener;
    /**
     * Formatters are built once per holder from localized patterns and reused on every bind.
     */
    private SimpleDateFormat mDateFormat;
    private final SimpleDateFormat mDateCreationFormat;
    private final SimpleDateFormat mTimeFormat;
    private TextView productName;
    private int mPosition;
    private TextView productCode;
    private RelativeLayout productDateLayout;
    private TextView productDate;
    private TextView productDateState;
    private TextView creationDateRecordTextView;
    private TextView creationTimeRecordTextView;
    private Context mContext;

    public ProductTrakingViewHolder(View view, final ViewHolderListener listener,
                                    Context context) {
        super(view);
        mListener = listener;
        mDateFormat = new SimpleDateFormat(context.getString(R.string.date_without_year_format), Locale.getDefault());
        mDateCreationFormat = new SimpleDateFormat(context.getString(R.string.date_without_year_format_with_text),
                Locale.getDefault());
        mTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_format), Locale.getDefault());
        mContext = context;
        productName = (TextView) view.findViewById(R.id.productName);
        productCode = (TextView) view.findViewById(R.id.productCode);
        productDateLayout = (RelativeLayout) view.findViewById(R.id.productDateLayout);
        productDate = (TextView) view.findViewById(R.id.productDate);
        productDateState = (TextView) view.findViewById(R.id.productDateState);

        creationDateRecordTextView = (TextView) view.findViewById(R.id.creationDateRecord);
        creationTimeRecordTextView = (TextView) view.findViewById(R.id.creationTimeRecord);

        // mPosition is read at tap time, so the reported position is the one from the latest
        // bindProductTraking call.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLayoutClicked(mPosition);
                }
            }
        });
    }

    /**
     * The product's meals and opening date are used without null checks, so the caller must supply
     * both.
     */
    public void bindProductTraking(ProductTracking productTracking, int position) {
        this.mPosition = position;
        productCode.setText(productTracking.getMeals().getCodeClient());
        String labelProduct = productTracking.getMeals().getLabel();
        productName.setText(labelProduct);

        String userDate = mDateCreationFormat.format(productTracking.getDateOpen());
        String userTime = mTimeFormat.format(productTracking.getDateOpen());
        creationDateRecordTextView.setText(userDate);
        creationTimeRecordTextView.setText(userTime);

        // Sold and removed-from-sale products show only a state label on a light gray background;
        // the date view is set to GONE so it takes no space.
        if (productTracking.getState() == EnumProductTrackingState.SOLD) {
            productDateState.setText(mContext.getString(R.string.product_tracking_sold_value));
            productDateState.setVisibility(View.VISIBLE);
            productDate.setVisibility(View.GONE);
            productDateLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGrayLight));
        } else if (productTracking.getState() == EnumProductTrackingState.REMOVED_SALES) {
            productDateState.setText(mContext.getString(R.string.product_tracking_removed_sales_value));
            productDateState.setVisibility(View.VISIBLE);
            productDate.setVisibility(View.GONE);
            productDateLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGrayLight));
        } else {
            productDateState.setVisibility(View.GONE);
            productDate.setVisibility(View.VISIBLE);
            if (productTracking.getDateDlvCalculate() != null) {
                productDate.setText(mDateFormat.format(productTracking.getDateDlvCalculate()));
                // Both today and the calculated date pass through getJustDateWithoutTime before
                // FormaterHelper counts the days between them into therm.
                Date curDate = GregorianCalendar.getInstance().getTime();
                long therm = FormaterHelper.getDaysBetweenTwoDates(FormaterHelper.getJustDateWithoutTime(curDate), FormaterHelper
                        .getJustDateWithoutTime(productTracking.getDateDlvCalculate()));
                // A negative count gives the date a yellow background; otherwise it is white.
                if(therm < 0) {
                    productDate.setBackgroundColor(mContext.getResources().getColor(R.color.eezyYellow));
                } else {
                    productDate.setBackgroundColor(mContext.getResources().getColor(R.color.eezyWhite));
                }
                // Example with limitRed 1 and limitOrange 3: therm 0 or -2 is red, therm 2 is
                // orange, therm 5 is green. Without limitRed every product is green, and without
                // limitOrange anything above limitRed is green.
                if (productTracking.getLimitRed() != null && therm <= productTracking.getLimitRed()) {
                    productDateLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyRed));
                    productDate.setTextColor(mContext.getResources().getColor(R.color.eezyRed));
                } else if (productTracking.getLimitRed() != null
                        && productTracking.getLimitOrange() != null
                        && therm > productTracking.getLimitRed() && therm <= productTracking.getLimitOrange()) {
                    productDateLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyOrange));
                    productDate.setTextColor(mContext.getResources().getColor(R.color.eezyOrange));
                } else {
                    productDateLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGreen));
                    productDate.setTextColor(mContext.getResources().getColor(R.color.eezyGreen));
                }
            } else {
                // With no calculated date, the text is emptied and the gray and white backgrounds
                // replace any color left from a recycled row.
                productDate.setText("");
                productDateLayout.setBackgroundColor(mContext.getResources().getColor(R.color.eezyGrayLight));
                productDate.setBackgroundColor(mContext.getResources().getColor(R.color.eezyWhite));
            }

        }
    }

    public interface ViewHolderListener extends IViewHolderListener {
        void onLayoutClicked(int position);
    }
}
