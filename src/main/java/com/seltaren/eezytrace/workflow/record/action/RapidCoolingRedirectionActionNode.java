/*
 * Workflow action node that offers to move an unfinished record to the type action's redirect type
 * record when the latest temperature control of the record reads above the integer held in the
 * type action's expression. execute leaves at once for a finished record; otherwise
 * redirectToDestination runs its checks in turn, and each check that fails leaves the node. Once
 * the dialog is shown, execute returns without leaving, so the workflow waits for a button handler
 * to call leave. On confirmation the handler builds and saves a new record, carries over matching
 * pre-record responses and the source temperature reading, seeds a duration-validation control,
 * then leaves and makes the new record the session's current record.
 */
package com.seltaren.eezytrace.workflow.record.action;

import android.app.FragmentManager;

import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.dialog.TypeRecordRedirectionDialog;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This action node shows a TypeRecordRedirectionDialog to the user to go on the redirect type record of the type action.
 */
public class RapidCoolingRedirectionActionNode extends AbstractActionNode
{
	private static final Logger mLogger = Logger.getLogger(RapidCoolingRedirectionActionNode.class);

	/**
	 * Initializes the new instance for the action node.
	 *
	 * @param typeAction The type action that defines the behavior of the action node.
	 */
	public RapidCoolingRedirectionActionNode(TypeAction typeAction)
	{
		super(typeAction);
	}

	/**
	 * Initializes the action node.
	 *
	 * @param executionContext The current workflow execution context.
	 */
	@Override
	protected void init(ExecutionContext executionContext)
	{
		// Do nothing.
	}

	/**
	 * Executes the action node behavior.
	 *
	 * @param executionContext The current workflow execution context.
	 * @throws com.seltaren.eezytrace.common.exception.PlatformException If an error occurs using the platform.
	 */
	@Override
	protected void execute(ExecutionContext executionContext) throws PlatformException
	{
		RecordViewBean record = executionContext.getRecordViewBean();

		// A finished record is never offered the redirection; the node passes straight on.
		if(record.isFinished())
		{
			leave(executionContext);
		}
		else
		{
			redirectToDestination(executionContext);
		}
	}

	/**
	 * Redirect to the redirect type record and validate duration
	 * in this order:
	 * - retrieve last temperature control of source record
	 * - check if temperature is greater than parameter expression value
	 * - ask the user whether to redirect to the redirect type record
	 * - create the new record and copy the responses of the matching pre-record controls
	 * - copy the responses of the last temperature control of source to the first temperature control of destination record
	 * - find the last validation duration control
	 * - create a new start_temperature control response with temperature value of last temperature control of source
	 * - create a new start_hour control response with hour value of last temperature control of source
	 * @param executionContext The current workflow execution context.
	 * @throws com.seltaren.eezytrace.common.exception.PlatformException If an error occurs using the platform.
	 */
	protected void redirectToDestination(final ExecutionContext executionContext)throws PlatformException
	{
		final RecordViewBean record = executionContext.getRecordViewBean();

		// A null record leaves without any dialog.
		if(record != null)
		{
			//==========get last temperature control of source record=======================//
			List<ControlViewBean> srcControls = record.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
			// Keeps the temperature control with the highest position in the CONTROL phase. For
			// positions 2, 5 and 3 it picks 5; on equal positions the strict comparison keeps the
			// one met first.
			ControlViewBean lastSrcControlTemperatureTemp = null;
			for(ControlViewBean srcControlViewBean : srcControls)
			{
				if(EnumFormat.isTemperatureFormat(srcControlViewBean.getTypeControl().getFormat()))
				{
					if(lastSrcControlTemperatureTemp == null
							|| lastSrcControlTemperatureTemp.getPosition() < srcControlViewBean.getPosition())
					{
						lastSrcControlTemperatureTemp = srcControlViewBean;
					}
				}
			}

			// The anonymous listener below reads this control after the method returns, so it
			// needs a final copy of the loop result.
			final ControlViewBean lastSrcControlTemperature = lastSrcControlTemperatureTemp;
			if(lastSrcControlTemperature != null)
			{
				// The TEMPERATURE response is read as a map, and its "temperature" entry as a
				// Number.
				Map tempMap = (Map) ControlHelper.getResponse(lastSrcControlTemperature, TypeResponse.EnumTypeResponse.TEMPERATURE);
				if(tempMap != null)
				{
					Number respTemperature = (Number) tempMap.get("temperature");

					try
					{
						// A non-integer expression such as "3.5", or a null one, makes
						// Integer.valueOf throw NumberFormatException, which the catch below logs
						// before leaving.
						Integer expr = Integer.valueOf(mTypeAction.getExpression());

						// The reading keeps its fraction in a strict comparison. With an
						// expression of 3, a reading of 3.9 redirects, while 3 does not. A null
						// reading also falls through to leave.
						if(respTemperature != null && respTemperature.doubleValue() > expr)
						{
							// From here on, leave is called only from the button handlers, never
							// by execute itself.
							final android.app.FragmentManager fragmentManager = executionContext.getActivity().getFragmentManager();

							final TypeRecordRedirectionDialog dialog = new TypeRecordRedirectionDialog();
							dialog.setTextInfoId(R.string.rapid_cooling_redirection_text_info);
							dialog.setTitleResourceId(R.string.rapid_cooling_redirection_title);

							// Of the three handlers, positive and negative both dismiss the dialog
							// and end in leave; neutral does neither.
							dialog.setListener(new EezyDialog.EezyDialogListener()
							{
								@Override
								public void onPositiveButtonClicked()
								{
									dialog.dismiss();
									// Set just before each leave call so the catch block calls
									// leave only if it has not run yet.
									boolean left = false;
									try
									{
										TypeRecord redirectTypeRecord = mTypeAction.getRedirectTypeRecord();
										if(redirectTypeRecord != null)
										{
											//=========== Create new record==============================//
											TypeRecord dstTypeRecord = TypeRecordDAO.getInstance().findById(mTypeAction.getRedirectTypeRecord().getId());
											RecordViewBean newRecordViewBean = RecordHelper.initRecord(dstTypeRecord, null, null);

											//=========== Duplicate pre-record controls==================//
											List<ControlViewBean> srcPreRecordControls = record.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD);
											// Find correspondence controls of pre-record phase between the current record and the new record
											//==========================================================//
											for(ControlViewBean srcControlViewBean : srcPreRecordControls)
											{
												if(srcControlViewBean.getElementList() != null)
												{
													List<ControlViewBean> dstPreRecordControls = newRecordViewBean.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD);
													for(ControlViewBean dstControlViewBean : dstPreRecordControls)
													{
														if(dstControlViewBean.getElementList() != null && dstControlViewBean.getElementList().equals(srcControlViewBean.getElementList()))
														{
															for(ControlResponseViewBean srcResponseViewBean : srcControlViewBean.getResponses())
															{
																// Each copy gets a null tablet id and a fresh UUID,
																// so it is a new response rather than the source
																// one.
																ControlResponseViewBean dstResponseViewBean = new ControlResponseViewBean();
																dstResponseViewBean.fill(srcResponseViewBean.create());
																dstResponseViewBean.setIdOnTablet(null);
																dstResponseViewBean.setUuid(UUID.randomUUID().toString());
																dstControlViewBean.getResponses().add(dstResponseViewBean);

																// The state is set once per copied response, always
																// to SUCCESS. A matched control whose source has no
																// responses keeps its initial state.
																ControlState controlState = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
																dstControlViewBean.setState(controlState);
															}
															break;
														}
													}
												}
											}
											// The returned bean replaces the local one, and every
											// later step reads its controls from this saved bean.
											newRecordViewBean = RecordHelper.addControlsAndSaveRecord(newRecordViewBean, true);

											//=========== Copy the responses of the last temperature control of source record==============//
											List<ControlViewBean> dstControls = newRecordViewBean.getControlsByPhase(EnumPhaseTypeControl.CONTROL);

											// Find the first temperature control of the new record
											ControlViewBean firstDstControlTemperature = null;
											// Keeps the temperature control with the lowest
											// position in the new record, the mirror of the search
											// on the source record. For positions 4, 1 and 6 it
											// picks 1.
											for(ControlViewBean dstControlViewBean : dstControls)
											{
												if(EnumFormat.isTemperatureFormat(dstControlViewBean.getTypeControl().getFormat()))
												{
													if(firstDstControlTemperature == null
															|| firstDstControlTemperature.getPosition() > dstControlViewBean.getPosition())
													{
														firstDstControlTemperature = dstControlViewBean;
													}
												}
											}

											if(firstDstControlTemperature != null)
											{
												List<ResponseBean> responseBeen = new ArrayList<>();

												// Every response of the source temperature control
												// is copied, whatever its type.
												for(ControlResponseViewBean srcResponseViewBean : lastSrcControlTemperature.getResponses())
												{
													ControlResponseViewBean dstResponseViewBean = new ControlResponseViewBean();
													dstResponseViewBean.fill(srcResponseViewBean.create());
													dstResponseViewBean.setIdOnTablet(null);
													dstResponseViewBean.setUuid(UUID.randomUUID().toString());

													ControlResponse response = dstResponseViewBean.create();
													response.setControl(firstDstControlTemperature.create());
													// Each copy is stored against the destination
													// control, then filled back so the view bean holds
													// the stored values.
													ControlResponseDAO.getInstance().createOrUpdate(response);

													dstResponseViewBean.fill(response);
													firstDstControlTemperature.getResponses().add(dstResponseViewBean);

													TypeResponse.EnumTypeResponse enumTypeResponse = TypeResponse.EnumTypeResponse.getState(dstResponseViewBean.getTypeResponse().getId());
													// The value for the state check is read back from
													// the destination control, which by now holds the
													// copied response.
													ResponseBean responseBean = new ResponseBean(true, enumTypeResponse, ControlHelper.getResponse(firstDstControlTemperature, enumTypeResponse));
													responseBeen.add(responseBean);
												}

												// The control's state is derived from the copied
												// responses, then applied with the local user and
												// written back into the view bean.
												EnumControlState state = ControlHelper.getState(firstDstControlTemperature, responseBeen);

												Control firstControl = firstDstControlTemperature.create();
												firstControl = ControlHelper.updateState(state, firstControl, SessionApplication.getInstance().getUserLocal());
												firstDstControlTemperature.fill(firstControl);
											}

											//=========== Add start_hour and start_temperature controls responses========================//
											ControlViewBean dstDurationValidationControl = null;
											// There is no break here, so when several
											// duration-validation controls exist the one last in
											// list order wins, whatever its position.
											for(ControlViewBean dstControlViewBean : dstControls)
											{
												if(dstControlViewBean.getTypeControl().getFormat().equals(EnumFormat.VALIDATION_DURATION_TEMPERATURE)
														|| dstControlViewBean.getTypeControl().getFormat().equals(EnumFormat.VALIDATION_DURATION_TEMPERATURE_BOOLEAN))
												{
													dstDurationValidationControl = dstControlViewBean;
												}
											}

											if(dstDurationValidationControl != null)
											{
												List<ResponseBean> responseBeen = new ArrayList<>();
												for(ControlResponseViewBean srcResponseViewBean : lastSrcControlTemperature.getResponses())
												{
													// Only TEMPERATURE and HOUR responses of the source
													// control are carried over; any other type is
													// ignored.
													if(srcResponseViewBean.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.TEMPERATURE.getId())
													{
														ControlResponseViewBean dstResponseViewBean = new ControlResponseViewBean();
														dstResponseViewBean.fill(srcResponseViewBean.create());
														dstResponseViewBean.setIdOnTablet(null);
														dstResponseViewBean.setUuid(UUID.randomUUID().toString());

														ControlResponse response = dstResponseViewBean.create();
														TypeResponse typeResponse = dstResponseViewBean.getTypeResponse();
														// The copied TEMPERATURE response is retyped as
														// VALIDATION_START_TEMPERATURE by changing both its
														// label and its id.
														typeResponse.setLabel(TypeResponse.EnumTypeResponse.VALIDATION_START_TEMPERATURE.name());
														typeResponse.setId(TypeResponse.EnumTypeResponse.VALIDATION_START_TEMPERATURE.getId());
														response.setTypeResponse(typeResponse);

														response.setControl(dstDurationValidationControl.create());
														ControlResponseDAO.getInstance().createOrUpdate(response);

														dstResponseViewBean.fill(response);
														dstDurationValidationControl.getResponses().add(dstResponseViewBean);

														// The value given to the state check is taken from
														// the source control's temperature, not from the new
														// response.
														ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.VALIDATION_START_TEMPERATURE,
																ControlHelper.getResponse(lastSrcControlTemperature, TypeResponse.EnumTypeResponse.TEMPERATURE));
														responseBeen.add(responseBean);
													}
													else if(srcResponseViewBean.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.HOUR.getId())
													{
														ControlResponseViewBean dstResponseViewBean = new ControlResponseViewBean();
														dstResponseViewBean.fill(srcResponseViewBean.create());
														dstResponseViewBean.setIdOnTablet(null);
														dstResponseViewBean.setUuid(UUID.randomUUID().toString());

														ControlResponse response = dstResponseViewBean.create();
														TypeResponse typeResponse = dstResponseViewBean.getTypeResponse();
														// The copied HOUR response is retyped as
														// VALIDATION_START_HOUR in the same way.
														typeResponse.setLabel(TypeResponse.EnumTypeResponse.VALIDATION_START_HOUR.name());
														typeResponse.setId(TypeResponse.EnumTypeResponse.VALIDATION_START_HOUR.getId());
														response.setTypeResponse(typeResponse);

														response.setControl(dstDurationValidationControl.create());
														// The start hour is the source temperature control's
														// end date, not the date stored in the copied
														// response.
														response.setDateResponse(lastSrcControlTemperature.getEndDate());
														ControlResponseDAO.getInstance().createOrUpdate(response);

														dstResponseViewBean.fill(response);
														dstDurationValidationControl.getResponses().add(dstResponseViewBean);


														ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.VALIDATION_START_HOUR,
																ControlHelper.getResponse(lastSrcControlTemperature, TypeResponse.EnumTypeResponse.HOUR));
														responseBeen.add(responseBean);
													}
												}

												// The duration control's state is worked out from
												// these start responses alone, at most one of each
												// kind per source response.
												EnumControlState state = ControlHelper.getState(dstDurationValidationControl, responseBeen);

												Control firstControl = dstDurationValidationControl.create();
												firstControl = ControlHelper.updateState(state, firstControl, SessionApplication.getInstance().getUserLocal());
												dstDurationValidationControl.fill(firstControl);
											}

											// The node leaves before the session is switched, and
											// only then are the new type record and record set on
											// the session and the record intent helper called with
											// the activity.
											left = true;
											leave(executionContext);

											SessionApplication.getInstance().setTypeRecord(dstTypeRecord);
											SessionApplication.getInstance().setRecord(newRecordViewBean);

											IntentHelper.getRecordIntent(executionContext.getActivity());

										}
										else
										{
											// With no redirect type record configured, confirming
											// simply leaves, as refusing would.
											left = true;
											leave(executionContext);
										}
									} catch(PlatformException e)
									{
										// A platform error is logged. The dialog is already
										// dismissed; the node still leaves if it has not yet.
										mLogger.error(executionContext.getActivity(), "Error during redirectionRapidCooling And Create in RapidCoolingRedirectionActionNode.", e);
										if(!left)
										{
											try
											{
												leave(executionContext);
											}
											catch(PlatformException e2)
											{
												mLogger.error(executionContext.getActivity(), "Error during leave in RapidCoolingRedirectionActionNode.", e2);
											}
										}
									}
								}

								@Override
								public void onNeutralButtonClicked()
								{
									// Do nothing.
								}

								@Override
								public void onNegativeButtonClicked()
								{
									// Refusing keeps the current record and lets the workflow go
									// on.
									dialog.dismiss();

									try
									{
										leave(executionContext);
									}
									catch(PlatformException e)
									{
										// A failing leave is only logged; the handler does not
										// rethrow.
										mLogger.error(executionContext.getActivity(), "Error during createProductTracking in ProductTrackingPopupActionNode.", e);
									}
								}
							});

							dialog.show(fragmentManager, "ProductTrackingDialog");
						}
						else
						{
							// A reading at or below the threshold, or a null one, leaves without a
							// dialog.
							leave(executionContext);
						}
					}
					catch(NumberFormatException nfe)
					{
						// The PlatformException is built only to be logged; it is not thrown, and
						// the workflow continues through leave.
						mLogger.error(executionContext.getActivity(), "Bad format expression in TypeAction",
								new PlatformException(CodeException.STANDARD_EXCEPTION, "Bad format expression in TypeAction"));

						leave(executionContext);
					}
				}
				else
				{
					// No temperature response on the control leaves without a dialog.
					leave(executionContext);
				}
			}
			else
			{
				// A record with no temperature control in the CONTROL phase leaves without a
				// dialog.
				leave(executionContext);
			}
		}
		else
		{
			leave(executionContext);
		}
	}

}
