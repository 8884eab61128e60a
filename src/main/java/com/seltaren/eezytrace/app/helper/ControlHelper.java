/*
 * Central logic behind a control step of a record: it picks the screen for a control, stores and
 * deletes the control's answers, turns them into display text and decides the control's state.
 * Nearly every method first resolves the control's EnumFormat through getFormat, which reloads the
 * TypeControl from the database when the format is missing, and then switches on it. Writes go
 * through createOrUpdateResponse, which checks the response type allowed for the format, fills an
 * existing or new ControlResponse, and saves it with its synchro parameters in one transaction;
 * photo, audio and signature bytes are first written to disk by createDataFile. getState turns a
 * batch of added or removed answers into an EnumControlState, and updateState persists it together
 * with end date and user. Barcode scans enter through fillControlsWithBarCodeMap, which evaluates
 * the control's JEXL init expression and lets createResponseFromCodeBare build an unsaved response
 * and set the state on the view bean.
 */
package com.seltaren.eezytrace.app.helper;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.service.processing.Gs1Element;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.control.AddDayFragment;
import com.seltaren.eezytrace.app.fragment.control.AddMoreDayFragment;
import com.seltaren.eezytrace.app.fragment.control.BooleanDateFragment;
import com.seltaren.eezytrace.app.fragment.control.BooleanDurationFragment;
import com.seltaren.eezytrace.app.fragment.control.BooleanFragment;
import com.seltaren.eezytrace.app.fragment.control.CalendarFragment;
import com.seltaren.eezytrace.app.fragment.control.ControlElementListFragment;
import com.seltaren.eezytrace.app.fragment.control.ConvivesFragment;
import com.seltaren.eezytrace.app.fragment.control.DateFragment;
import com.seltaren.eezytrace.app.fragment.control.DeclaNcFragment;
import com.seltaren.eezytrace.app.fragment.control.DlcSecondaireFragment;
import com.seltaren.eezytrace.app.fragment.control.DlvCalculateFragment;
import com.seltaren.eezytrace.app.fragment.control.DlvRetailListFragment;
import com.seltaren.eezytrace.app.fragment.control.DoItFragment;
import com.seltaren.eezytrace.app.fragment.control.DurationFragment;
import com.seltaren.eezytrace.app.fragment.control.FormulaFragment;
import com.seltaren.eezytrace.app.fragment.control.HourFragment;
import com.seltaren.eezytrace.app.fragment.control.IngredientsListFragment;
import com.seltaren.eezytrace.app.fragment.control.MinusDayFragment;
import com.seltaren.eezytrace.app.fragment.control.NumericFragment;
import com.seltaren.eezytrace.app.fragment.control.NumericQuantityRecipeFragment;
import com.seltaren.eezytrace.app.fragment.control.NumericUniteFragment;
import com.seltaren.eezytrace.app.fragment.control.PhotoAudioTextFragment;
import com.seltaren.eezytrace.app.fragment.control.ProductTrackingCloseFragment;
import com.seltaren.eezytrace.app.fragment.control.SectionListFragment;
import com.seltaren.eezytrace.app.fragment.control.SurfaceByFrequenceFragment;
import com.seltaren.eezytrace.app.fragment.control.SurfaceByZoneFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureBLueThermFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureBlueThermBLEFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureHourBluetoothBlueThermBLEFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureHourBluetoothFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureHourFragment;
import com.seltaren.eezytrace.app.fragment.control.TextFragment;
import com.seltaren.eezytrace.app.fragment.control.ThreeThresholdFragment;
import com.seltaren.eezytrace.app.fragment.control.ValidationDurationTemperatureBooleanFragment;
import com.seltaren.eezytrace.app.fragment.control.ValidationDurationTemperatureFragment;
import com.seltaren.eezytrace.app.fragment.control.ValidationRecipeFragment;
import com.seltaren.eezytrace.app.fragment.control.ValidationSignatureFragment;
import com.seltaren.eezytrace.app.fragment.dialog.ActionsCorrectivesFragmentDialog;
import com.seltaren.eezytrace.app.fragment.dialog.IngredientFormFragmentDialog;
import com.seltaren.eezytrace.app.fragment.dialog.TemperatureFragmentDialog;
import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceFragmentDialog;
import com.seltaren.eezytrace.app.fragment.multi.EezyTraceMultiFragment;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.enums.EnumThreshold;
import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.common.TypeResponseDAO;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

/**
 * Helpers for control record.
 */
public final class ControlHelper {
	
	// ACCESSORS //
	
	/**
	 * Get tag for {@link android.app.Fragment}.
	 * @param ctrl Control into fragment.
	 * @return Tag.
	 */
	public static String getTabTag(ControlViewBean ctrl) {
		// The tag is the literal prefix followed by the control's tablet id, so a control with id
		// 42 gets "control42"; two controls share a tag only if they share that id.
		return "control"+ctrl.getIdOnTablet();
	}
	
	/**
	 * Get class of fragment for the given control.
	 * @param ctrl Control for the fragment.
	 * @param element Element for control.
	 * @return Class of fragment.
	 * @throws PlatformException
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends Fragment> getFragmentClass(ControlViewBean ctrl, AbstractAuditedDataComponentEntity element) throws PlatformException {
		Class<? extends Fragment> classFragment ;
		
		// Going through getFormat means a TypeControl that arrived without its format still maps,
		// because the format is then read from the stored TypeControl with the same id.
		EnumFormat cformat = ControlHelper.getFormat(ctrl.getTypeControl());

		// Several formats share one fragment class, and only the format decides the result, except
		// for LIST_SURFACE. Formats handled elsewhere in this class but absent here, such as LIST,
		// SEARCHABLE or BARCODE_INTERPRETER, reach the default branch and raise UI_OBJECT_UNKNOWN.
		switch (cformat) {
			case DECLA_NC:
				classFragment = DeclaNcFragment.class;
				break;
			// The maintenance variant reuses the plain temperature screen; the extra maintenance
			// answer is stored and read through the same response helpers under the MAINTENANCE
			// response type.
			case TEMPERATURE: case TEMPERATURE_MAINTENANCE:
				classFragment = TemperatureFragment.class;
				break;
			case TEMPERATURE_BLUETOOTH:
				classFragment = TemperatureBLueThermFragment.class;
				break;
			case TEMPERATURE_BLUETOOTH_BLE:
				classFragment = TemperatureBlueThermBLEFragment.class;
				break;
			case C_NC:
				classFragment = BooleanFragment.class;
				break;
			case C_NC_DATE:
				classFragment = BooleanDateFragment.class;
				break;
			case REAL_DATE: case REAL_DATE_CONSO:
				classFragment = DateFragment.class;
				break;
			case DLC_SECONDAIRE:
				classFragment = DlcSecondaireFragment.class;
				break;
			case MINUS_DAY:
				classFragment = MinusDayFragment.class;
				break;
			case ADD_MORE_DAY:
				classFragment = AddMoreDayFragment.class;
				break;
			case DURATION:
				classFragment = DurationFragment.class;
				break;
			case DURATION_C_NC:
				classFragment = BooleanDurationFragment.class;
				break;
			case ADD_DAY:
				classFragment = AddDayFragment.class;
				break;
			case HOUR:
				classFragment = HourFragment.class;
				break;
			case HEURE_TEMP:
				classFragment = TemperatureHourFragment.class;
				break;
			case HEURE_TEMP_BLUETOOTH:
				classFragment = TemperatureHourBluetoothFragment.class;
				break;
			case HEURE_TEMP_BLUETOOTH_BLE:
				classFragment = TemperatureHourBluetoothBlueThermBLEFragment.class;
				break;
			case PHOTO_AUDIO_TEXTE:
				classFragment = PhotoAudioTextFragment.class;
				break;
			case NUMERIC:
				classFragment = NumericFragment.class;
				break;
			// The element-parameter variant uses the same numeric screen; it differs from NUMERIC
			// only in how its state and responses are handled, and in this class those paths treat
			// both formats alike.
			case NUMERIC_WITH_ELEMENT_PARAM:
				classFragment = NumericFragment.class;
				break;
			// This is the one format whose screen depends on the element argument: a Zone opens
			// the list of surfaces by frequency and a Frequence opens the list by zone. A null
			// element or any other entity type raises UI_OBJECT_BAD_TYPE instead of choosing a
			// screen.
			case LIST_SURFACE:
				if(element != null && element instanceof Zone) {
					classFragment = SurfaceByFrequenceFragment.class;
				} else if(element != null && element instanceof Frequence){
					classFragment = SurfaceByZoneFragment.class;
				} else {
					throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The element must be zone or frequence");
				}
				break;
			case NUMERIC_UNITE:
				classFragment = NumericUniteFragment.class;
				break;
			case VALIDATION_SIGNATURE:
				classFragment = ValidationSignatureFragment.class;
				break;
			case CONTROL_ELEMENT: case CONTROL_ELEMENT_MULTIPLE:
				classFragment = ControlElementListFragment.class;
				break;
			case DO_IT:
				classFragment = DoItFragment.class;
				break;
			case CALENDAR: case CALENDAR_DLC_SECONDAIRE: case CALENDAR_CONSO: case CALENDAR_DLC_SUPPLIER: case CALENDAR_DLV_RETAIL_SECONDAIRE:
				classFragment = CalendarFragment.class;
				break;
			case FORMULA:
				classFragment = FormulaFragment.class;
				break;
			case SECTION_LIST:
				classFragment = SectionListFragment.class;
				break;
			case THREE_THRESHOLDS:
				classFragment = ThreeThresholdFragment.class;
				break;
			case VALIDATION_DURATION_TEMPERATURE:
				classFragment = ValidationDurationTemperatureFragment.class;
				break;
			case VALIDATION_DURATION_TEMPERATURE_BOOLEAN:
				classFragment = ValidationDurationTemperatureBooleanFragment.class;
				break;
			case DLV_RETAIL:
				classFragment = DlvRetailListFragment.class;
				break;
			case DLV_CALCULATE:
				classFragment = DlvCalculateFragment.class;
				break;
			case CLOSE_PRODUCT_TRACKING:
				classFragment = ProductTrackingCloseFragment.class;
				break;
			case TEXT:
				classFragment = TextFragment.class;
				break;
			case NUMERIC_QUANTITY_RECIPE:
				classFragment = NumericQuantityRecipeFragment.class;
				break;
			case RECIPE:
				classFragment = IngredientsListFragment.class;
				break;
			// A dialog class is returned here as a Fragment class, so the ingredient form opens
			// through the same path as the other control screens.
			case INGREDIENT_FORM:
				classFragment = IngredientFormFragmentDialog.class;
				break;
			case INGREDIENT_VALIDATION:
				classFragment = ValidationRecipeFragment.class;
				break;
			case CONVIVES:
				classFragment = ConvivesFragment.class;
				break;
			// The exception text carries the enum name, so a format added to EnumFormat without a
			// screen here shows up by name at run time.
			default:
				throw new PlatformException(CodeException.UI_OBJECT_UNKNOWN, "Format unmanaged :"+cformat.name());
		}

		return classFragment;
	}
	
	/**
	 * Get fragment dialog for the given type control.
	 * @param typeControl Type of control for the fragment.
	 * @return EezyTraceFragmentDialog.
	 * @throws PlatformException
	 */
	public static EezyTraceFragmentDialog getFragmentDialog(TypeControl typeControl) throws PlatformException {
		EezyTraceFragmentDialog classFragment ;
		
		// Unlike getFragmentClass, the format is read straight from the TypeControl instead of
		// through getFormat, so the caller must pass a TypeControl whose format is already loaded.
		EnumFormat cformat = typeControl.getFormat();
		
		// Only the two temperature formats have a standalone dialog; every other format raises
		// UI_OBJECT_UNKNOWN rather than returning null.
		switch (cformat) {
			case TEMPERATURE: case TEMPERATURE_MAINTENANCE:
				classFragment = new TemperatureFragmentDialog();
				break;
			default:
				throw new PlatformException(CodeException.UI_OBJECT_UNKNOWN, "Format unmanaged :"+cformat.name());
		}
		
		return classFragment;
	}
	
	/**
	 * Get multi fragment dialog.
	 * @return EezyTraceMultiFragment.
	 * @throws PlatformException
	 */
	public static EezyTraceMultiFragment getMultiFragment() throws PlatformException {
		// A new dialog instance is built on each call, so two screens never share the same
		// corrective-actions fragment or its state.
		EezyTraceMultiFragment classFragment = new ActionsCorrectivesFragmentDialog();
		
		return classFragment;
	}
	
	/**
	 * Get the format of control.
	 * @param ctrl Control.
	 * @return Format of control.
	 * @throws PlatformException
	 */
	public static EnumFormat getFormat(TypeControl ctrl) throws PlatformException {

		//Si format n'est pas renseigné => récupérer le typecontrol dans les typecontroldao
		if(ctrl.getFormat() == null){
			// The reloaded TypeControl is only used to read the format; the caller's object keeps
			// its null format, so the next call for the same object repeats this database lookup.
			ctrl = (TypeControl) TypeControlDAO.getInstance().findById(ctrl.getId());
		}

		return ctrl.getFormat();
	}

	/**
	 * Get arguments for {@link android.app.Fragment}.
	 * @param ctrl Current control.
	 * @param previousCtrl Previous control.
	 * @param nextCtrl Next control.
	 * @return Bundle of arguments.
	 * @throws PlatformException
	 */
	public static Bundle getArguments(ControlViewBean ctrl, ControlViewBean previousCtrl, ControlViewBean nextCtrl) throws PlatformException {
		// The three neighbours are stored under fixed keys; a missing previous or next control is
		// left out of the bundle rather than stored as null, so the reader must treat a missing
		// key as no neighbour.
		Bundle args = new Bundle();
		// control
		args.putParcelable("Control", ctrl);
		// previous control
		if(previousCtrl != null) {
			args.putParcelable("PreviousControl", previousCtrl);
		}

		// next control
		if(nextCtrl != null) {
			args.putParcelable("NextControl", nextCtrl);
		}

		return args;
	}
	
	// MUTATORS //
	
	/**
	 * Set view for validation fragment.
	 * @param context Context of {@link Fragment}.
	 * @param resultView View.
	 * @param iconID Icon identifier.
	 * @param textValue Text.
	 * @param state State.
	 */
	public static void setValidationView(Context context, View resultView, int iconID, String textValue, EnumControlState state) {
		// drawable
		Drawable drawable = context.getResources().getDrawable(iconID);

		// The resource id is turned into a Drawable here and the overload below does all the work,
		// so both entry points give identical view states.
		setValidationView(context,resultView, drawable,textValue,state);
	}

	/**
	 * Set view for validation fragment.
	 * @param context Context of {@link Fragment}.
	 * @param resultView View.
	 * @param drawable Drawable.
	 * @param textValue Text.
	 * @param state State.
	 */
	public static void setValidationView(Context context, View resultView, Drawable drawable, String textValue, EnumControlState state) {

		// icon
		ImageView icon = (ImageView)resultView.findViewById(R.id.resultIcon);
		// The drawable is set before the state is looked at; the switch below only tints it with a
		// colour filter and does not replace it.
		icon.setImageDrawable(drawable);
		// value
		TextView value = (TextView)resultView.findViewById(R.id.resultValue);
		// state
		EnumControlState state2Use = state == null ? EnumControlState.ONGOING : state;
		// A null state counts as ONGOING. Each branch sets all three of selected, activated and
		// enabled on the text view, so flags left by an earlier state are cleared: SUCCESS keeps
		// only selected, FAILURE only enabled, FAILURE_MINOR only activated, and any other state
		// none. The text is replaced only when the given text is non-null and non-empty, so
		// passing null keeps the label already shown.
		switch (state2Use) {
		case SUCCESS:
			value.setSelected(true);
			value.setActivated(false);
			value.setEnabled(false);

			icon.setColorFilter(context.getResources().getColor(R.color.fragment_result_OK));

			break;
		case FAILURE:
			value.setEnabled(true);
			value.setActivated(false);
			value.setSelected(false);

			icon.setColorFilter(context.getResources().getColor(R.color.fragment_result_KO));

			break;
		case FAILURE_MINOR:
			value.setActivated(true);
			value.setEnabled(false);
			value.setSelected(false);

			icon.setColorFilter(context.getResources().getColor(R.color.eezyOrangeNcMinor));

			break;
		default:
			value.setEnabled(false);
			value.setActivated(false);
			value.setSelected(false);

			icon.setColorFilter(context.getResources().getColor(R.color.fragment_result_default));

			break;
		}
		// set text
		if(textValue != null && !textValue.isEmpty()) {
			// update message
			value.setText(textValue);
		}
	}

	/**
	 * Set color background for a view.
	 * @param resultView View.
	 * @param state State.
	 */
	public static void setBackground(View resultView, EnumControlState state) {

		// state
		EnumControlState state2Use = state == null ? EnumControlState.ONGOING : state;
		// A null state counts as ONGOING. The SUCCESS, FAILURE and FAILURE_MINOR branches each
		// switch on one flag (selected, pressed, activated) and leave the other two as they were;
		// only the default branch resets all three to false.
		switch (state2Use) {
		case SUCCESS:
			resultView.setSelected(true);
			break;
		case FAILURE:
			resultView.setPressed(true);
			break;
		case FAILURE_MINOR:
			resultView.setActivated(true);
			break;
		default:
			resultView.setPressed(false);
			resultView.setSelected(false);
			resultView.setActivated(false);

			break;
		}

	}

	/**
	 * Get response od current control.
	 * @param ctrl Current Control.
	 * @return Response value, can be Map<String,Object>, Boolean, Float or Date.
	 * @throws PlatformException
	 */
	public static Object getResponse(ControlViewBean ctrl) throws PlatformException {
		// The responses are read from the database by the control's tablet id, not from the
		// responses held by the view bean, so unsaved changes on the bean are not seen here.
		Object o = null;
		
		EnumFormat cformat = ControlHelper.getFormat(ctrl.getTypeControl());
		
		// responses
		List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControl(ctrl.getIdOnTablet());
		
		// With no stored response the method returns null before looking at the format, which is
		// how getResponseToString tells an unanswered control from an answered one.
		if(responses == null || responses.isEmpty()) return o;
		
		// loop
		switch (cformat) {
		case TEMPERATURE: o = responses.get(0); break;
		case TEMPERATURE_MAINTENANCE: o = responses; break;
		case TEMPERATURE_BLUETOOTH: o = responses.get(0); break;
		case TEMPERATURE_BLUETOOTH_BLE: o = responses.get(0); break;
		case C_NC: case DO_IT: case DECLA_NC: o = responses.get(0).getBoolResponse(); break;

		case C_NC_DATE: o = responses; break;
		case HEURE_TEMP: o = responses; break;
		case HEURE_TEMP_BLUETOOTH: o = responses; break;
		case HEURE_TEMP_BLUETOOTH_BLE: o = responses; break;
		case ADD_DAY: case REAL_DATE: case REAL_DATE_CONSO: case DLC_SECONDAIRE: case DLV_CALCULATE:
		case CALENDAR: case CALENDAR_DLC_SECONDAIRE: case CALENDAR_CONSO: case CALENDAR_DLC_SUPPLIER: case CALENDAR_DLV_RETAIL_SECONDAIRE:
			o = responses.get(0).getDateResponse(); break;
		case CONTROL_ELEMENT: case CONTROL_ELEMENT_MULTIPLE: case NUMERIC_UNITE:
			o = responses; break;
		case LIST_SURFACE: case CONVIVES: o = responses; break;
		case PHOTO_AUDIO_TEXTE: o = responses; break;
		case HOUR: case NUMERIC: case NUMERIC_WITH_ELEMENT_PARAM: case DURATION: case NUMERIC_QUANTITY_RECIPE:
			o = responses.get(0).getNumResponse(); break;
		case DURATION_C_NC: o = responses; break;
		case MINUS_DAY: o = responses.get(0).getDateResponse(); break;
		case SECTION_LIST: o = responses; break;
		case THREE_THRESHOLDS: case CLOSE_PRODUCT_TRACKING: case TEXT: o = responses.get(0).getTextResponse(); break;
		case FORMULA: o = responses; break;
		case DLV_RETAIL: o = responses; break;
		case RECIPE: o = responses; break;
		case LIST:
		case SEARCHABLE:
		case MEALS_CODECLIENT_4DIGITS:
		case MEALS_CODECLIENT_5DIGITS:
		case BARCODE_KDC:
			o = responses.get(0); break;


		// Formats not named above, for example VALIDATION_SIGNATURE, ADD_MORE_DAY, INGREDIENT_FORM
		// or BARCODE_INTERPRETER, get the full list; getResponseToString relies on that list shape
		// when it reads the first text of a BARCODE_INTERPRETER control.
		default:
			o = responses; break;
		}
		
		return o;
	}

	
	/**
	 * Get response of the current control.
	 * @param ctrl Current Control.
	 * @param responses
	 * @param typeResponse
	 * @return Response value, can be Map<String,Object>, Boolean, Float or Date. null, if the value of all fields if null
	 * @throws PlatformException
	 */
	public static Object getResponse(ControlViewBean ctrl, List<ControlResponseViewBean> responses, final EnumTypeResponse typeResponse) throws PlatformException {
		
		// A null typeResponse keeps every response. Collections2.filter gives a live view of the
		// input, and Lists.newArrayList copies it, so what is read next no longer depends on later
		// changes to the caller's list. Types are matched by id.
		Collection<ControlResponseViewBean> controlResponses = Collections2.filter(responses, 
		        new Predicate<ControlResponseViewBean>() {
			        public boolean apply(ControlResponseViewBean controlResponse) {
						return typeResponse == null || controlResponse.getTypeResponse().getId() == typeResponse.getId();
			        }
		        }
		);
		return getResponseFromControl(ctrl, Lists.newArrayList(controlResponses), typeResponse);
	}
	
	/**
	 * Get response of the current control.
	 * @param ctrl Current Control.
	 * @param typeResponse
	 * @return Response value, can be Map<String,Object>, Boolean, Float or Date. null, if the value of all fields if null
	 * @throws PlatformException
	 */
	public static Object getResponse(ControlViewBean ctrl, EnumTypeResponse typeResponse) throws PlatformException {
		// responses
		List<ControlResponseViewBean> responses = new ArrayList<ControlResponseViewBean>();
		
		// This overload reads the responses already held by the view bean rather than the
		// database, and typeResponse must not be null because its id is read for each response.
		for(ControlResponseViewBean response : ctrl.getResponses()){
			if(response.getTypeResponse().getId() == typeResponse.getId()){
				responses.add(response);
			}
		}
		
		return getResponseFromControl(ctrl, responses, typeResponse);
	}
	
	/**
	 * Get response of the current control.
	 * @param ctrl Current Control.
	 * @param typeResponse
	 * @return Response value, can be Map<String,Object>, Boolean, Float or Date. null, if the value of all fields if null
	 * @throws PlatformException
	 */
	@SuppressWarnings("unchecked")
	private static Object getResponseFromControl(ControlViewBean ctrl, List<ControlResponseViewBean> responses, final EnumTypeResponse typeResponse) throws PlatformException {
	   	Object o = null;
		Object response = null;
		
		// The format is resolved before the empty check, so even a call with no responses may
		// trigger the TypeControl lookup in getFormat.
		EnumFormat cformat = ControlHelper.getFormat(ctrl.getTypeControl());
		
		// loop
		if(responses == null || responses.isEmpty()){
			return null;
		}
		// Each branch first checks that the requested response type is allowed for the format and
		// raises UI_OBJECT_BAD_TYPE otherwise, then reads from the first response of the list. Map
		// keys built here are the same keys createOrUpdateResponse reads, so a value read here can
		// be written back unchanged.
		switch (cformat) {
		// The map holds the number under "temperature" and the unit text under "temperatureUnit";
		// "device_infos" is added only when the row carries JSON, so callers must treat that key
		// as optional.
		case TEMPERATURE: case TEMPERATURE_BLUETOOTH: case TEMPERATURE_BLUETOOTH_BLE:
			if(!typeResponse.equals(EnumTypeResponse.TEMPERATURE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be TEMPERATURE."); }
			if(typeResponse.equals(EnumTypeResponse.TEMPERATURE)) {
				Map<String, Object> respMap = new HashMap<String, Object>();
				respMap.put("temperature", responses.get(0).getNumResponse());
				respMap.put("temperatureUnit", responses.get(0).getTextResponse());
				if(responses.get(0).getJsonResponse() != null){
					respMap.put("device_infos", responses.get(0).getJsonResponse());
				}
				response = respMap;
			}
			 break;
		
		// Both MAINTENANCE and TEMPERATURE are allowed, and the returned map holds only the keys
		// of the requested type: "temperatureMaintenance" for MAINTENANCE, or "temperature" and
		// "temperatureUnit" for TEMPERATURE.
		case TEMPERATURE_MAINTENANCE:
			if(!typeResponse.equals(EnumTypeResponse.MAINTENANCE) && !typeResponse.equals(EnumTypeResponse.TEMPERATURE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be TEMPERATURE."); }
			
			Map<String, Object> maintenanceRespMap = new HashMap<String, Object>();
			if(typeResponse.equals(EnumTypeResponse.MAINTENANCE)) {
				maintenanceRespMap.put("temperatureMaintenance", responses.get(0).getBoolResponse());				
			}
			if(typeResponse.equals(EnumTypeResponse.TEMPERATURE)) {
				maintenanceRespMap.put("temperature", responses.get(0).getNumResponse());				
				maintenanceRespMap.put("temperatureUnit", responses.get(0).getTextResponse());				
			}
			response = maintenanceRespMap;
			break;
		case C_NC: 
			if(!typeResponse.equals(EnumTypeResponse.BOOLEAN)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an BOOLEAN."); }
			response = responses.get(0).getBoolResponse();
			break;
		case DO_IT:
			if(!typeResponse.equals(EnumTypeResponse.BOOLEAN)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an BOOLEAN."); }
            response = responses.get(0).getBoolResponse();
			break;
		// There is no type check for these formats: TEMPERATURE gives the same map as the plain
		// temperature formats, HOUR gives the stored number, and any other type leaves the result
		// null instead of raising.
		case HEURE_TEMP: case HEURE_TEMP_BLUETOOTH: case HEURE_TEMP_BLUETOOTH_BLE: 
			if(typeResponse.equals(EnumTypeResponse.TEMPERATURE)) {
				Map<String, Object> responseMap = new HashMap<String, Object>();
				responseMap.put("temperature", responses.get(0).getNumResponse());
				responseMap.put("temperatureUnit", responses.get(0).getTextResponse());
				if(responses.get(0).getJsonResponse() != null){
					responseMap.put("device_infos", responses.get(0).getJsonResponse());
				}
				response = responseMap;
			} else if(typeResponse.equals(EnumTypeResponse.HOUR)){
				response = responses.get(0).getNumResponse();
			}
			break;
		// The two answers of this format live in separate rows; the caller's type choice picks
		// which row was filtered in and which field is read from it.
		case C_NC_DATE:
			if(!typeResponse.equals(EnumTypeResponse.BOOLEAN) && !typeResponse.equals(EnumTypeResponse.DATE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an BOOLEAN or an DATE."); }
			if(typeResponse.equals(EnumTypeResponse.BOOLEAN)) {
				response = responses.get(0).getBoolResponse();
			} else if(typeResponse.equals(EnumTypeResponse.DATE)){
				response = responses.get(0).getDateResponse();
			}
			break;
		case ADD_DAY: case REAL_DATE: case REAL_DATE_CONSO: case DLC_SECONDAIRE:
		case CALENDAR: case CALENDAR_DLC_SECONDAIRE: case CALENDAR_CONSO: case CALENDAR_DLC_SUPPLIER: case CALENDAR_DLV_RETAIL_SECONDAIRE:
		case DLV_CALCULATE:
			if(!typeResponse.equals(EnumTypeResponse.DATE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an DATE."); }
			response = responses.get(0).getDateResponse();
			break;
		// Multi-valued format: the whole list of matching rows is returned, one per photo, audio
		// clip or text, rather than only the first.
		case PHOTO_AUDIO_TEXTE:
			if(!typeResponse.equals(EnumTypeResponse.PHOTO) && !typeResponse.equals(EnumTypeResponse.AUDIO) && !typeResponse.equals(EnumTypeResponse.TEXT)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an PHOTO, an AUDIO or an TEXT."); }
            response = responses;
			break;
		case LIST_SURFACE:
			if(!typeResponse.equals(EnumTypeResponse.SURFACE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an SURFACE."); }
            response = responses;
			break;
		case CONVIVES:
			if(!typeResponse.equals(EnumTypeResponse.ELEMENT)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an ELEMENT."); }
			response = responses;
			break;
		case HOUR:
			if(!typeResponse.equals(EnumTypeResponse.HOUR)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an HOUR."); }
			response = responses.get(0).getNumResponse();
			break;
		case NUMERIC: case NUMERIC_WITH_ELEMENT_PARAM:
			if(!typeResponse.equals(EnumTypeResponse.NUMERIC)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an NUMERIC."); }
			response = responses.get(0).getNumResponse();
			break;
		// For SIGNATURE the File entity attached to the response is returned, not the image bytes;
		// the bytes were written to disk by createDataFile.
		case VALIDATION_SIGNATURE:
			if(!typeResponse.equals(EnumTypeResponse.BOOLEAN) && !typeResponse.equals(EnumTypeResponse.TEXT) && !typeResponse.equals(EnumTypeResponse.SIGNATURE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response not matching."); }
			
			if(typeResponse.equals(EnumTypeResponse.BOOLEAN)) {
				response = responses.get(0).getBoolResponse();
			} else if(typeResponse.equals(EnumTypeResponse.TEXT)) {
				response = responses.get(0).getTextResponse();
			} else if(typeResponse.equals(EnumTypeResponse.SIGNATURE)) {
				response = responses.get(0).getFile();
			} else { throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "No type of response is matching."); }

			break;
		case CONTROL_ELEMENT:
			if(!typeResponse.equals(EnumTypeResponse.CTRL_ELEMENT)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an CTRL_ELEMENT."); }
            response = responses;
			break;
		case CONTROL_ELEMENT_MULTIPLE:
			if(!typeResponse.equals(EnumTypeResponse.CTRL_ELEMENT)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an CTRL_ELEMENT."); }
            response = responses;
			break;
		case MINUS_DAY:
			if(!typeResponse.equals(EnumTypeResponse.DATE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an DATE."); }
			response = responses.get(0).getDateResponse();
			break;
		// The numeric value and its unit are stored in separate rows, so NUMERIC returns the
		// number and CTRL_ELEMENT returns the unit's ControlElement.
		case NUMERIC_UNITE:
			if(!typeResponse.equals(EnumTypeResponse.NUMERIC) && !typeResponse.equals(EnumTypeResponse.CTRL_ELEMENT)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an NUMERIC or CTRL_ELEMENT."); }
			if(typeResponse.equals(EnumTypeResponse.NUMERIC)) {
				response = responses.get(0).getNumResponse();
			} else if(typeResponse.equals(EnumTypeResponse.CTRL_ELEMENT)){
				response = responses.get(0).getControlElement();
			}
			break;
		case ADD_MORE_DAY:
			if(!typeResponse.equals(EnumTypeResponse.DATE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an DATE."); }
			response = responses.get(0).getDateResponse();
			break;
		case DURATION:
			if(!typeResponse.equals(EnumTypeResponse.HOUR)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an HOUR."); }
			response = responses.get(0).getNumResponse();
			break;
		case DURATION_C_NC:
			if(!typeResponse.equals(EnumTypeResponse.HOUR) && !typeResponse.equals(EnumTypeResponse.BOOLEAN)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an HOUR or BOOLEAN."); }
			if(typeResponse.equals(EnumTypeResponse.HOUR)) {
				response = responses.get(0).getNumResponse();
			} else if(typeResponse.equals(EnumTypeResponse.BOOLEAN)){
				response = responses.get(0).getBoolResponse();
			}
			break;
		// The map always has "FORMULA_VALUE" and "FORMULA_EXPRESSION". The value is the stored
		// float widened to a Double for FORMULA_FORMULA and FORMULA_RESULT, and the stored Boolean
		// for FORMULA_COMPARISON, which matches the casts createOrUpdateResponse applies when
		// writing.
		case FORMULA:
			if(!typeResponse.equals(EnumTypeResponse.FORMULA_FORMULA) && !typeResponse.equals(EnumTypeResponse.FORMULA_RESULT) && !typeResponse.equals(EnumTypeResponse.FORMULA_COMPARISON)){ 
				throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an FORMULA_RESULT, FORMULA_FORMULA or FORMULA_COMPARISON."); }
			Map<String, Object> formulaRespMap = new HashMap<String, Object>();
			if(typeResponse.equals(EnumTypeResponse.FORMULA_FORMULA)) {
				formulaRespMap.put("FORMULA_VALUE", responses.get(0).getNumResponse().doubleValue());
				formulaRespMap.put("FORMULA_EXPRESSION", responses.get(0).getTextResponse());
				response = formulaRespMap;
			} else if(typeResponse.equals(EnumTypeResponse.FORMULA_RESULT)){
				formulaRespMap.put("FORMULA_VALUE", responses.get(0).getNumResponse().doubleValue());
				formulaRespMap.put("FORMULA_EXPRESSION", responses.get(0).getTextResponse());
				response = formulaRespMap;
			} else if(typeResponse.equals(EnumTypeResponse.FORMULA_COMPARISON)){
				formulaRespMap.put("FORMULA_VALUE", responses.get(0).getBoolResponse());
				formulaRespMap.put("FORMULA_EXPRESSION", responses.get(0).getTextResponse());
				response = formulaRespMap;
			} else { throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "No type of response is matching."); }
			break;
		case SECTION_LIST:
			if(!typeResponse.equals(EnumTypeResponse.SECTION)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an SECTION."); }
			response = responses.get(0).getSection();
			break;
		// The threshold is stored as the enum name in the text field, so valueOf turns "RED" back
		// into EnumThreshold.RED; text that matches no constant makes valueOf throw
		// IllegalArgumentException.
		case THREE_THRESHOLDS:
			if(!typeResponse.equals(EnumTypeResponse.THRESHOLD)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an THRESHOLD."); }
            Object responseObject = responses.get(0).getTextResponse();
			response = EnumThreshold.valueOf((String)responseObject);
			break;
		// Both validation formats are read the same way, with the inner switch on the response
		// type. Temperature parts give a temperature and unit map, start and stop hours give
		// "validationDate" plus "validationHour", and conformity parts give the stored Boolean.
		case VALIDATION_DURATION_TEMPERATURE:
		case VALIDATION_DURATION_TEMPERATURE_BOOLEAN:
			switch (typeResponse) {
			case VALIDATION_START_TEMPERATURE: 
			case VALIDATION_STOP_TEMPERATURE:
				Map<String, Object> validationRespMap = new HashMap<>();
				validationRespMap.put("temperature", responses.get(0).getNumResponse());
				validationRespMap.put("temperatureUnit", responses.get(0).getTextResponse());
				response = validationRespMap;
				break;
			case VALIDATION_START_HOUR: 
			case VALIDATION_STOP_HOUR:
				Map<String, Object> responseMap = new HashMap<>();
				responseMap.put("validationDate", responses.get(0).getDateResponse());
				responseMap.put("validationHour", responses.get(0).getNumResponse());
				response = responseMap;
				break;
			case VALIDATION_RESULT_HOUR:
	            response = responses.get(0).getNumResponse();
	    		break;
			case VALIDATION_START_CONFORMITY: 
			case VALIDATION_STOP_CONFORMITY:
			case VALIDATION_RESULT_CONFORMITY:
				response = responses.get(0).getBoolResponse();
				break;
			default: throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be a VALIDATION_xxx."); 
			}
			
			break;
		// CTRL_ELEMENT returns the whole list because several elements can be chosen, while DATE
		// returns only the date of the first row.
		case DLV_RETAIL:
			if(!typeResponse.equals(EnumTypeResponse.CTRL_ELEMENT) && !typeResponse.equals(EnumTypeResponse.DATE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be CTRL_ELEMENT or DATE."); }
			if(typeResponse.equals(EnumTypeResponse.CTRL_ELEMENT)) {
				response = responses;
			} else if(typeResponse.equals(EnumTypeResponse.DATE)){
				response = responses.get(0).getDateResponse();
			}
			break;
		// The tracking state is kept as its enum name in the text field and turned back into
		// EnumProductTrackingState here, the reverse of the write in createOrUpdateResponse.
		case CLOSE_PRODUCT_TRACKING:
			if(!typeResponse.equals(EnumTypeResponse.TEXT)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an THRESHOLD."); }
            Object returnObject = responses.get(0).getTextResponse();
            response = EnumProductTrackingState.valueOf((String)returnObject);
			break;
		case DECLA_NC:
			if(!typeResponse.equals(EnumTypeResponse.BOOLEAN)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an BOOLEAN."); }
            response = responses.get(0).getBoolResponse();
			break;
		// The allowed type depends on the format: TEXT requires the TEXT response type and
		// BARCODE_INTERPRETER requires BARCODE; both return the first row's text.
		case TEXT:
		case BARCODE_INTERPRETER:
			if(!typeResponse.equals(cformat == EnumFormat.TEXT ? EnumTypeResponse.TEXT : EnumTypeResponse.BARCODE)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an TEXT."); }
            response = responses.get(0).getTextResponse();
			break;
		case NUMERIC_QUANTITY_RECIPE:
			if(!typeResponse.equals(EnumTypeResponse.NUMERIC)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an NUMERIC."); }
            response = responses.get(0).getNumResponse();
			break;
		// No type check: DATE reads the date and INGREDIENT reads the linked Ingredient; any other
		// type returns null.
		case RECIPE:
			if(typeResponse.equals(EnumTypeResponse.DATE)) {
				response = responses.get(0).getDateResponse();
			}
			if(typeResponse.equals(EnumTypeResponse.INGREDIENT)) {
				response = responses.get(0).getIngredientResponse();
			}
	   		break;
		// Several types can be read without a type check: DATE gives the use-by date, TEXT the lot
		// number, INGREDIENT the JSON text and PHOTO the full list of photo rows; any other type
		// returns null.
		case INGREDIENT_FORM:
			if(typeResponse.equals(EnumTypeResponse.DATE)) {
				response = responses.get(0).getDateResponse();
			}
			if(typeResponse.equals(EnumTypeResponse.TEXT)) {
				response = responses.get(0).getTextResponse();
			}
			if(typeResponse.equals(EnumTypeResponse.INGREDIENT)) {
				response = responses.get(0).getJsonResponse();
			}
			if(typeResponse.equals(EnumTypeResponse.PHOTO)) {
				response = responses;
			}
			break;
		case INGREDIENT_VALIDATION:
			if(typeResponse.equals(EnumTypeResponse.DATE)) {
				response = responses.get(0).getDateResponse();
			}
			break;
		// The map keys "elementType", "element" and "filter" describe the chosen entity; the
		// element comes from getJoinedElement for the stored element type, so it is the entity of
		// that specific kind rather than a generic one.
		case LIST:
		case SEARCHABLE:
		case MEALS_CODECLIENT_4DIGITS:
		case MEALS_CODECLIENT_5DIGITS:
		case BARCODE_KDC:
			if(!typeResponse.equals(EnumTypeResponse.ELEMENT)){ throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be ELEMENT."); }
			Map<String, Object> preRecordResponseMap = new HashMap<String, Object>();
			preRecordResponseMap.put("elementType", responses.get(0).getElementType());
			preRecordResponseMap.put("element", responses.get(0).getJoinedElement(responses.get(0).getElementType()));
			preRecordResponseMap.put("filter", responses.get(0).getFilter());
			response = preRecordResponseMap;
			break;
		// Formats with no branch here, for example CONVIVES is handled but ADD_MORE_DAY also is,
		// while unlisted ones raise UI_OBJECT_UNKNOWN instead of returning null.
		default: throw new PlatformException(CodeException.UI_OBJECT_UNKNOWN, "The format of control is unmanaged.");
		}
		
		o = response;
		
		return o;
	}
	
	/**
	 * Get response for control to string.
	 * @param ctrl Control.
	 * @return String response.
	 * @throws PlatformException
	 */
	public static String getResponseToString(Context context, ControlViewBean ctrl) throws PlatformException {
		// getResponse decides whether the control has been answered; many branches then query the
		// database again by response type to pick the exact row they format. The result stays null
		// when the branch finds nothing to show.
		String result = null;
		
		Object response = getResponse(ctrl);
		
		EnumFormat cformat = ControlHelper.getFormat(ctrl.getTypeControl());
		
		switch (cformat) {
		// The number is turned into text with String.valueOf, so 4f becomes "4.0", and it is
		// passed with the stored unit text into the temperature_result template.
		case TEMPERATURE:
			if(response != null) {
				String temperature = String.valueOf(((ControlResponse) response).getNumResponse());
				String temperatureUnit = ((ControlResponse) response).getTextResponse();
				result = context.getString(R.string.temperature_result, temperature, temperatureUnit);
			}
			 break;
		// Each part is looked up by its own type. The maintenance text is used only when the
		// MAINTENANCE row is true; with both parts present the date_nc_result template joins them,
		// with only maintenance that text alone is used, and otherwise the temperature text is
		// used, which may be empty.
		case TEMPERATURE_MAINTENANCE:
			if(response != null) {
				String degivResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.MAINTENANCE);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getBoolResponse() != null && aResponse.getBoolResponse()) {
						degivResponse = context.getString(R.string.actions_maintenance_degivrage);
					}
				}
				String tempResponse = "";
				responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.TEMPERATURE);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					String temperature = String.valueOf(aResponse.getNumResponse());
					String temperatureUnit = aResponse.getTextResponse();
					tempResponse = context.getString(R.string.temperature_result, temperature, temperatureUnit);
				}
				if(degivResponse.length() > 0 && tempResponse.length() > 0) {
					result = context.getString(R.string.date_nc_result, degivResponse,tempResponse);
				} else if(degivResponse.length() > 0 && tempResponse.length() == 0) {
					result = degivResponse;
				} else {
					result = tempResponse;
				}
			}
			break;
		// Once any response exists the template is filled, even if no TEMPERATURE row is found, in
		// which case both the value and the unit are empty strings.
		case TEMPERATURE_BLUETOOTH: case TEMPERATURE_BLUETOOTH_BLE:
			if(response != null) {
				String temperature = "";
				String temperatureUnit = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.TEMPERATURE);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					temperature = String.valueOf(aResponse.getNumResponse());
					temperatureUnit = aResponse.getTextResponse();
				}
				result = context.getString(R.string.temperature_result, temperature, temperatureUnit);
			}
			 break;
		// The Boolean comes straight from getResponse, which for C_NC is the first row's boolean,
		// so a row whose boolean is null gives a null response and no text.
		case C_NC: 
			if(response != null) {
				if(((Boolean) response).booleanValue()){
					result = context.getResources().getString(R.string.value_conforme);
				} else {
					result = context.getResources().getString(R.string.value_non_conforme);
				}
			}
			break;
		case DO_IT:
			if(response != null) {
				if(((Boolean) response).booleanValue()){
					result = context.getResources().getString(R.string.value_fait);
				} else {
					result = context.getResources().getString(R.string.value_non_fait);
				}
			}
			break;
		// The hour is stored as a number of minutes and truncated by longValue before formatting,
		// so 510.7f is passed as 510. Missing hour or temperature rows leave that part empty but
		// the template is still filled.
		case HEURE_TEMP: case HEURE_TEMP_BLUETOOTH: case HEURE_TEMP_BLUETOOTH_BLE:
			if(response != null) {
				String hourResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.HOUR);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getNumResponse() != null ) {
						Number hourResp = aResponse.getNumResponse();
				   		hourResponse = FormaterHelper.getLocalTimeFromMinutes(context, hourResp.longValue());
					}
				}
				String temperature = "";
				String temperatureUnit = "";
				responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.TEMPERATURE);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					temperature = String.valueOf(aResponse.getNumResponse());
					temperatureUnit = aResponse.getTextResponse();
				}
				result = context.getString(R.string.temperature_hour_result, temperature, temperatureUnit, hourResponse);
			}
			break;
		// When a BOOLEAN row exists, a null or false value both give the non-conforming label;
		// when no such row exists the label part stays empty rather than defaulting to either
		// value.
		case C_NC_DATE:
			if(response != null) {
				String boolResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.BOOLEAN);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getBoolResponse() != null && aResponse.getBoolResponse()){
						boolResponse = context.getString(R.string.value_conforme);
					} else {
						boolResponse = context.getString(R.string.value_non_conforme);
					}
				}
				String dateResponse = "";
				responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.DATE);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getDateResponse() != null) {
						dateResponse = FormaterHelper.getShortDate(context, aResponse.getDateResponse());
					}
				}
				result = context.getString(R.string.date_nc_result, boolResponse, dateResponse);
			}
			break;
		// For ADD_DAY getResponse already returns the first row's date, so no further query is
		// needed before formatting it.
		case ADD_DAY:
			if(response != null) {
				
				response = (Date)response;
				
				result = FormaterHelper.getShortDate(context, (Date) response);
			}
			break;
		// Any stored photo, audio or text counts as conforming; the content of the responses is
		// not inspected.
		case PHOTO_AUDIO_TEXTE:
			if(response != null) {
				result = context.getResources().getString(R.string.value_conforme);
			}
			break;
		case LIST_SURFACE:
			if(response != null) {
				result = context.getResources().getString(R.string.value_conforme);
			}
			break;
		// The text is the number of ELEMENT rows returned by findByControlAndType, so three rows
		// give "3"; with no row the result stays null.
		case CONVIVES:
			if(response != null) {
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.ELEMENT);
				if(responses != null && !responses.isEmpty()) {
					result = String.valueOf(responses.size());
				}
			}
			break;
		case HOUR:
			if(response != null) {
				String hourResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.HOUR);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getNumResponse() != null ) {
						Number hourResp = aResponse.getNumResponse();
				   		hourResponse = FormaterHelper.getLocalTimeFromMinutes(context, hourResp.longValue());
					}
				}
				result = hourResponse;
			}
			break;
		case REAL_DATE: case REAL_DATE_CONSO: case DLC_SECONDAIRE:
		case CALENDAR: case CALENDAR_DLC_SECONDAIRE: case CALENDAR_CONSO: case CALENDAR_DLC_SUPPLIER: case CALENDAR_DLV_RETAIL_SECONDAIRE:
		case DLV_CALCULATE:
			if(response != null) {
				
				response = (Date)response;
				
				result = FormaterHelper.getShortDate(context, (Date) response);
			}
			break;
		// The number is printed with String.valueOf and no rounding, so 12.5f becomes "12.5",
		// unlike NUMERIC_UNITE and NUMERIC_QUANTITY_RECIPE, which round through getNumberToString.
		case NUMERIC: case NUMERIC_WITH_ELEMENT_PARAM:
			if(response != null) {
				String numResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.NUMERIC);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getNumResponse() != null ) {
				   		Number hourResp = aResponse.getNumResponse();
				   		numResponse = String.valueOf(hourResp);
					}
				}
				result = numResponse;
			}
			break;
		// Conforming needs both a true BOOLEAN row and a SIGNATURE row with a file; if either row
		// is missing the text is an empty string, not the non-conforming label.
		case VALIDATION_SIGNATURE:
			if(response != null) {
				String boolResponse = "";
				List<ControlResponse> responsesBoolean = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.BOOLEAN);
				List<ControlResponse> responsesSignature = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.SIGNATURE);
				if(responsesBoolean != null && !responsesBoolean.isEmpty() && responsesSignature != null && !responsesSignature.isEmpty()) {
					ControlResponse aResponseBoolean = responsesBoolean.get(0);
					ControlResponse aResponseSignature = responsesSignature.get(0);
					if(aResponseBoolean.getBoolResponse() != null && 
							aResponseBoolean.getBoolResponse() && 
							aResponseSignature.getFile() != null){
						boolResponse = context.getString(R.string.value_conforme);
					} else {
						boolResponse = context.getString(R.string.value_non_conforme);
					}
				}
				result = boolResponse;
			}
			break;
		// Labels of every chosen element are joined with line breaks, so elements A and B give "A"
		// and "B" on two lines.
		case CONTROL_ELEMENT:
			if(response != null) {
				String ctrlResponse = "";
				
				List<ControlResponse> controlResponses = (List<ControlResponse>) response;
				
				for (ControlResponse controlResponse : controlResponses) {
					if(!ctrlResponse.isEmpty()) {
						ctrlResponse += "\n";
					}
					ctrlResponse += controlResponse.getControlElement().getLabel();
				}
				result = ctrlResponse;
				
			}
			break;
		// Only the first label is shown, followed by a count of the rest: three elements labelled
		// A, B and C give "A ( + 2 )", while a single element gives just "A".
		case CONTROL_ELEMENT_MULTIPLE:
			if(response != null) {
				String ctrlResponse = "";
				int nb = 0;
				
				List<ControlResponse> controlResponses = (List<ControlResponse>) response;
				
				for (ControlResponse controlResponse : controlResponses) {
					nb++;
					if(nb < 2) {
						if(!ctrlResponse.isEmpty()) {
							ctrlResponse += "\n";
						}
						ctrlResponse += controlResponse.getControlElement().getLabel();
					}
				}
				if(nb >= 2) {
					ctrlResponse += " ( + "+(nb-1)+" )";
				}
				result = ctrlResponse;
			}
			break;
		case MINUS_DAY:
			if(response != null) {
				String dateResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.DATE);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getDateResponse() != null) {
						dateResponse = FormaterHelper.getShortDate(context, aResponse.getDateResponse());
					}
				}
				result = dateResponse;
			}
			break;
		// The unit label is looked up only when a NUMERIC row exists, and it is appended after a
		// space, so a value with no stored number shows no unit either.
		case NUMERIC_UNITE:
			if(response != null) {
				String numResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.NUMERIC);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getNumResponse() != null ) {
				   		Float numResp = aResponse.getNumResponse();
				   		numResponse = FormaterHelper.getNumberToString(numResp, Constants.NUMBER_OF_DIGITS);
					}
					responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.CTRL_ELEMENT);
					if(responses != null && !responses.isEmpty()) {
						ControlResponse aResponse1 = responses.get(0);
						if(aResponse1.getControlElement()!= null) {
							numResponse += " "+aResponse1.getControlElement().getLabel();
						}
					}
				}
				result = numResponse;
			}
			break;
		case ADD_MORE_DAY:
			if(response != null) {
				String dateResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.DATE);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getDateResponse() != null) {
						dateResponse = FormaterHelper.getShortDate(context, aResponse.getDateResponse());
					}
				}
				result = dateResponse;
			}
			break;
		// Durations use getHourFromMinutes, while HOUR and the temperature-hour formats use
		// getLocalTimeFromMinutes for the same minute count.
		case DURATION:
			if(response != null) {
				String hourResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.HOUR);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getNumResponse() != null ) {
						Number hourResp = aResponse.getNumResponse();
				   		hourResponse = FormaterHelper.getHourFromMinutes(context, hourResp.longValue());
					}
				}
				result = hourResponse;
			}
			break;
		// The conformity label and the duration are joined through the same date_nc_result
		// template used for the date formats; each part may be empty when its row is absent.
		case DURATION_C_NC:
			if(response != null) {
				String hourResponse = "";
				List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.HOUR);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getNumResponse() != null ) {
						Number hourResp = aResponse.getNumResponse();
				   		hourResponse = FormaterHelper.getHourFromMinutes(context, hourResp.longValue());
					}
				}

				String boolResponse = "";
				responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.BOOLEAN);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getBoolResponse() != null && aResponse.getBoolResponse()){
						boolResponse = context.getString(R.string.value_conforme);
					} else {
						boolResponse = context.getString(R.string.value_non_conforme);
					}
				}

				result = context.getString(R.string.date_nc_result, boolResponse, hourResponse);
			}
			break;
		// This branch does not look at getResponse; it builds the text from up to three rows and
		// puts each on its own line. A part is added only when both its value and its expression
		// text are set, so the result can be an empty string but not null.
		case FORMULA:
			String responseString = "";
			List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.FORMULA_FORMULA);
			if(responses != null && !responses.isEmpty()) {
				ControlResponse aResponse = responses.get(0);
				if(aResponse.getNumResponse() != null && aResponse.getTextResponse() != null) {
					responseString = context.getString(R.string.formula_text, aResponse.getTextResponse(), FormaterHelper.getNumberToString(aResponse.getNumResponse(), Constants.NUMBER_OF_DIGITS));
				}
			}
			responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.FORMULA_RESULT);
			if(responses != null && !responses.isEmpty()) {
				ControlResponse aResponse = responses.get(0);
				if(aResponse.getNumResponse() != null && aResponse.getTextResponse() != null) {
					if(!responseString.isEmpty()) {
						responseString += "\n";
					}
					responseString += context.getString(R.string.result_text, aResponse.getTextResponse(), FormaterHelper.getNumberToString(aResponse.getNumResponse(), Constants.NUMBER_OF_DIGITS));
				}
			}
			responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.FORMULA_COMPARISON);
			if(responses != null && !responses.isEmpty()) {
				ControlResponse aResponse = responses.get(0);
				if(aResponse.getBoolResponse() != null && aResponse.getTextResponse() != null) {
					if(!responseString.isEmpty()) {
						responseString += "\n";
					}
					// The comparison's Boolean is shown as the true_text or false_text resource
					// rather than as Java's "true" or "false".
					String booleanString = context.getString(R.string.false_text);
					if(aResponse.getBoolResponse()){
						booleanString = context.getString(R.string.true_text);
					}
					responseString += context.getString(R.string.result_text, aResponse.getTextResponse(), booleanString);
				}
			}
			result = responseString;
			
			break;
		case SECTION_LIST:
			if(response != null) {
				List<ControlResponse> controlResponseList = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.SECTION);
				if(controlResponseList != null && !controlResponseList.isEmpty()) {
					ControlResponse aResponse = controlResponseList.get(0);
					if(aResponse != null && aResponse.getSection() != null) {
						result = aResponse.getSection().getLabel();
					}
				}
			}
			break;
		// Here response is the stored threshold name from getResponse, so it is compared with the
		// enum names; GREEN and YELLOW both show as conforming, RED as non-conforming, and any
		// other text leaves null.
		case THREE_THRESHOLDS:
		if(response != null && (response.equals(EnumThreshold.GREEN.name()) || response.equals(EnumThreshold.YELLOW.name()) ) ){
			result = context.getResources().getString(R.string.value_conforme);
		} else if(response != null && response.equals(EnumThreshold.RED.name())){
			result = context.getResources().getString(R.string.value_non_conforme);
		}
			break;
		// These formats are described from the state already saved on the control, not from their
		// responses: SUCCESS and FAILURE_MINOR show as conforming, FAILURE as non-conforming, and
		// ONGOING shows nothing.
		case VALIDATION_DURATION_TEMPERATURE:
		case VALIDATION_DURATION_TEMPERATURE_BOOLEAN:
			if(EnumControlState.SUCCESS.equals(EnumControlState.getState(ctrl.getState().getId())) || EnumControlState.FAILURE_MINOR.equals(EnumControlState.getState(ctrl.getState().getId()))){
				result = context.getResources().getString(R.string.value_conforme);
			} else if(EnumControlState.FAILURE.equals(EnumControlState.getState(ctrl.getState().getId()))){
				result = context.getResources().getString(R.string.value_non_conforme);
			}
			break;
		// Chosen element labels are joined with line breaks and then combined with the first
		// stored date through the date_nc_result template; without responses the template still
		// gets two empty parts.
		case DLV_RETAIL:
			String ctrlResponse = "";
			List<ControlResponse> controlResponses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.CTRL_ELEMENT);
			if(response != null && !controlResponses.isEmpty()) {
				for (ControlResponse controlResponse : controlResponses) {
					if(!ctrlResponse.isEmpty()) {
						ctrlResponse += "\n";
					}
					ctrlResponse += controlResponse.getControlElement().getLabel();
				}
			}
			String dateResponse = "";
			responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.DATE);
			if(responses != null && !responses.isEmpty()) {
				ControlResponse aResponse = responses.get(0);
				if(aResponse.getDateResponse() != null) {
					dateResponse = FormaterHelper.getShortDate(context, aResponse.getDateResponse());
				}
			}
			result = context.getString(R.string.date_nc_result, ctrlResponse,dateResponse);
			break;
		// The stored name is turned back into EnumProductTrackingState and each state gets its own
		// label; the default branch shows the ongoing label for any state not listed.
		case CLOSE_PRODUCT_TRACKING:
			if(response != null) {
				EnumProductTrackingState responsEnum = EnumProductTrackingState.valueOf((String)response);
				switch (responsEnum) {
					case SOLD:
						result = context.getResources().getString(R.string.product_tracking_sold_value);
						break;
					case FAILURE:
						result = context.getResources().getString(R.string.product_tracking_failure_value);
						break;
					case ON_GOING:
						result = context.getResources().getString(R.string.product_tracking_ongoing_value);
						break;
					case REMOVED_SALES:
						result = context.getResources().getString(R.string.product_tracking_removed_sales_value);
						break;
					default:
						result = context.getResources().getString(R.string.product_tracking_ongoing_value);
						break;
				}
			}
			break;
		case DECLA_NC:
			if(response != null) {
				if(((Boolean) response).booleanValue()){
					result = context.getResources().getString(R.string.value_conforme);
				} else {
					result = context.getResources().getString(R.string.value_non_conforme);
				}
			}
			break;
		case TEXT:
			if(response != null) {
				result = (String) response;
			}
			break;
		case NUMERIC_QUANTITY_RECIPE:
			if(response != null) {
				String numResponse = "";
				List<ControlResponse> quantity_responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.NUMERIC);
				if(quantity_responses != null && !quantity_responses.isEmpty()) {
					ControlResponse aResponse = quantity_responses.get(0);
					if(aResponse.getNumResponse() != null ) {
						Float numResp = aResponse.getNumResponse();
						numResponse = FormaterHelper.getNumberToString(numResp, Constants.NUMBER_OF_DIGITS);
					}
				}
				result = numResponse;
			}
			break;
		// The earliest date among the ingredient rows is shown. Rows dated the 12th, then the 5th,
		// then none give the 5th: the first row sets the minimum, the second is earlier and
		// replaces it, and the undated third is skipped.
		case RECIPE:
			List<ControlResponse> ingredientChildrenResponses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.INGREDIENT);
			if(ingredientChildrenResponses != null && !ingredientChildrenResponses.isEmpty()) {
				Date minDate = null;
				for (ControlResponse ingredientCtrlResponse : ingredientChildrenResponses) {
					if(minDate == null || (ingredientCtrlResponse.getDateResponse() != null && ingredientCtrlResponse.getDateResponse().before(minDate))) {
						minDate = ingredientCtrlResponse.getDateResponse();
					}
				}
				if(minDate != null && context != null) {
					result = FormaterHelper.getShortDate(context, minDate);
				}
			}
			break;
		// The date is formatted first and then replaced by the lot number whenever a TEXT row
		// exists, even if that row's text is null and gives an empty string, so the lot number
		// wins when both are stored.
		case INGREDIENT_FORM:
			List<ControlResponse> ingredientsDlcResponses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.DATE);
			if(ingredientsDlcResponses != null && !ingredientsDlcResponses.isEmpty()) {
				String ingredientDLC = "";
				responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.DATE);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getDateResponse() != null) {
						ingredientDLC = FormaterHelper.getShortDate(context, aResponse.getDateResponse());
					}
				}
				result = ingredientDLC;
			} 
			List<ControlResponse> ingredientsLotNumberResponses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.TEXT);
			if(ingredientsLotNumberResponses != null && !ingredientsLotNumberResponses.isEmpty()) {
				String ingredientLotNumber = "";
				responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), EnumTypeResponse.TEXT);
				if(responses != null && !responses.isEmpty()) {
					ControlResponse aResponse = responses.get(0);
					if(aResponse.getTextResponse() != null) {
						ingredientLotNumber = aResponse.getTextResponse();
					}
				}
				result = ingredientLotNumber;
			} 
			break;
		// Every control of the same record is scanned: recipe controls add each child response
		// that has a date, and other controls add their first DATE row. The earliest of those
		// dates is formatted, giving the earliest use-by date across the whole recipe.
		case INGREDIENT_VALIDATION:
			List<Control> controls = ControlDAO.getInstance().findByRecord(ctrl.getRecord());
			List<ControlResponse> dateResponses = new ArrayList<>();
			Date minDate = null;
			if(controls != null && !controls.isEmpty()) {
				for (Control ctrlIngredient : controls) {
					if(ctrlIngredient.getTypeControl().getFormat() == EnumFormat.RECIPE) {
						for (ControlResponse childCtrlResponse : ctrlIngredient.getResponses()) {
							if(childCtrlResponse != null && childCtrlResponse.getDateResponse() != null) {
								dateResponses.add(childCtrlResponse);
							}
						}
					} else {
						List<ControlResponse> tempDatesResponses = ControlResponseDAO.getInstance().findByControlAndType(ctrlIngredient.getIdOnTablet(), EnumTypeResponse.DATE);
						if(tempDatesResponses != null && !tempDatesResponses.isEmpty()) {
							dateResponses.add(tempDatesResponses.get(0));
						}
					}
				}
			}
			if(dateResponses != null && !dateResponses.isEmpty()){
				for (ControlResponse date : dateResponses) {
					if(minDate == null || (date.getDateResponse() != null && date.getDateResponse().before(minDate))) {
						minDate = date.getDateResponse();
					}
				}
			}
			result = FormaterHelper.getShortDate(context, minDate);

			break;
		// The label comes from the entity field matching the stored element type; with no element
		// type the generic element's label is used. Element types not listed in the inner switch
		// leave the result null.
		case LIST:
		case SEARCHABLE:
		case MEALS_CODECLIENT_4DIGITS:
		case MEALS_CODECLIENT_5DIGITS:
		case BARCODE_KDC:
			if(response != null) {
				ControlResponse controlResponse = (ControlResponse)response;
				EnumElementList enumElementList = controlResponse.getElementType();
				if((enumElementList == null) && controlResponse.getElement() != null){
					result = controlResponse.getElement().getLabel();
				}else {
					switch (enumElementList) {
						case FEEDSTOCK:
							result = controlResponse.getFeedstock().getLabel();
							break;
						case MEALS:
							result = controlResponse.getMeals().getLabel();
							break;
						case ZONE_STANDARD:
						case ZONE_STOCKAGE:
						case ZONE_MOBILE:
							result = controlResponse.getZone().getLabel();
							break;
						case RESIDUAL:
							result = controlResponse.getResidual().getLabel();
							break;
						case FREQUENCE:
							result = controlResponse.getFrequence().getLabel();
							break;
						case THING:
							result = controlResponse.getThing().getLabel();
							break;
						case RECIPE:
							result = controlResponse.getRecipe().getLabel();
							break;
						case SUPPLIER:
							result = controlResponse.getSupplier().getLabel();
							break;
						default:
							break;

					}
				}
			}
			break;
		// For this format getResponse falls to its default branch and returns the whole list, so
		// the first row's text is the scanned value shown.
		case BARCODE_INTERPRETER:
			if(response != null) {
				response = (ArrayList<ControlResponse>)response;
				result = ((ControlResponse)((ArrayList) response).get(0)).getTextResponse();
			}
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Compute the state of a control from the given responses.
	 * @param control Control.
	 * @param controlResponse Responses added or removed.
	 * @return State, or null if the format gives no state.
	 * @throws PlatformException
	 */
	public static EnumControlState getState(ControlViewBean control, List<ResponseBean> controlResponse) throws PlatformException{
		// Each bean describes one response added or removed. In the loops a later matching bean
		// overwrites the state set by an earlier one, so the last relevant bean decides. When
		// nothing matches, the state stays null, and updateState then leaves the stored state
		// untouched.
		EnumFormat ctrlFormat = ControlHelper.getFormat(control.getTypeControl());
		EnumControlState stateEnum = null;
		
		switch (ctrlFormat) {
		// An added temperature is checked against the control's bounds: NC_MAJOR uses the
		// pass-or-fail isSuccess, NC_MINOR uses isSuccessWithNcMinor with its extra minor band,
		// and any other conformity level sets no state. A removed temperature puts the control
		// back to ONGOING.
		case TEMPERATURE: case TEMPERATURE_BLUETOOTH: case TEMPERATURE_BLUETOOTH_BLE: case HEURE_TEMP: case HEURE_TEMP_BLUETOOTH: case HEURE_TEMP_BLUETOOTH_BLE:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.TEMPERATURE){	
					if(responseBean.isAdd()){
						// The bean's value must be a Map whose "temperature" entry is a Float, the
						// same shape getResponseFromControl produces.
						Map responseMap = (Map) responseBean.getValueResponse();
						Float respTemperature = (Float) responseMap.get("temperature");
						if (control.getConformityLevel() == EnumConformityLevel.NC_MAJOR) {
							if(isSuccess(respTemperature, control.getMinValue(), control.getMaxValue(), control.getMinTolerance(), control.getMaxTolerance())){
								stateEnum = EnumControlState.SUCCESS;
							} else {
								stateEnum = EnumControlState.FAILURE;
							}
						} else if (control.getConformityLevel() == EnumConformityLevel.NC_MINOR) {
							stateEnum = isSuccessWithNcMinor(respTemperature, control.getMinValue(), control.getMaxValue(), control.getMinTolerance(), control.getMaxTolerance());
						}
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		case TEMPERATURE_MAINTENANCE:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.TEMPERATURE){	
					if(responseBean.isAdd()){
						Map responseMap = (Map) responseBean.getValueResponse();
						Float respTemperature = (Float) responseMap.get("temperature");
						if (control.getConformityLevel() == EnumConformityLevel.NC_MAJOR) {
							if(isSuccess(respTemperature, control.getMinValue(), control.getMaxValue(), control.getMinTolerance(), control.getMaxTolerance())){
								stateEnum = EnumControlState.SUCCESS;
							} else {
								stateEnum = EnumControlState.FAILURE;
							}
						} else if (control.getConformityLevel() == EnumConformityLevel.NC_MINOR) {
							stateEnum = isSuccessWithNcMinor(respTemperature, control.getMinValue(), control.getMaxValue(), control.getMinTolerance(), control.getMaxTolerance());
						}
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				} else if(responseBean.getTypeResponse() == EnumTypeResponse.MAINTENANCE){
					Boolean responseMaintenance = (Boolean) responseBean.getValueResponse();
					if(responseMaintenance){
						stateEnum = EnumControlState.SUCCESS;
					}
				}
			}
			break;
		// For all three formats only the BOOLEAN bean decides: an added true gives SUCCESS, an
		// added false gives FAILURE, and a removal gives ONGOING, whatever the date or duration
		// part holds.
		case C_NC: case C_NC_DATE: case DURATION_C_NC:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.BOOLEAN){	
					if(responseBean.isAdd()){
						if((Boolean) responseBean.getValueResponse()){
							stateEnum = EnumControlState.SUCCESS;
						} else {
							stateEnum = EnumControlState.FAILURE;
						}
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		// For DO_IT the value is not read: any added BOOLEAN bean, even one holding false, gives
		// SUCCESS.
		case DO_IT: 
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.BOOLEAN){	
					if(responseBean.isAdd()){
						stateEnum = EnumControlState.SUCCESS;
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		// Any added date counts as SUCCESS with no range check; a removed date gives ONGOING.
		case ADD_DAY: case MINUS_DAY: case ADD_MORE_DAY:
		case CALENDAR: case CALENDAR_DLC_SECONDAIRE: case CALENDAR_CONSO: case CALENDAR_DLC_SUPPLIER: case CALENDAR_DLV_RETAIL_SECONDAIRE:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.DATE){	
					if(responseBean.isAdd()){
						stateEnum = EnumControlState.SUCCESS;
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		// Removed responses are also taken out of the control's in-memory list here, so this call
		// changes the view bean. The state then follows what remains: at least one response gives
		// SUCCESS and an empty list gives ONGOING. Added responses are not put into the list by
		// this method.
		case PHOTO_AUDIO_TEXTE: case LIST_SURFACE: 
		case CONTROL_ELEMENT: case CONTROL_ELEMENT_MULTIPLE:
			for (ResponseBean responseBean : controlResponse) {
				if(!responseBean.isAdd()){
					if(control.getResponses().contains(responseBean.getControlResponse())) {
						control.getResponses().remove(responseBean.getControlResponse());
					}
				}
			}
			if(control.getResponses().isEmpty()){
				stateEnum = EnumControlState.ONGOING;
			} else {
				stateEnum = EnumControlState.SUCCESS;
			}
			break;
		// These formats become SUCCESS as soon as this method is called, even with an empty bean
		// list.
		case REAL_DATE_CONSO: case REAL_DATE: case HOUR: case DLC_SECONDAIRE: case NUMERIC_UNITE: 
		case SECTION_LIST: case DLV_RETAIL:
			stateEnum = EnumControlState.SUCCESS;
			break;
		// Numeric formats use the pass-or-fail isSuccess regardless of the control's conformity
		// level, so they cannot reach FAILURE_MINOR.
		case NUMERIC: case NUMERIC_WITH_ELEMENT_PARAM: case NUMERIC_QUANTITY_RECIPE:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.NUMERIC){	
					if(responseBean.isAdd()){
						if(isSuccess((Float)responseBean.getValueResponse(), control.getMinValue(), control.getMaxValue(), control.getMinTolerance(), control.getMaxTolerance())){
							stateEnum = EnumControlState.SUCCESS;
						} else {
							stateEnum = EnumControlState.FAILURE;
						}
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		// This format never reaches SUCCESS here: a true or missing declaration leaves the control
		// ONGOING, and only false marks it FAILURE.
		case DECLA_NC :
			for (ResponseBean responseBean: controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.BOOLEAN){
					if(responseBean.getValueResponse() == null || ((Boolean) responseBean.getValueResponse()) ){
						stateEnum = EnumControlState.ONGOING;
					} else {
						stateEnum = EnumControlState.FAILURE;
					}
				}
			}
			break;
		// Both the conformity choice and the signature bytes must be present in this same batch of
		// beans; if either is missing the state is ONGOING, even when the other part was saved in
		// an earlier call.
		case VALIDATION_SIGNATURE:
			Boolean conformityButton = null;
			byte[] signatureByteArray = null;
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.BOOLEAN){
					if(responseBean.getValueResponse() != null) {
						conformityButton = (Boolean) responseBean.getValueResponse(); 
					}
				} else if (responseBean.getTypeResponse() == EnumTypeResponse.SIGNATURE) {
					if(responseBean.getValueResponse() != null) {
						signatureByteArray = (byte[]) responseBean.getValueResponse(); 
					}
				}
			}
			if(conformityButton != null && signatureByteArray != null) {
				if(conformityButton){
					stateEnum = EnumControlState.SUCCESS;
				} else {
					stateEnum = EnumControlState.FAILURE;
				}
			} else {
				stateEnum = EnumControlState.ONGOING;
			}
			break;
		// The duration value must be a Float; it goes through the same bounds check as the numeric
		// formats, so a duration outside min or max plus tolerance fails.
		case DURATION:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.HOUR){
					if(responseBean.isAdd()){
						if(isSuccess((Float)responseBean.getValueResponse(), control.getMinValue(), control.getMaxValue(), control.getMinTolerance(), control.getMaxTolerance())){
							stateEnum = EnumControlState.SUCCESS;
						} else {
							stateEnum = EnumControlState.FAILURE;
						}
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		// Only the FORMULA_COMPARISON bean decides the state, through the Boolean under
		// "FORMULA_VALUE"; a map without that Boolean leaves the control ONGOING.
		case FORMULA:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.FORMULA_COMPARISON){
					if(responseBean.isAdd()){
						@SuppressWarnings("unchecked")
						Map<String, Object> resp = (Map<String, Object>)responseBean.getValueResponse();
						Boolean comparisonValue = (Boolean)resp.get("FORMULA_VALUE");
						if(comparisonValue != null && comparisonValue ) {
							stateEnum = EnumControlState.SUCCESS;
						} else if(comparisonValue != null){
							stateEnum = EnumControlState.FAILURE;
						} else {
							stateEnum = EnumControlState.ONGOING;
						}
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		// The value is compared with EnumThreshold.RED by identity, so it must be the enum
		// constant, not its name. Any other THRESHOLD bean, including GREEN, YELLOW or a removal,
		// gives SUCCESS.
		case THREE_THRESHOLDS :
			for (ResponseBean responseBean: controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.THRESHOLD){
					if(responseBean.getValueResponse() == EnumThreshold.RED){
						stateEnum = EnumControlState.FAILURE;
					} else {
						stateEnum = EnumControlState.SUCCESS;
					}
				}
			}
			break;
		// Only the boolean variant has a branch; the plain VALIDATION_DURATION_TEMPERATURE format
		// falls to the default and returns null. The BOOLEAN value is unboxed, so it must be a
		// non-null Boolean.
		case VALIDATION_DURATION_TEMPERATURE_BOOLEAN:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.BOOLEAN){
					boolean conforme = (Boolean)(responseBean.getValueResponse());
					if(conforme){
						stateEnum = EnumControlState.SUCCESS;
					} else {
						stateEnum = EnumControlState.FAILURE;
					}
				}
			}
			break;
		// Today is taken without its time part. If getDaysBetweenTwoDates(today, date) returns 5
		// and the max tolerance is 3, then 5 > 3 gives SUCCESS; a result of exactly 3 gives
		// FAILURE; a null max tolerance accepts any date.
		case DLV_CALCULATE:
			Date dateCurrent = GregorianCalendar.getInstance().getTime();
			dateCurrent = FormaterHelper.getJustDateWithoutTime(dateCurrent);
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.DATE){	
					if(responseBean.getValueResponse() != null){
						if(control.getMaxTolerance() == null || (FormaterHelper.getDaysBetweenTwoDates(dateCurrent, (Date)(responseBean.getValueResponse())) > control.getMaxTolerance() ) ){
							stateEnum = EnumControlState.SUCCESS;
						} else {
							stateEnum = EnumControlState.FAILURE;
						}
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		// Closing a product tracking sets no state here, so getState returns null and updateState
		// keeps the stored state.
		case CLOSE_PRODUCT_TRACKING:
			break;
		case TEXT:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.TEXT){	
					if(responseBean.isAdd()){
						stateEnum = EnumControlState.SUCCESS;
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		// Every bean's value must be a Map, whatever its response type. The loop stops at the
		// first map with a non-null "ingredientDLC", giving SUCCESS; otherwise, including for an
		// empty list, the control is ONGOING.
		case RECIPE:
			boolean hasDateResponse = false;
			for (ResponseBean responseBean : controlResponse) {
				Map<String, Object> resp = (Map<String, Object>)responseBean.getValueResponse();
				if(resp.get("ingredientDLC") != null) {
					hasDateResponse = true;
				}else{
					hasDateResponse = false;
				}
				if(hasDateResponse){
					break;
				}
			}
			if(hasDateResponse == false) {
				stateEnum = EnumControlState.ONGOING;
				break;
			}else {
				stateEnum = EnumControlState.SUCCESS;
				break;
			}
		// Only an added date sets SUCCESS; a removal sets nothing, so the state stays null and
		// updateState keeps the stored state.
		case INGREDIENT_FORM:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.DATE) {
					if(responseBean.isAdd()) {
						stateEnum = EnumControlState.SUCCESS;
					}
				}
			}
			break;
		case INGREDIENT_VALIDATION:
			stateEnum = EnumControlState.SUCCESS;
			break;
		// The state starts at ONGOING and the first added ELEMENT bean switches it to SUCCESS; the
		// checked flag stored by createOrUpdateResponse is not read here.
		case CONVIVES:
			stateEnum = EnumControlState.ONGOING;
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.ELEMENT){
					if(responseBean.isAdd()){
						stateEnum = EnumControlState.SUCCESS;
						break;
					}
				}
			}
			break;
		case LIST:
		case SEARCHABLE:
		case MEALS_CODECLIENT_4DIGITS:
		case MEALS_CODECLIENT_5DIGITS:
		case BARCODE_KDC:
			for (ResponseBean responseBean : controlResponse) {
				if(responseBean.getTypeResponse() == EnumTypeResponse.ELEMENT){
					if(responseBean.isAdd()){
						stateEnum = EnumControlState.SUCCESS;
					} else {
						stateEnum = EnumControlState.ONGOING;
					}
				}
			}
			break;
		default:
			break;
		}
		
		return stateEnum;
	} 
	
	/**
	 * Update state of control.
	 * @param stateEnum State enum type.
	 * @param control Control.
	 * @param user User, which change the state.
	 * @return Control.
	 * @throws PlatformException
	 */
	public static Control updateState(EnumControlState stateEnum, Control control, User user) throws PlatformException {
		// state
		if(stateEnum != null) {
			
			// A null state makes the method a no-op that returns the control without touching the
			// database; otherwise the matching ControlState row is loaded by the enum's id.
			ControlState state = ControlStateDAO.getInstance().findById(stateEnum.getId());
			
			control.setState(state);
			
			// Any state other than ONGOING stamps the current time as end date and records the
			// user; going back to ONGOING clears both, so a reopened control carries neither.
			if(stateEnum.compareTo(EnumControlState.ONGOING) != 0) {
				
				control.setEndDate(new Date());
				control.setUser(user);
			} else {
				
				control.setEndDate(null);
				control.setUser(null);
			}
			
			ControlDAO.getInstance().createOrUpdate(control);
		}
		
		return control;
	}

	/**
	 * Create or update response of control.
	 * 
	 * @param ctrl
	 *            Control.
	 * @param existingResponse
	 *            Response to update, or null to look it up or create it.
	 * @param enumType
	 *            {@link TypeResponse.EnumTypeResponse}.
	 * @param responseValue
	 *            Value to store.
	 * @return control response.
	 * @throws PlatformException
	 */
	public static ControlResponse createOrUpdateResponse(final Control ctrl,
			ControlResponse existingResponse, EnumTypeResponse enumType,
			Object responseValue) throws PlatformException {
		// A null value is rejected before the format or any stored row is looked at, so no empty
		// response is ever created this way.
		if (responseValue == null)
			throw new PlatformException(
					CodeException.UI_NOT_NULL,
					"The response can't be null for control "
							+ ctrl.getIdOnTablet());

		EnumFormat cformat = ControlHelper.getFormat(ctrl.getTypeControl());

		ControlResponse ctrlResponse;
		// build response
		if (existingResponse != null) {
			// An explicit response is reused as is; otherwise getControlResponse returns the first
			// held response of that type or a new unsaved one, so single-valued formats overwrite
			// the same row on every call.
			ctrlResponse = existingResponse;
		} else {
			ctrlResponse = getControlResponse(ctrl,enumType);
		}

		// Each branch checks the response type allowed for the format and often the Java type of
		// the value, raising UI_OBJECT_BAD_TYPE otherwise, then copies the value into fields of
		// the response. Some branches swap the response chosen above for another row, as noted
		// below.
		switch (cformat) {
		// The value must be a Map with a Float under "temperature" and a String under
		// "temperatureUnit". "device_infos" is copied even when absent, so a map without it clears
		// previously stored JSON.
		case TEMPERATURE: case TEMPERATURE_BLUETOOTH: case TEMPERATURE_BLUETOOTH_BLE: {

			if (!enumType.equals(EnumTypeResponse.TEMPERATURE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be a TEMPERATURE.");}

			Map responseMap = (Map) responseValue;

			Float temperature = (Float) responseMap.get("temperature");
			String temperatureUnit = (String) responseMap.get("temperatureUnit");
			String deviceInfos = (String) responseMap.get("device_infos");
			
			ctrlResponse.setNumResponse(temperature);
			ctrlResponse.setTextResponse(temperatureUnit);
			ctrlResponse.setJsonResponse(deviceInfos);
			 
			break;
		}
		case TEMPERATURE_MAINTENANCE:
			if (!enumType.equals(EnumTypeResponse.MAINTENANCE) && !enumType.equals(EnumTypeResponse.TEMPERATURE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be a TEMPERATURE or MAINTENANCE.");}
			
			// The row is chosen again by type, ignoring any existingResponse passed in, so the
			// maintenance flag and the temperature each land in their own row.
			ctrlResponse = getControlResponse(ctrl,enumType);
			
			if(enumType.equals(EnumTypeResponse.MAINTENANCE)){
				ctrlResponse.setBoolResponse((Boolean) responseValue);
				
			} else if(enumType.equals(EnumTypeResponse.TEMPERATURE)){
				Map responseMaintenanceMap = (Map) responseValue;
						
				Float tpt = (Float) responseMaintenanceMap.get("temperature");
				String tptUnit = (String) responseMaintenanceMap.get("temperatureUnit");
				
				ctrlResponse.setNumResponse(tpt);
				ctrlResponse.setTextResponse(tptUnit);
			}
			break;
		// Both formats store one Boolean; the instanceof check rejects other value types before
		// the cast.
		case C_NC: case DECLA_NC:
			
			if (!enumType.equals(EnumTypeResponse.BOOLEAN)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an BOOLEAN.");}
			if (!(responseValue instanceof Boolean)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Boolean.");
            ctrlResponse.setBoolResponse((Boolean) responseValue);
			break;
		case DO_IT:
			
			if (!enumType.equals(EnumTypeResponse.BOOLEAN)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an BOOLEAN.");}
			if (!(responseValue instanceof Boolean)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Boolean.");
            ctrlResponse.setBoolResponse((Boolean) responseValue);
			break;
		// HOUR and TEMPERATURE go to different rows because the row was chosen by type. A response
		// type that is neither writes no field here, yet the row is still saved below.
		case HEURE_TEMP: case HEURE_TEMP_BLUETOOTH: case HEURE_TEMP_BLUETOOTH_BLE:
            if (enumType.equals(EnumTypeResponse.HOUR)) {
                if (!(responseValue instanceof Number)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Number.");
                ctrlResponse.setNumResponse((Float)responseValue);
            }else if(enumType.equals(EnumTypeResponse.TEMPERATURE)){
				Map respMap = (Map) responseValue;
				
				Float temp = (Float) respMap.get("temperature");
				String tempUnit = (String) respMap.get("temperatureUnit");
				String deviceInfos = (String) respMap.get("device_infos");

				ctrlResponse.setNumResponse(temp);
				ctrlResponse.setTextResponse(tempUnit);
				ctrlResponse.setJsonResponse(deviceInfos);

			}

			break;
		case C_NC_DATE:
			
			if (!enumType.equals(EnumTypeResponse.BOOLEAN) && !enumType.equals(EnumTypeResponse.DATE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an BOOLEAN or an DATE.");}
			
			if (enumType.equals(EnumTypeResponse.BOOLEAN)) {
				ctrlResponse.setBoolResponse((Boolean) responseValue);
			}else {
				ctrlResponse.setDateResponse((Date) responseValue);
			}


			break;
		// All these date formats store one Date in the date field of a single row, replacing any
		// earlier date.
		case ADD_DAY: case REAL_DATE: case REAL_DATE_CONSO: case DLC_SECONDAIRE:
		case CALENDAR: case CALENDAR_DLC_SECONDAIRE: case CALENDAR_CONSO: case CALENDAR_DLC_SUPPLIER: case CALENDAR_DLV_RETAIL_SECONDAIRE:
		case DLV_CALCULATE:
			if (!enumType.equals(EnumTypeResponse.DATE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an DATE.");}
			if (!(responseValue instanceof Date)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Date.");
            ctrlResponse.setDateResponse((Date)responseValue);
			break;
		// This format holds many rows. Without an existingResponse a fresh row replaces the one
		// chosen above, so each new photo, audio clip or text adds a row instead of overwriting
		// the first.
		case PHOTO_AUDIO_TEXTE: 
			if (!enumType.equals(EnumTypeResponse.PHOTO) && !enumType.equals(EnumTypeResponse.AUDIO) && !enumType.equals(EnumTypeResponse.TEXT)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an PHOTO, an AUDIO or an TEXT.");}
			
			TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(enumType.getId());
			
			if (enumType.equals(EnumTypeResponse.TEXT)) {
				if(existingResponse == null){
					ctrlResponse = new ControlResponse(ctrl, typeResponse);
				}
				if(!(responseValue instanceof String)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type String for type TEXT");
	            ctrlResponse.setTextResponse((String)responseValue);
	            
			} else if (enumType.equals(EnumTypeResponse.AUDIO)) {
				if(existingResponse == null){
					ctrlResponse = new ControlResponse(ctrl, typeResponse);
				}
				// The map must hold the bytes under "datas"; "duration" is optional and, when
				// given, is stored as the number after the file is written.
				if(!(responseValue instanceof Map)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type MAP for type AUDIO with 2 keys datas and duration");
				Map values = (Map) responseValue;
				
				byte[] datas = null;
				if(values.get("datas") != null){
					datas = (byte[])values.get("datas");
				}
				if(datas == null) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type byte[] in keys datas");
				Float duration = null;
				if(values.get("duration") != null){
					duration = (Float)values.get("duration");
				}
				
				// createDataFile writes the bytes to disk, saves a File row and links it to the
				// response, saving the response first if it has no id yet.
				ctrlResponse = createDataFile(ctrlResponse, datas);
				if(duration != null){
					ctrlResponse.setNumResponse(duration);
				}
			} else if (enumType.equals(EnumTypeResponse.PHOTO)){
				if(existingResponse == null){
					ctrlResponse = new ControlResponse(ctrl, typeResponse);
				}
				if(!(responseValue instanceof byte[])) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type byte[] for type PHOTO");
				
				ctrlResponse = createDataFile(ctrlResponse, (byte[])responseValue);
			}else {
				throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be PHOTO, AUDIO or TEXT");
			}

			break;
		// One row per surface: an existing row for this control, type and surface is reused,
		// otherwise a new row tied to that surface is built, so adding the same surface twice does
		// not duplicate it.
		case LIST_SURFACE:
			
			if (!enumType.equals(EnumTypeResponse.SURFACE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an SURFACE.");}
			if (!(responseValue instanceof Surface)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Surface.");
			// response
			List<ControlResponse> responses = ControlResponseDAO.getInstance().findByControlAndTypeAndSurface(ctrl, enumType, (Surface)responseValue);
			
			if(responses != null && !responses.isEmpty()) {
				ctrlResponse = responses.get(0);
			} else {
				typeResponse = TypeResponseDAO.getInstance().findById(enumType.getId());
				ctrlResponse = new ControlResponse(ctrl, typeResponse);
	            ctrlResponse.setSurface((Surface)responseValue);
			}
			break;
		case HOUR:
			if (!enumType.equals(EnumTypeResponse.HOUR)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an HOUR.");}
			if (!(responseValue instanceof Number)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Number.");
            ctrlResponse.setNumResponse((Float)responseValue);
			break;
		case NUMERIC: case NUMERIC_WITH_ELEMENT_PARAM:case NUMERIC_QUANTITY_RECIPE:
			if (!enumType.equals(EnumTypeResponse.NUMERIC)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an NUMERIC.");}
			if (!(responseValue instanceof Number)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Number.");
            ctrlResponse.setNumResponse((Float)responseValue);
			break;
		// The conformity choice, comment text and signature image each land in their own row
		// because the row was chosen by type; the signature bytes go to a file through
		// createDataFile.
		case VALIDATION_SIGNATURE:
			if (!enumType.equals(EnumTypeResponse.BOOLEAN) && !enumType.equals(EnumTypeResponse.TEXT) && !enumType.equals(EnumTypeResponse.SIGNATURE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response not matching.");}
			
			if (enumType.equals(EnumTypeResponse.BOOLEAN)) {
				ctrlResponse.setBoolResponse((Boolean)responseValue);
			} else if (enumType.equals(EnumTypeResponse.TEXT)) {
				ctrlResponse.setTextResponse((String)responseValue);
			} else if (enumType.equals(EnumTypeResponse.SIGNATURE)) {
				
				ctrlResponse = createDataFile(ctrlResponse, (byte[]) responseValue);
				
			} else { throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "No type of response is matching."); }
			
			break;
		// The single-choice format keeps one CTRL_ELEMENT row, so choosing another element
		// overwrites the previous choice.
		case CONTROL_ELEMENT:
			if (!enumType.equals(EnumTypeResponse.CTRL_ELEMENT)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an CTRL_ELEMENT.");
			if (!(responseValue instanceof ControlElement)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type ControlElement.");
				
			ctrlResponse.setControlElement((ControlElement)responseValue);

			break;
		// The multiple-choice format keeps one row per chosen element, found by control, type and
		// element, so choosing the same element twice reuses its row.
		case CONTROL_ELEMENT_MULTIPLE:
			if (!enumType.equals(EnumTypeResponse.CTRL_ELEMENT)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an CTRL_ELEMENT.");
			if (!(responseValue instanceof ControlElement)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type ControlElement.");
			// response
			List<ControlResponse> responsesCtrlElement = ControlResponseDAO.getInstance().findByControlAndTypeAndCtrlElement(ctrl, enumType, (ControlElement)responseValue);

			if(responsesCtrlElement != null && !responsesCtrlElement.isEmpty()) {
				ctrlResponse = responsesCtrlElement.get(0);
			} else {
                typeResponse = TypeResponseDAO.getInstance().findById(enumType.getId());
				ctrlResponse = new ControlResponse(ctrl, typeResponse);
                ctrlResponse.setControlElement((ControlElement)responseValue);
			}

			break;
		// MINUS_DAY and ADD_MORE_DAY both store a Date in the date field, after checking the DATE
		// type and that the value is a Date.
		case MINUS_DAY:
			if (!enumType.equals(EnumTypeResponse.DATE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an BOOLEAN.");}
			if (!(responseValue instanceof Date)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Boolean.");
            ctrlResponse.setDateResponse((Date)responseValue);
			break;
		case NUMERIC_UNITE:
			if (!(enumType.equals(EnumTypeResponse.NUMERIC)) && !(enumType.equals(EnumTypeResponse.CTRL_ELEMENT))) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an NUMERIC or CTRL_ELEMENT.");}
			// The instanceof check accepts either kind of value for both types; the cast in the
			// branch below is what ties NUMERIC to a Float and CTRL_ELEMENT to a ControlElement.
			if (!(responseValue instanceof Number) && !(responseValue instanceof ControlElement)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Number or ControlElement.");
			
			if (enumType.equals(EnumTypeResponse.NUMERIC)) {
				ctrlResponse.setNumResponse((Float)responseValue);
			}else if (enumType.equals(EnumTypeResponse.CTRL_ELEMENT)) {
				ctrlResponse.setControlElement((ControlElement)responseValue);
			}

			break;
		case ADD_MORE_DAY:
			if (!enumType.equals(EnumTypeResponse.DATE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an BOOLEAN.");}
			if (!(responseValue instanceof Date)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Boolean.");
            ctrlResponse.setDateResponse((Date)responseValue);
			break;
		case DURATION:
			if (!enumType.equals(EnumTypeResponse.HOUR)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an HOUR.");}
			if (!(responseValue instanceof Number)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Number.");
            ctrlResponse.setNumResponse((Float)responseValue);
			break;
		// The duration and the conformity choice go to separate rows, chosen by type; the value
		// must be a Float for HOUR and a Boolean for BOOLEAN.
		case DURATION_C_NC:
			if (!(enumType.equals(EnumTypeResponse.HOUR)) && !(enumType.equals(EnumTypeResponse.BOOLEAN))) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an HOUR or BOOLEAN.");}
			if (!(responseValue instanceof Number) && !(responseValue instanceof Boolean)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Number or Boolean.");
			if (enumType.equals(EnumTypeResponse.HOUR)) {
				ctrlResponse.setNumResponse((Float)responseValue);
			}else if (enumType.equals(EnumTypeResponse.BOOLEAN)) {
				ctrlResponse.setBoolResponse((Boolean)responseValue);
			}

			break;
		// The map must hold "FORMULA_VALUE" and "FORMULA_EXPRESSION". For FORMULA_FORMULA and
		// FORMULA_RESULT the value is a Double narrowed to float, keeping about seven significant
		// digits, so 2.345678901 is stored as 2.345679f; for FORMULA_COMPARISON it is a Boolean.
		case FORMULA:
			if (!enumType.equals(EnumTypeResponse.FORMULA_FORMULA) && !enumType.equals(EnumTypeResponse.FORMULA_RESULT) && !enumType.equals(EnumTypeResponse.FORMULA_COMPARISON)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an FORMULA_RESULT, FORMULA_FORMULA or FORMULA_COMPARISON.");}
			if (!(responseValue instanceof Map)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Map.");
			Map respMap = (Map) responseValue;
			
			if (enumType.equals(EnumTypeResponse.FORMULA_FORMULA)) {
				Double number = (Double) respMap.get("FORMULA_VALUE");
				String expression = (String) respMap.get("FORMULA_EXPRESSION");
				ctrlResponse.setNumResponse(number.floatValue());
				ctrlResponse.setTextResponse(expression);
			} else if(enumType.equals(EnumTypeResponse.FORMULA_RESULT)){
				Double number = (Double) respMap.get("FORMULA_VALUE");
				String expression = (String) respMap.get("FORMULA_EXPRESSION");
				ctrlResponse.setNumResponse(number.floatValue());
				ctrlResponse.setTextResponse(expression);
			} else if(enumType.equals(EnumTypeResponse.FORMULA_COMPARISON)){
				Boolean number = (Boolean) respMap.get("FORMULA_VALUE");
				String expression = (String) respMap.get("FORMULA_EXPRESSION");
				ctrlResponse.setBoolResponse(number);
				ctrlResponse.setTextResponse(expression);
			} else { throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "No type of response is matching."); }

			break;
		case SECTION_LIST:
			if (!enumType.equals(EnumTypeResponse.SECTION)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an SECTION.");}
			if (!(responseValue instanceof Section)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Section.");
            ctrlResponse.setSection((Section) responseValue);
			break;
		// The threshold is stored by its enum name in the text field; getResponseFromControl reads
		// it back with valueOf.
		case THREE_THRESHOLDS :
			if (!enumType.equals(EnumTypeResponse.THRESHOLD)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an THRESHOLD.");}
             if (!(responseValue instanceof EnumThreshold)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type EnumThreshold.");
            ctrlResponse.setTextResponse(((EnumThreshold)responseValue).name());
			break;
		// The outer check lists the eight accepted validation types, and the inner switch routes
		// each to its fields. Temperature parts need a Map with "temperature" and
		// "temperatureUnit", and start or stop hours need a Map with "validationDate" and
		// "validationHour".
		case VALIDATION_DURATION_TEMPERATURE: case VALIDATION_DURATION_TEMPERATURE_BOOLEAN:
			if (!enumType.equals(EnumTypeResponse.VALIDATION_START_TEMPERATURE) && !enumType.equals(EnumTypeResponse.VALIDATION_START_HOUR) && !enumType.equals(EnumTypeResponse.VALIDATION_START_CONFORMITY)
						&& !enumType.equals(EnumTypeResponse.VALIDATION_STOP_TEMPERATURE) && !enumType.equals(EnumTypeResponse.VALIDATION_STOP_HOUR) && !enumType.equals(EnumTypeResponse.VALIDATION_STOP_CONFORMITY)
						&& !enumType.equals(EnumTypeResponse.VALIDATION_RESULT_HOUR) && !enumType.equals(EnumTypeResponse.VALIDATION_RESULT_CONFORMITY)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be a VALIDATION_xxx.");}
			switch (enumType) {
			case VALIDATION_START_TEMPERATURE: 
			case VALIDATION_STOP_TEMPERATURE:
				Map map = (Map) responseValue;
				Float temp = (Float)map.get("temperature");
				String tempUnit = (String)map.get("temperatureUnit"); 
				ctrlResponse.setNumResponse(temp);
				ctrlResponse.setTextResponse(tempUnit);
				break;
			case VALIDATION_START_HOUR: 
			case VALIDATION_STOP_HOUR:
				Map responMap = (Map) responseValue;
				Date date = (Date)responMap.get("validationDate");
				Float hour = (Float)responMap.get("validationHour");
				ctrlResponse.setDateResponse(date);
				ctrlResponse.setNumResponse(hour);
				break;
			case VALIDATION_RESULT_HOUR:
	            ctrlResponse.setNumResponse((Float)responseValue);
				break;
			case VALIDATION_START_CONFORMITY: 
			case VALIDATION_STOP_CONFORMITY:
			case VALIDATION_RESULT_CONFORMITY:
	            ctrlResponse.setBoolResponse((Boolean)responseValue);
				break;
				
			default: throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "No type of response is matching."); 
			}

			break;
		// Both types share the row chosen above by type, so without an existingResponse a new
		// element replaces the first CTRL_ELEMENT row; DATE values are cast to Date without an
		// instanceof check.
		case DLV_RETAIL:
			if (!enumType.equals(EnumTypeResponse.CTRL_ELEMENT) && !enumType.equals(EnumTypeResponse.DATE)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be CTRL_ELEMENT or DATE.");}
			if (enumType.equals(EnumTypeResponse.CTRL_ELEMENT)){
				if (!(responseValue instanceof ControlElement)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type ControlElement.");
                ctrlResponse.setControlElement((ControlElement)responseValue);
			}else {
                ctrlResponse.setDateResponse((Date) responseValue);
			}

			break;
		// Only the enum name is stored, in the text field, and getResponseFromControl turns it
		// back into EnumProductTrackingState.
		case CLOSE_PRODUCT_TRACKING:
			if (!enumType.equals(EnumTypeResponse.TEXT)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be a TEXT.");}
			if (!(responseValue instanceof EnumProductTrackingState)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type EnumProductTrackingState.");
            ctrlResponse.setTextResponse(((EnumProductTrackingState)responseValue).name());
			break;
		case TEXT:
			if (!enumType.equals(EnumTypeResponse.TEXT)){throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an TEXT.");}
			if (!(responseValue instanceof String)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type String.");
			
            // The text row is chosen again by type, so any existingResponse passed in is ignored
            // and the control keeps a single TEXT row.
            ctrlResponse = getControlResponse(ctrl,enumType);
            ctrlResponse.setTextResponse((String)responseValue);
			break;
		// The value is a Map. "ingredient_id" selects or creates the row for that Ingredient.
		// "ingredientDLC" is applied whenever the key exists, so a null value clears the date.
		// "ingredient_record" is turned into an entity by create(), and "ingredient_quantity" is
		// parsed from text, so "2.5" becomes 2.5f and non-numeric text throws
		// NumberFormatException.
		case RECIPE:
			if (!enumType.equals(EnumTypeResponse.INGREDIENT)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be INGREDIENT.");}
			Map respIngredientMap = (Map) responseValue;
			List<ControlResponse> responsesIngredients = ControlResponseDAO.getInstance().findByControlAndTypeAndIngredient(ctrl, enumType, (Ingredient)respIngredientMap.get("ingredient_id"));
			if(responsesIngredients != null && !responsesIngredients.isEmpty()) {
				ctrlResponse = responsesIngredients.get(0);
			}else{
				typeResponse = TypeResponseDAO.getInstance().findById(enumType.getId());
				ctrlResponse = new ControlResponse(ctrl, typeResponse);
				ctrlResponse.setIngredientResponse((Ingredient)respIngredientMap.get("ingredient_id"));
			}
			
			if(respIngredientMap.containsKey("ingredientDLC")){
				ctrlResponse.setDateResponse((Date)respIngredientMap.get("ingredientDLC"));
			}
			if(respIngredientMap.get("ingredient_record") != null) {
				RecordViewBean recordViewBean = (RecordViewBean)respIngredientMap.get("ingredient_record");
				ctrlResponse.setRecordResponse(recordViewBean.create());
			}
			if(respIngredientMap.get("ingredient_quantity") != null) {
				ctrlResponse.setNumResponse(Float.parseFloat((String)respIngredientMap.get("ingredient_quantity")));
			}
			

			break;
		// Photos accept raw bytes, which are written to a new file, or an existing File entity,
		// which is attached as it is. Other types expect a Map whose optional "ingredientDLC",
		// "ingredientLotNumber" and "ingredientUsed" entries overwrite only the fields they carry.
		case INGREDIENT_FORM:
			if (enumType.equals(EnumTypeResponse.PHOTO)){
				typeResponse = TypeResponseDAO.getInstance().findById(enumType.getId());
				if(existingResponse == null){
					ctrlResponse = new ControlResponse(ctrl, typeResponse);
				}
				if(!(responseValue instanceof byte[]) && !(responseValue instanceof File)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type byte[] for type PHOTO");
				if(responseValue instanceof byte[]){
					ctrlResponse = createDataFile(ctrlResponse, (byte[])responseValue);
				} else {
					ctrlResponse.setFile((File)responseValue);
				}
			} else {
				Map respIngredientMap2 = (Map) responseValue;
				if(respIngredientMap2.get("ingredientDLC") != null){
					ctrlResponse.setDateResponse((Date) respIngredientMap2.get("ingredientDLC"));
				}
				if(respIngredientMap2.get("ingredientLotNumber") != null){
					ctrlResponse.setTextResponse((String)respIngredientMap2.get("ingredientLotNumber"));
				}
				if(respIngredientMap2.get("ingredientUsed") != null){
					ctrlResponse.setJsonResponse((String) respIngredientMap2.get("ingredientUsed"));
				}
			}
			break;
		case INGREDIENT_VALIDATION:
			if (!enumType.equals(EnumTypeResponse.TEXT)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE,"The type of response must be an Text.");}
			if (!(responseValue instanceof String)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Text.");
			
			ctrlResponse.setTextResponse((String)responseValue);
			break;
		// The value is a Map with "filter", "elementType", "element" and "checked". The row for
		// that element is reused when found, otherwise a new row gets the filter, element type and
		// element; "checked" is written in both cases, so a missing entry stores null.
		case CONVIVES:
			if (!enumType.equals(EnumTypeResponse.ELEMENT)) {throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be a ELEMENT.");}
			if (!(responseValue instanceof Map)) throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Map.");
			Map responsePreRecordMap = (Map) responseValue;
			
			//Filter
			Filter filter = (Filter)responsePreRecordMap.get("filter");
			//ElementType
			EnumElementList elementType = (EnumElementList)responsePreRecordMap.get("elementType");
			//Element
			AbstractAuditedDataComponentEntity element = (AbstractAuditedDataComponentEntity)responsePreRecordMap.get("element");
			//Checked
			Boolean checked = (Boolean)responsePreRecordMap.get("checked");
			
			List<ControlResponse> responses2 = ControlResponseDAO.getInstance().findByControlAndTypeAndElement(ctrl.getIdOnTablet(), enumType, (Element)element);
			if(responses2 != null && !responses2.isEmpty()) {
				ctrlResponse = responses2.get(0);
			}else{
				typeResponse = TypeResponseDAO.getInstance().findById(enumType.getId());
				ctrlResponse = new ControlResponse(ctrl, typeResponse);
				ctrlResponse.setFilter(filter);
				ctrlResponse.setElementType(elementType);
				ctrlResponse.setElement((Element)element);
			}
			ctrlResponse.setBoolResponse(checked);
			break;
		// Formats with no branch here, such as LIST, SEARCHABLE or BARCODE_INTERPRETER, cannot be
		// written through this method and raise UI_OBJECT_UNKNOWN before anything is saved.
		default: throw new PlatformException(CodeException.UI_OBJECT_UNKNOWN, "The format of control is unmanaged.");
		}

		// The response row and its synchro parameters are written in one transaction, so either
		// both are committed or neither is.
		try {
			// save into bdd

            ConnectionSource connSource = DatabaseManager.getInstance().getHelper().getConnectionSource();
            final ControlResponse responseFinal = ctrlResponse;
            TransactionManager.callInTransaction(connSource, new Callable<ControlResponse>() {

                @Override
                public ControlResponse call() throws Exception {

                	// A response already linked to a control is pointed at the ctrl instance given
                	// to this method before saving.
                	if(responseFinal.getControl() != null) {
						responseFinal.setControl(ctrl);
					}
                    ControlResponseDAO.getInstance().createOrUpdate(responseFinal);
                    SynchroParamHelper.createBy(responseFinal);

                    return responseFinal;
                }
            });

        } catch (SQLException sqle) {
            // Only SQL failures are wrapped, into DATABASE_UPDATE; the in-memory list below is not
            // touched in that case.
            throw new DatabaseException(CodeException.DATABASE_UPDATE,"Error during finish record", sqle);
        }
		
		// The in-memory list gains the response only if it is not already there, so reusing an
		// existing row does not add a duplicate entry.
		if(!ctrl.getResponses().contains(ctrlResponse)){
			ctrl.getResponses().add(ctrlResponse);
		}

		return ctrlResponse;
	}
	
	/**
	 * Get the first response of the given type for a control, or a new one if none exists.
	 * @param ctrl Control.
	 * @param enumTypeResponse Type of response.
	 * @return Control response.
	 * @throws PlatformException
	 */
	public static ControlResponse getControlResponse(Control ctrl, EnumTypeResponse enumTypeResponse) throws PlatformException{
		ControlResponse response;
		// The held responses are copied into a new list before filtering. The first match is
		// returned; otherwise a new response bound to the control is built with its TypeResponse
		// loaded by id. Nothing is saved here.
		List<ControlResponse> responses = findControlResponsesByTypeResponse(new ArrayList<>(ctrl.getResponses()), enumTypeResponse);
		if(responses != null && !responses.isEmpty()) {
			response = responses.get(0);
		} else {
			TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(enumTypeResponse.getId());
			response = new ControlResponse(ctrl, typeResponse);
		};
		return response;
	}
	
	/**
	 * Filter responses by type of response.
	 * @param controlResponses Responses.
	 * @param enumTypeResponse Type of response.
	 * @return Matching responses, or null if the given list is null or empty.
	 */
	public static List<ControlResponse> findControlResponsesByTypeResponse(List<ControlResponse> controlResponses, EnumTypeResponse enumTypeResponse){
		List<ControlResponse> list ;
		
		// A null or empty input gives null rather than an empty list, so callers check for both.
		if(controlResponses == null || controlResponses.isEmpty()) return null;
		list = new ArrayList<ControlResponse>();
		
		for (ControlResponse controlResponse : controlResponses) {
			// A null type matches nothing and responses without a TypeResponse are skipped; types
			// are compared by id.
			if(enumTypeResponse != null
					&& controlResponse.getTypeResponse() != null
					&& enumTypeResponse.getId() == controlResponse.getTypeResponse().getId()) {
				list.add(controlResponse);
			}
		}
			
		return list;
	}
	
	/**
	 * Check a value against min and max bounds widened by their tolerances.
	 * @return True if the value is within the bounds.
	 */
	public static boolean isSuccess(Float result, Double minValueValidation, Double maxValueValidation, Double minTolerance, Double maxTolerance) {
		// A null tolerance counts as 0 and a null bound leaves that side open; both limits are
		// inclusive. With min 0, max 4 and a max tolerance of 1, a value of 5.0 passes because the
		// upper limit is 4 + 1 = 5, while 5.1 fails. The result must not be null.
		boolean success = false;
		Double tempMaxTolerance = 0.0;
		Double tempMinTolerance = 0.0;
		
		if(maxTolerance != null){
			tempMaxTolerance = maxTolerance;
		}
		if(minTolerance != null){
			tempMinTolerance = minTolerance;
		}
		
		if((minValueValidation == null || result.compareTo(new Float(minValueValidation - tempMinTolerance)) >= 0) && (maxValueValidation == null || result.compareTo(new Float(maxValueValidation + tempMaxTolerance)) <= 0)){
			success = true;
		}else{
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Check a value against min and max bounds: success inside the bounds,
	 * minor failure inside the tolerance margin, failure otherwise.
	 * @return State of the control.
	 * @throws PlatformException
	 */
	public static EnumControlState isSuccessWithNcMinor(Float result, Double min, Double max, Double minTolerance, Double maxTolerance) throws PlatformException{
		// Values inside the bounds succeed, values in the tolerance band just outside fail as
		// minor, and values beyond fail. With min 0, max 4 and both tolerances 1: 3 gives SUCCESS,
		// 4.5 and 5 give FAILURE_MINOR, 5.5 gives FAILURE, and -0.5 gives FAILURE_MINOR.
		Double tempMaxTolerance = 0.0;
		Double tempMinTolerance = 0.0;
		
		if(maxTolerance != null){
			tempMaxTolerance = maxTolerance;
		}
		if(minTolerance != null){
			tempMinTolerance = minTolerance;
		}
		
		// With both bounds set, the exact bounds count as success, and each tolerance band starts
		// just past its bound and includes its far edge.
		if(min != null && max != null) {
			if(new Float(min).compareTo(result) <= 0 &&
					result.compareTo(new Float(max)) <= 0) {
				return EnumControlState.SUCCESS;
			}
			if((new Float(min - tempMinTolerance).compareTo(result) <= 0 && result.compareTo(new Float(min)) < 0) 
					|| (new Float(max).compareTo(result) < 0 && result.compareTo(new Float(max + tempMaxTolerance)) <= 0)){
				return EnumControlState.FAILURE_MINOR;
			}
			return EnumControlState.FAILURE;
		} else if(min != null) {
			if(new Float(min).compareTo(result) <= 0) {
				return EnumControlState.SUCCESS;
			}
			if(new Float(min - tempMinTolerance).compareTo(result) <= 0 && result.compareTo(new Float(min)) < 0){
				return EnumControlState.FAILURE_MINOR;
			}
			return EnumControlState.FAILURE;
		} else if(max != null) {
			if(result.compareTo(new Float(max)) <= 0) {
				return EnumControlState.SUCCESS;
			}
			if((new Float(max).compareTo(result) < 0 && result.compareTo(new Float(max + tempMaxTolerance)) <= 0)){
				return EnumControlState.FAILURE_MINOR;
			}
			return EnumControlState.FAILURE;
		}
		// With no bounds at all, any value counts as success.
		return EnumControlState.SUCCESS;
	}
	
	/**
	 * Create data file for control response.
	 * @param response Control response.
	 * @param dataBytes Data bytes.
	 * @return Control response.
	 * @throws PlatformException
	 */
	public static ControlResponse createDataFile(ControlResponse response, byte[] dataBytes) throws PlatformException {
		
		// The response must already be linked to a control whose record can be loaded; that record
		// supplies the folder and the tablet of the new file.
		Control ctrl = response.getControl();
		
		// A response with no positive tablet id is written to the database before any file work
		// starts.
		if(response.getIdOnTablet() == null || response.getIdOnTablet() <= 0){
			// save control response before all
			ControlResponseDAO.getInstance().createOrUpdate(response);
		}
		
		// record 
		Record record = RecordDAO.getInstance().findById(ctrl.getRecord().getIdOnTablet());
		// file
		String fileName = "control_response_"+ctrl.getUuid()+"_"+response.getUuid();

		// The file becomes "/<record uuid>/control_response_<control uuid>_<response uuid>" plus
		// ".jpg" for photos and signatures or ".mp3" for audio; any other response type gets no
		// extension and a null file type.
		EnumTypeFile typeFile = null;

		TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(response.getTypeResponse().getId());;
		if (typeResponse.getId() == EnumTypeResponse.PHOTO.getId()) {
			fileName += ".jpg";
			typeFile = EnumTypeFile.CONTROL_RESPONSE_PHOTO;
		} else if (typeResponse.getId() == EnumTypeResponse.SIGNATURE.getId()) {
			fileName += ".jpg";
			typeFile = EnumTypeFile.CONTROL_RESPONSE_SIGNATURE;
		} else if (typeResponse.getId() == EnumTypeResponse.AUDIO.getId()) {
			fileName += ".mp3";
			typeFile = EnumTypeFile.CONTROL_RESPONSE_AUDIO;
		}

		String path = "/"+record.getUuid()+"/"+fileName;

		try {
			// create file from data
			java.io.File data = FileHelper.createDataFile(path);
			// The bytes are written to the file returned by FileHelper.createDataFile, replacing
			// any earlier content at that path.
			com.google.common.io.Files.write(dataBytes, data);
			
			// save file
			final File aFile = new File();
			// hash
			String hash = HashHelper.hashFile(HashHelper.EnumHashAlgo.REQUEST_ALGO_HMAC_SHA2, data);
			// The hash is computed over the file now on disk, after the bytes are written.
			aFile.setHash(hash);
			// name
			aFile.setName(fileName);
			// path
			aFile.setPath(path);
			// tablet
			aFile.setTablet(TabletDAO.getInstance().findById(record.getTablet().getId()));
			// type
			aFile.setType(typeFile);
			// mimetype
			String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(com.google.common.io.Files.getFileExtension(data.getName()));
			// The MIME type is derived from the file extension through Android's MimeTypeMap, so a
			// ".jpg" name gives "image/jpeg".
			aFile.setMimeType(mimeTypeFromExtension);

			// save file
			TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<ControlResponse>() {
				
				@Override
				public ControlResponse call() throws Exception {
					// The File row and the response's link to it are saved in one transaction; the
					// file on disk was written earlier and stays in place if this transaction
					// fails.
					FileDAO.getInstance().createOrUpdate(aFile);
					
					response.setFile(aFile);
					
					// save control response
					ControlResponseDAO.getInstance().createOrUpdate(response);
						
					return response;
				}
			});

		} catch (IOException e) {
			// Write errors on disk map to IO_ERROR and database errors to FILE_CREATION_ERROR, so
			// the caller can tell the two apart.
			throw new PlatformException(CodeException.IO_ERROR, "Error during read data.", e);
		} catch (SQLException e) {
			throw new PlatformException(CodeException.FILE_CREATION_ERROR, "Error during creation file.", e);
		}

		return response;
	}
	
	/**
	 * Delete response of a given control.
     * @param ctrl Control.
	 * @param enumType {@link EnumTypeResponse}.
	 * @param responseValue Element value.
	 * @throws PlatformException
	 */
	public static ControlResponse deleteResponse(ControlViewBean ctrl, EnumTypeResponse enumType, Object responseValue) throws PlatformException {
		// Only one row is deleted. List formats find it by the value being removed (surface,
		// control element or element); every other format deletes the first row of the given type.
		// With no match nothing is deleted and null is returned.
		EnumFormat cformat = ControlHelper.getFormat(ctrl.getTypeControl());
		List<ControlResponse> responses;
		ControlResponse ctrlResponse = null;

		// Some DAO queries need a Control entity rather than the view bean, so one is built from
		// the bean here.
		Control control = ctrl.create();

		// get responses by format and control
		switch (cformat) {
			case LIST_SURFACE:
				if (!enumType.equals(EnumTypeResponse.SURFACE)) {
					throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an SURFACE.");
				}
				if (!(responseValue instanceof Surface))
					throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Surface.");
				// response
				responses = ControlResponseDAO.getInstance().findByControlAndTypeAndSurface(control, enumType, (Surface) responseValue);
				break;
			case CONTROL_ELEMENT_MULTIPLE:
				if (!enumType.equals(EnumTypeResponse.CTRL_ELEMENT)) {
					throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an CTRL_ELEMENT.");
				}
				if (!(responseValue instanceof ControlElement))
					throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type ControlElement.");
				// response
				responses = ControlResponseDAO.getInstance().findByControlAndTypeAndCtrlElement(control, enumType, (ControlElement) responseValue);
				break;
			case CONVIVES:
				if (!enumType.equals(EnumTypeResponse.ELEMENT)) {
					throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The type of response must be an ELEMENT.");
				}
				if (!(responseValue instanceof Element))
					throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The response must be of type Element.");
				// response
				responses = ControlResponseDAO.getInstance().findByControlAndTypeAndElement(ctrl.getIdOnTablet(), enumType, (Element) responseValue);
				break;
			default:
				responses = ControlResponseDAO.getInstance().findByControlAndType(ctrl.getIdOnTablet(), enumType);
				break;
		}

		if(responses != null && !responses.isEmpty()) {
			ctrlResponse = responses.get(0);
		}

		// delete response
		if(ctrlResponse != null) {
			// The deletion itself, including any attached file, is handled by the single-response
			// overload below.
			deleteResponse(ctrlResponse);
		}

		return ctrlResponse;
	}

	/**
	 * Delete given response.
	 * @param response Response.
	 * @throws PlatformException
	 */
	public static void deleteResponse(final ControlResponse response) throws PlatformException {

		// delete file
		TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(response.getTypeResponse().getId());;
		final File aFile ;
		// Only photo, signature and audio responses own a file, and their File reference must be
		// set. The disk delete is tried twice; the File row is removed only if the disk file is
		// gone, otherwise that row is kept while the response is still deleted.
		if (typeResponse.getId() == EnumTypeResponse.PHOTO.getId()
				|| typeResponse.getId() == EnumTypeResponse.SIGNATURE.getId()
				|| typeResponse.getId() == EnumTypeResponse.AUDIO.getId()) {
			File fileBean = response.getFile();
			java.io.File data = FileHelper.getDataFile(fileBean.getPath());
			boolean deleted = false;
			if(data != null){
				deleted = data.delete();
				if(!deleted){
					// re delete
					deleted = data.delete();
				}
			}
			if(deleted){
				aFile = fileBean;
			} else {
				aFile = null;
			}
		} else {
			aFile = null;
		}

		try {
			// save into bdd
			TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<ControlResponse>() {

				@Override
				public ControlResponse call() throws Exception {
					// The response and its synchro parameters are removed in one transaction,
					// together with the File row when the disk file was deleted.
					ControlResponseDAO.getInstance().delete(response);

					// delete all synchro params for responses
					SynchroParamDAO.getInstance().deleteBy(response);
					if(aFile != null){
						FileDAO.getInstance().delete(aFile);
					}

					return response;
				}
			});

		} catch (SQLException e) {
			throw new PlatformException(CodeException.FILE_CREATION_ERROR, "Error during creation file.", e);
		}
	}

	/**
	 * Delete all control responses.
	 * @param controlViewBean Control
	 * @throws PlatformException
	 */
	public static ControlViewBean deleteAllResponsesOfControl(final ControlViewBean controlViewBean) throws PlatformException {
		try {
			// Each held view bean is turned into an entity and deleted with its synchro parameters
			// inside one transaction; disk files and File rows are not touched here.
			TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<ControlViewBean>() {

				@Override
				public ControlViewBean call() throws Exception {
					for(ControlResponseViewBean controlResponseViewBean : controlViewBean.getResponses()) {
						ControlResponse response = controlResponseViewBean.create();
						ControlResponseDAO.getInstance().delete(response);

						//Synchro
						SynchroParamDAO.getInstance().deleteBy(response);
					}

					return controlViewBean;
				}
			});

		} catch (SQLException e) {
			throw new PlatformException(CodeException.FILE_CREATION_ERROR, "Error during deleting all controlResponses.", e);
		}

		// The in-memory list is cleared only after the transaction succeeds, so a failed delete
		// leaves the bean's responses as they were.
		controlViewBean.getResponses().clear();

		return controlViewBean;
	}

	/**
	 * Look if there is a control in the list of critical control whit the format ListSurface
	 * @param typeRecord
	 * @return True : if ok False : if ko
	 * @throws PlatformException
	 */
	public static boolean hasControlFormatListSurface(TypeRecord typeRecord) throws PlatformException {
		// Only type controls of the CONTROL phase are checked, and the loop stops at the first
		// LIST_SURFACE one; null or empty lists give false.
		boolean isSurfaceControl = false;
		// controls for phase control
		List<TypeControl> listTypeControl = TypeControlDAO.getInstance().findByTypeRecord(typeRecord, EnumPhaseTypeControl.CONTROL);

		if(listTypeControl != null && !listTypeControl.isEmpty()){
			for(TypeControl typeControl : listTypeControl){
				if(typeControl.getFormat() == EnumFormat.LIST_SURFACE){
					isSurfaceControl = true;
					break;
				}
			}
		}
		return isSurfaceControl;
	}

	/**
	 * Look how many control with format photo a given list contains.
	 * @param controlResponses
	 * @return Number of controls
	 */
	public static int getSizeControlFormatPhoto(Collection<ControlResponseViewBean> controlResponses){
		// Responses are counted by the id of their TypeResponse, so two photos and one text give
		// 2.
		int result = 0;
		for(ControlResponseViewBean controlResponse : controlResponses) {
			if(controlResponse.getTypeResponse().getId() == EnumTypeResponse.PHOTO.getId()) {
				result = result + 1;
			}
		}

		return result;
	}

	/**
	 * Recuperer les control response au type de format d'une collection
	 * @param controlResponses
	 * @return List controlResponseView au type de format
	 */
	public static ArrayList<ControlResponse> getControlResponseFormatPhoto(Collection<ControlResponse> controlResponses) {
		// Photo responses are kept in their original order, which getIndexCurrentControlResponse
		// then uses to locate a position.
		ArrayList<ControlResponse> list = new ArrayList();
		for(ControlResponse controlResponse : controlResponses) {
			if(controlResponse.getTypeResponse().getId() == EnumTypeResponse.PHOTO.getId()) {
				list.add(controlResponse);
			}
		}
		return list;
	}

	/**
	 * Get the index of the current position on collection
	 * @param controlResponses
	 * @param currentId
	 * @return int index
	 */
	public static Integer getIndexCurrentControlResponse(ArrayList<ControlResponse> controlResponses, Integer currentId){
		// Ids are compared with Objects.equals, so null ids match each other. With ids 7, 9 and 12
		// and currentId 9 the result is 1; an id not in the list gives null.
		Integer index = null;
		for(int i = 0 ; i < controlResponses.size() ; i++){
			if( Objects.equals(controlResponses.get(i).getIdOnTablet(), currentId)){
				index = i;
				break;
			}

		}
		return index;
	}

	/**
	 * Get the critical control with the format given in parameteres
	 *
	 * @param record Record.
	 * @param format Format.
	 * @return ControlViewBean, or null if no control.
	 * @throws PlatformException
	 */
	public static ControlViewBean getControlFormat(RecordViewBean record, EnumFormat format) throws PlatformException {
		// Only CONTROL-phase controls are searched, the format is read directly from the
		// TypeControl, and the first match in list order is returned.
		List<ControlViewBean> controls = record.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
		for(ControlViewBean bean : controls){
			if(bean.getTypeControl().getFormat().equals(format)){
				return bean;
			}
		}
		return null;
	}

	/**
	 * Get first control with format and checkVisibleInHistory = true
	 *
	 * @param record Record.
	 * @return ControlViewBean, or null if no control, else the first one with format and checkVisibleInHistory = true.
	 * @throws PlatformException
	 */
	public static ControlViewBean getFirstFormatControlWithCheckVisibleInHistory(Record record) throws PlatformException{
		// Only the visible-in-history flag is tested among CONTROL-phase controls; the first
		// control that has it is wrapped in a new view bean through fill.
		List<Control> controls = record.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
		for(Control control : controls){
			if(control.getVisibleInHistory()){
				ControlViewBean bean = new ControlViewBean();
				bean.fill(control);
				return bean;
			}
		}
		return null;
	}

	/**
	 * Get control by type control..
	 * @param record RecordViewBean.
	 * @param typeControl TypeControl.
	 * @return ControlViewBean.
	 * @throws DatabaseException
	 */
	public static ControlViewBean getControlByTypeControl(RecordViewBean record, TypeControl typeControl) throws DatabaseException {
		// Controls of every phase are searched, and the match uses TypeControl.equals.
		Collection<ControlViewBean> controls = record.getControls();
		for(ControlViewBean bean : controls) {
			if(bean.getTypeControl().equals(typeControl)){
				return bean;
			}
		}
		return null;
	}

	/**
	 * Evaluate the control's init expression against the barcode elements and
	 * set the resulting response on the control.
	 * @param results Barcode elements.
	 * @param cont Control.
	 * @param name Name of the barcode map in the expression context.
	 * @param user User.
	 * @throws PlatformException
	 * @throws ParseException
	 */
	public static void fillControlsWithBarCodeMap(List<Gs1Element> results,ControlViewBean cont, String name, User user) throws PlatformException, ParseException {

		// A null or empty barcode result leaves the control untouched.
		if(results == null ||results.isEmpty() ){
			return;
		}

		// Values are keyed by element name, so when two elements share a name the later one wins.
		Map<String,String> stringStringMap = new HashMap<>();

		for(Gs1Element el : results){
			stringStringMap.put(el.getName(), el.getValue());
		}

		JexlEngine jexlEngine = new JexlBuilder().create();

		JexlContext jexlContext = new MapContext();
		// The barcode map is exposed under the given name, so with name "codes" an init expression
		// can read codes['x'] for the value stored under element name x.
		jexlContext.set(name, stringStringMap);
		Object o = null;

		// Without an init expression, or when the expression evaluates to null, the control keeps
		// its responses.
		if(cont.getInitExpression() != null ){
			JexlExpression expression = jexlEngine.createExpression(cont.getInitExpression());
			o  = expression.evaluate(jexlContext);
			if(o != null){
				// The built response replaces all of the control's responses with a one-element
				// list; createResponseFromCodeBare has already set the state, user and end date on
				// the bean, and nothing is saved to the database here.
				ControlResponseViewBean response = createResponseFromCodeBare(cont,o, user);
				if(response != null){
					response.setControl(cont);
					List<ControlResponseViewBean> list = new ArrayList<>();
					list.add(response);
					cont.setControlResponses(list);
				}
			}
		}

	}

	/**
	 * Create response from code bare.
	 * @param ctrl Control.
	 * @param objectRecoverFromBarCode Object from code bare.
	 * @throws PlatformException
	 */
	public static ControlResponseViewBean createResponseFromCodeBare(ControlViewBean ctrl, Object objectRecoverFromBarCode, User user) throws PlatformException, ParseException {
		// The response is built on a view bean and not saved. Most branches also set the control's
		// state, and unless the element lookup returns early, the user and end date are set at the
		// end whatever the format.
		ControlResponseViewBean controlResponse = new ControlResponseViewBean();

		EnumFormat cformat = ControlHelper.getFormat(ctrl.getTypeControl());

		switch (cformat) {
		// The scanned value goes through String.valueOf and Float.valueOf, so a Double 4.5 or the
		// text "4.5" both give 4.5f, and non-numeric text throws NumberFormatException. It is
		// stored as a NUMERIC response, and a conformity level other than NC_MAJOR or NC_MINOR
		// sets a null state.
		case TEMPERATURE: case TEMPERATURE_MAINTENANCE:  case TEMPERATURE_BLUETOOTH: case TEMPERATURE_BLUETOOTH_BLE:
			TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.NUMERIC.getId());
			controlResponse.setTypeResponse(typeResponse);
			controlResponse.setNumResponse(Float.valueOf(String.valueOf(objectRecoverFromBarCode)));

			ControlState controlState = null;
			if(ctrl.getConformityLevel() == EnumConformityLevel.NC_MAJOR){
				if(isSuccess(Float.valueOf(String.valueOf(objectRecoverFromBarCode)), ctrl.getMinValue(), ctrl.getMaxValue(), ctrl.getMinTolerance(), ctrl.getMaxTolerance())){
					controlState = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
				} else {
					controlState = ControlStateDAO.getInstance().findById(EnumControlState.FAILURE.getId());
				}
			} else if(ctrl.getConformityLevel() == EnumConformityLevel.NC_MINOR){
				EnumControlState enumControlState = isSuccessWithNcMinor(Float.valueOf(String.valueOf(objectRecoverFromBarCode)), ctrl.getMinValue(), ctrl.getMaxValue(), ctrl.getMinTolerance(), ctrl.getMaxTolerance());
				controlState = ControlStateDAO.getInstance().findById(enumControlState.getId());
			}
			ctrl.setState(controlState);

			break;
		// The scanned value must be a String, turned into a date by getDateFromCodeBare; these
		// formats become SUCCESS without a range check.
		case C_NC_DATE: case ADD_DAY: case REAL_DATE: case REAL_DATE_CONSO: case DLC_SECONDAIRE: case MINUS_DAY:
		case ADD_MORE_DAY: case CALENDAR: case CALENDAR_DLC_SECONDAIRE: case CALENDAR_CONSO: case CALENDAR_DLC_SUPPLIER: case CALENDAR_DLV_RETAIL_SECONDAIRE:
		case DLV_RETAIL: case DLV_CALCULATE: case INGREDIENT_FORM:
			typeResponse = TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.DATE.getId());
			controlResponse.setTypeResponse(typeResponse);
			controlResponse.setDateResponse(FormaterHelper.getDateFromCodeBare((String) objectRecoverFromBarCode));

			controlState = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
			ctrl.setState(controlState);
			break;
		// These formats always use the three-way minor check, whatever the control's conformity
		// level.
		case HOUR: case NUMERIC_UNITE: case DURATION: case DURATION_C_NC:
			typeResponse = TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.NUMERIC.getId());
			controlResponse.setTypeResponse(typeResponse);
			controlResponse.setNumResponse(Float.valueOf(String.valueOf(objectRecoverFromBarCode)));

			EnumControlState enumControlState = isSuccessWithNcMinor(Float.valueOf(String.valueOf(objectRecoverFromBarCode)), ctrl.getMinValue(), ctrl.getMaxValue(), ctrl.getMinTolerance(), ctrl.getMaxTolerance());
			controlState = ControlStateDAO.getInstance().findById(enumControlState.getId());
			ctrl.setState(controlState);
			break;
		// Numeric formats use the pass-or-fail check, so a scanned value outside the bounds plus
		// tolerance gives FAILURE.
		case NUMERIC: case NUMERIC_WITH_ELEMENT_PARAM: case NUMERIC_QUANTITY_RECIPE:
			typeResponse = TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.NUMERIC.getId());
			controlResponse.setTypeResponse(typeResponse);
			controlResponse.setNumResponse(Float.valueOf(String.valueOf(objectRecoverFromBarCode)));

			if(isSuccess(Float.valueOf(String.valueOf(objectRecoverFromBarCode)), ctrl.getMinValue(), ctrl.getMaxValue(), ctrl.getMinTolerance(), ctrl.getMaxTolerance())){
				controlState = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
			} else {
				controlState = ControlStateDAO.getInstance().findById(EnumControlState.FAILURE.getId());
			}
			ctrl.setState(controlState);

			break;
		// The element kind comes from the code of the control's element list, and the entities
		// come from a barcode search. The first match is used; with no match the method returns
		// null before the user or end date are set.
		case LIST: case SEARCHABLE: case MEALS_CODECLIENT_4DIGITS: case MEALS_CODECLIENT_5DIGITS: case BARCODE_KDC:
			//Get type element
			EnumElementList enumElementList = EnumElementList.getEnumTypeFromCode(ctrl.getElementList().getCode());

			List<? extends AbstractAuditedDataComponentEntity> elements = getElements((String) objectRecoverFromBarCode, ctrl.getTypeControl());

			if(!elements.isEmpty()) {
				typeResponse = TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.ELEMENT.getId());
				controlResponse.setTypeResponse(typeResponse);
				controlResponse.setElementType(enumElementList);

				controlState = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
				// Each listed element kind sets its own field and marks the control SUCCESS; a
				// kind not listed keeps the response type and element type but sets no entity and
				// no state.
				switch (enumElementList) {
					case FEEDSTOCK:
						controlResponse.setFeedstock((Feedstock)elements.get(0));
						ctrl.setState(controlState);
						break;
					case MEALS:
						controlResponse.setMeals((Meals)elements.get(0));
						ctrl.setState(controlState);
						break;
					case ZONE_STANDARD:
					case ZONE_STOCKAGE:
					case ZONE_MOBILE:
						controlResponse.setZone((Zone)elements.get(0));
						ctrl.setState(controlState);
						break;
					case RESIDUAL:
						controlResponse.setResidual((Residual)elements.get(0));
						ctrl.setState(controlState);
						break;
					case FREQUENCE:
						controlResponse.setFrequence((Frequence)elements.get(0));
						ctrl.setState(controlState);
						break;
					case THING:
						controlResponse.setThing((Thing)elements.get(0));
						ctrl.setState(controlState);
						break;
					case RECIPE:
						controlResponse.setRecipe((Recipe)elements.get(0));
						ctrl.setState(controlState);
						break;
					case SUPPLIER:
						controlResponse.setSupplier((Supplier)elements.get(0));
						ctrl.setState(controlState);
						break;
					default:
						break;

				}
			} else {
				return null;
			}
			break;
		default:
			break;
		}

		// This stamping also runs for formats with no branch above, which return a response
		// without a type or value.
		ctrl.setUser(user);
		ctrl.setEndDate(new Date());

		return controlResponse;
	}

	/**
	 * Get elements matching a barcode for a type of control.
	 * @param barcode Barcode.
	 * @param typeControl Type of control.
	 * @return List<? extends Object>.
	 * @throws PlatformException
	 */
	private static List<? extends AbstractAuditedDataComponentEntity> getElements(String barcode, TypeControl typeControl) throws PlatformException {
		// Results are not sorted by edited date and are filtered by the scanned barcode; the
		// lookup itself is done by TypeControlHelper for the given type control.
		QueryCondition conditions = new QueryCondition();
		conditions.setSortByEditedDate(false);
		conditions.setBarcode(barcode);

		return TypeControlHelper.getListElementsOffsetLimitFilter(typeControl, null, conditions);
	}

}
