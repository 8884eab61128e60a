/*
 * Builds a RecordViewBean from the last ingredient-used entry off the UI thread and reports it to
 * a Handler. doInBackground passes the previously created record, the ingredient used, the
 * ingredient and the type record to RecordHelper.createRecordFromLastIngredientUsed. A
 * PlatformException is logged and leaves the result null. onPostExecute then sends a Message
 * carrying the ingredient and the result, so the receiver gets a null record on failure.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Asynchronous task that create record from lastIngredientUsed
 */

public class CreateRecordFromIngredientUsedTask extends AsyncTask<Void, Void, RecordViewBean> {


    private static final Logger mLogger = Logger.getLogger(CreateRecordFromIngredientUsedTask.class);

    private final IngredientUsed mIngredientUsed;

    /**
     * Ingredient used
     */
    private Ingredient mIngredient;

    /**
     * context
     */
    private Context mContext;

    /**
     * The last ingredient_used record already created for this typerecord
     */

    private RecordViewBean mRecordAlreadyCreated;
    /**
     * The current typerecord
     */
    private TypeRecord mTypeRecord;

    /**
     * Optional; when it is null the record is still built but never delivered.
     */
    private Handler mCreateRecordHandler;

    public CreateRecordFromIngredientUsedTask(Context context, RecordViewBean recordAlreadyCreated,IngredientUsed ingredientUsed,Ingredient ingredient, TypeRecord typeRecord,Handler createRecordHandler) {
        mIngredient = ingredient;
        mRecordAlreadyCreated=recordAlreadyCreated;
        mCreateRecordHandler=createRecordHandler;
        mIngredientUsed=ingredientUsed;
        mTypeRecord=typeRecord;
        mContext = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected RecordViewBean doInBackground(Void... parameters) {
        RecordViewBean record = null;
        try {

            record=RecordHelper.createRecordFromLastIngredientUsed(mRecordAlreadyCreated,mIngredientUsed,mIngredient,mTypeRecord);

        }catch (PlatformException e) {
            // mIngredient must be non-null here, as its label is read while logging.
            mLogger.error(mContext, "Error while getting record associated with this ingredient  " + mIngredient.getLabel(), e);
        }

        return record;
    }

    @Override
    protected void onPostExecute(RecordViewBean record) {
        super.onPostExecute(record);
        // Under "ingredient_id" the map stores the Ingredient object itself; under
        // "ingredient_record" it stores the RecordViewBean, which may be null.
        Map<String, Object>data= new HashMap<>();
        data.put("ingredient_id",mIngredient);
        data.put("ingredient_record",record);
        //Send back to the caller when the updating process is finish
        if(mCreateRecordHandler!=null){
            // A new Message with only obj set, so the receiving handler tells results apart only
            // by the map's contents.
            Message message=new Message();
            message.obj=data;
            mCreateRecordHandler.sendMessage(message);
        }

    }

}
