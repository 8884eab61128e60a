/*
 * Workflow action node that, for an unfinished record, builds a RecipeProduced from the record and
 * its child records, saves it, then leaves. Quantity and DLC come from the recipe record's
 * controls. Each child record becomes an IngredientUsed that carries a batch number, photo files
 * and a date. The recipe, its ingredients and their files are written in one ORMLite transaction.
 * A database error there is logged and not rethrown, so the node leaves whether or not the save
 * succeeded.
 */
package com.seltaren.eezytrace.workflow.record.action;

import android.app.Activity;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.recipe.IngredientUsedDAO;
import com.seltaren.eezytrace.database.dao.recipe.IngredientUsedFileDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeProducedDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.recipe.IngredientUsedFile;
import com.seltaren.eezytrace.models.recipe.RecipeProduced;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This action node is responsible of creating a RecipeProduced.
 */
public class RecipeActionNode extends AbstractActionNode
{
	private static final Logger mLogger = Logger.getLogger(RecipeActionNode.class);
	/**
	 * Set by execute and used only for the error log in createRecipeProduced, so that method
	 * expects execute to have run first.
	 */
	private Activity mContext;

	/**
	 * Initializes the new instance for the action node.
	 *
	 * @param typeAction The type action that defines the behavior of the action node.
	 */
	public RecipeActionNode(TypeAction typeAction)
	{
		super(typeAction);
	}

	/**
	 * Initializes the action node.
	 *
	 * @param executionContext The current workflow execution context.
	 */
	@Override
	protected void init(ExecutionContext executionContext) throws PlatformException
	{
		// Do nothing.
	}

	/**
	 * Executes the action node behavior.
	 *
	 * @param executionContext The current workflow execution context.
	 * @throws PlatformException If an error occurs using the platform.
	 */
	@Override
	protected void execute(ExecutionContext executionContext) throws PlatformException
	{
		mContext = executionContext.getActivity();
		RecordViewBean recordViewBean = executionContext.getRecordViewBean();
		// A finished record produces nothing and only leaves.
		if(recordViewBean.isFinished())
		{
			leave(executionContext);
		}
		else
		{
			// Create RecipeProduced .
			Tablet tablet = SessionApplication.getInstance().getTablet();
			Section section = SessionApplication.getInstance().getSection();
			User user = SessionApplication.getInstance().getUserLocal();
			final Record record = recordViewBean.create();

			createRecipeProduced(tablet, section, user, record);
			leave(executionContext);
		}
	}

	/**
	 * Create a {@link com.seltaren.eezytrace.models.recipe.RecipeProduced},
	 * A {@link com.seltaren.eezytrace.models.recipe.IngredientUsed} for each ingredient record
	 *
	 * @param tablet              the current {@link com.seltaren.eezytrace.models.core.Tablet}.
	 * @param section             the current {@link com.seltaren.eezytrace.models.core.Section}.
	 * @param user                the current {@link com.seltaren.eezytrace.models.core.User}.
	 * @param record              the {@link com.seltaren.eezytrace.models.record.Record} of recipe.
	 * @throws PlatformException If an error occurs using the platform.
	 */
	protected void createRecipeProduced(Tablet tablet, Section section, User user,final Record record) throws PlatformException
	{
		final RecipeProduced recipeProduced = new RecipeProduced(tablet, section, user);
		recipeProduced.setRecipeRecord(record);
		recipeProduced.setRecipe(record.getRecipe());
		recipeProduced.setLabel(record.getRecipe().getLabel());

		// A view bean is filled from the record so that ControlHelper can look its controls up by
		// format.
		RecordViewBean recordViewBean = new RecordViewBean();
		recordViewBean.fill(record);
		//Quantity
		ControlViewBean quantityControl = ControlHelper.getControlFormat(recordViewBean, EnumFormat.NUMERIC_QUANTITY_RECIPE);
		if(quantityControl != null && quantityControl.getResponses() != null)
		{
			// Responses are read from the control reloaded by its tablet id, not from the view
			// bean.
			Control control = ControlDAO.getInstance().findById(quantityControl.getIdOnTablet());
			ControlResponse quantityResponse = ControlHelper.getControlResponse(control, TypeResponse.EnumTypeResponse.NUMERIC);
			if(quantityResponse != null && quantityResponse.getNumResponse() != null)
			{
				// The numeric quantity is rounded to the nearest whole number, so 2.5 gives 3 and
				// 2.4 gives 2. Without a numeric response the quantity stays as the constructor
				// left it.
				recipeProduced.setQuantity(Math.round(quantityResponse.getNumResponse().floatValue()));
			}
		}

		//DLC
		ControlViewBean dlcControl = ControlHelper.getControlFormat(recordViewBean, EnumFormat.ADD_MORE_DAY);
		if(dlcControl == null)
		{
			dlcControl = ControlHelper.getControlFormat(recordViewBean, EnumFormat.ADD_DAY);
		}
		if(dlcControl != null && dlcControl.getResponses() != null)
		{
			Control control = ControlDAO.getInstance().findById(dlcControl.getIdOnTablet());
			ControlResponse dlcResponse = ControlHelper.getControlResponse(control, TypeResponse.EnumTypeResponse.DATE);
			if(dlcResponse != null && dlcResponse.getDateResponse() != null)
			{
				recipeProduced.setDlc(dlcResponse.getDateResponse());
			}
		}
		recipeProduced.setDateOpen(record.getCreationDate());

		//Ingredients Used
		List<Record> childrenRecords = RecordDAO.getInstance().findChildRecordsWithParentRecordId(recordViewBean.getIdOnTablet());
		if(childrenRecords != null)
		{
			for(Record childRecord : childrenRecords)
			{
				if(recipeProduced.getIngredientsUsed() == null){
					recipeProduced.setIngredientsUsed(new ArrayList<IngredientUsed>());
				}
				// Each child record yields one IngredientUsed, linked to this recipe and to that
				// child.
				IngredientUsed ingredientUsed = new IngredientUsed(childRecord.getIngredient());

				ingredientUsed.setRecipe(recipeProduced);
				ingredientUsed.setCreatedAt(new Date());
				ingredientUsed.setParentRecord(childRecord);
				// The final quantity is the recipe quantity times the ingredient's own quantity,
				// for example 3 × 2 gives 6.
				ingredientUsed.setQuantityFinal(recipeProduced.getQuantity() * childRecord.getIngredient().getQuantity());

				// The view bean is reused for each child, so after this line it no longer
				// describes the recipe record.
				recordViewBean.fill(childRecord);
				ControlViewBean ingredientFormCtrl = ControlHelper.getControlFormat(recordViewBean, EnumFormat.INGREDIENT_FORM);
				if(ingredientFormCtrl != null && ingredientFormCtrl.getResponses() != null)
				{
					Control control = ControlDAO.getInstance().findById(ingredientFormCtrl.getIdOnTablet());

					ControlResponse ingredientFormResponse = ControlHelper.getControlResponse(control, TypeResponse.EnumTypeResponse.TEXT);
					if(ingredientFormResponse != null && ingredientFormResponse.getTextResponse() != null){
						ingredientUsed.setBatchNumber(ingredientFormResponse.getTextResponse());
					}

					//Take Ingredients Picture
					List<ControlResponse> photosResponses = ControlHelper.findControlResponsesByTypeResponse(new ArrayList<>(control.getResponses()), TypeResponse.EnumTypeResponse.PHOTO);
					if(photosResponses != null)
					{
						for(ControlResponse photoResponse : photosResponses)
						{
							if(ingredientUsed.getIngredientsUsedFiles() == null){
								ingredientUsed.setIngredientsUsedFiles(new ArrayList<IngredientUsedFile>());
							}
							IngredientUsedFile ingredientUsedFile = new IngredientUsedFile();
							ingredientUsedFile.setIngredientUsed(ingredientUsed);
							ingredientUsedFile.setFile(photoResponse.getFile());

							ingredientUsed.getIngredientsUsedFiles().add(ingredientUsedFile);
						}
					}
					//DLC TYPE
					ControlResponse dlcResponse = ControlHelper.getControlResponse(control, TypeResponse.EnumTypeResponse.DATE);
					// Only an ingredient whose form control has a date response is added to the
					// recipe's list. Any other ingredient is built but never saved.
					if(dlcResponse != null && dlcResponse.getDateResponse() != null)
					{
						ingredientUsed.setDlc(dlcResponse.getDateResponse());
						recipeProduced.getIngredientsUsed().add(ingredientUsed);
					}
				}

			}
		}


		//Saving
		try
		{
			// callInTransaction commits when call returns and rolls back if it throws. So either
			// the recipe, its ingredients and their files are all written, or none are.
			TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(),
					new Callable<RecipeProduced>()
					{
						@Override
						public RecipeProduced call() throws Exception
						{
							// The recipe is written first, then each ingredient, then that
							// ingredient's files, so each row is written after the row it belongs
							// to.
							RecipeProducedDAO.getInstance().createOrUpdate(recipeProduced);

							if(recipeProduced.getIngredientsUsed() != null)
							for(IngredientUsed ingredientUsed : recipeProduced.getIngredientsUsed())
							{
								IngredientUsedDAO.getInstance().createOrUpdate(ingredientUsed);
								if(ingredientUsed.getIngredientsUsedFiles() != null && !ingredientUsed.getIngredientsUsedFiles().isEmpty()){
									for(IngredientUsedFile ingredientUsedFile : ingredientUsed.getIngredientsUsedFiles()){
										IngredientUsedFileDAO.getInstance().createOrUpdate(ingredientUsedFile);
									}
								}

							}
							return recipeProduced;

						}
					});
		}
		catch(SQLException e)
		{
			// The error is logged with the activity stored by execute and is not rethrown.
			mLogger.error(mContext, "Error while saving RecipeProduced or Ingredients Used  " + e.toString(),
					new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE,
							"Error while saving RecipeProduced or Ingredients Used  ", e));
		}
	}
}
