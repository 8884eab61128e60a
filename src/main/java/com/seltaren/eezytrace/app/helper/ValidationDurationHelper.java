/*
 * Derives the outcome of a timed temperature validation from the hour-and-temperature controls
 * already entered on a record, and stores it on a validation control. validationDuration picks the
 * comparison direction from the record category. durationAuto finds the start and stop readings
 * through RecordHelper and grades the elapsed time. saveControlResponse copies those readings and
 * the duration into the validation control's responses, or deletes stale ones, and
 * saveStateControl turns the grade into a stored control state. stayTimeToFinish reads the same
 * stored responses back to tell whether a started validation is still short of its required time.
 */
package com.seltaren.eezytrace.app.helper;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.beans.ValidationControl;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordCategory;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ValidationDurationHelper {

	/** Logger Class. */
	private static final Logger mLogger = Logger.getLogger(ValidationDurationHelper.class);

	/**
	 * Records of category RR search with lessThanOrEqual false and RT with true; any other
	 * category returns without touching the control. A PlatformException from saveStateControl is
	 * not caught here and reaches the caller.
	 */
	public static void validationDuration(final User user, final RecordViewBean record, final ControlViewBean control,
			final EezyTraceMainFragment fragment) throws PlatformException {
		if (record.getTypeRecord().getCategory().longValue() == EnumTypeRecordCategory.RR.getId()) {
			durationAuto(false, user, record, control, fragment);
		} else if (record.getTypeRecord().getCategory().longValue() == EnumTypeRecordCategory.RT.getId()) {
			durationAuto(true, user, record, control, fragment);
		}
	}

	/**
	 * The start reading is searched with lessThanOrEqual against the min value, and the stop
	 * reading with the negated flag against the max value. The elapsed time between them is then
	 * graded against the control time and its tolerance, and the result is written as responses
	 * and, for one format, as a state.
	 */
	private static void durationAuto(final boolean lessThanOrEqual, final User user, final RecordViewBean record,
			final ControlViewBean controlViewBean, final EezyTraceMainFragment fragment) throws PlatformException {
		RecordHelper.DurationAuto durationAuto = null;
		RecordHelper.DurationAuto durationAutoResponse = null;
		// The min value is the start threshold and the max value the stop threshold; control time
		// and tolerance go unchanged to RecordHelper.controlDuration.
		final Double startTemperature = controlViewBean.getMinValue();
		final Double stopTemperature = controlViewBean.getMaxValue();
		final Long secondsControlTime = controlViewBean.getControlTime();
		final Long toleranceTime = controlViewBean.getToleranceControlTime();

		List<Control> listControls = ControlDAO.getInstance().findByRecord(record.getIdOnTablet());
		// Keeps only hour-temperature controls, editing the list from findByRecord in place; i is
		// stepped back after each remove so the element shifted into slot i is not skipped.
		for (int i = 0; i < listControls.size(); i++) {
			if (!EnumFormat.isControlHeureTempFormat(listControls.get(i).getTypeControl().getFormat())) {
				listControls.remove(i);
				i--;
			}
		}

		// The result is used without a null check, so searchLastControl must always return an
		// object; "nothing found" shows up as isConform() false and possibly a null control.
		ValidationControl startValidationControl = RecordHelper.searchLastControl(lessThanOrEqual, listControls,
				startTemperature);

		ValidationControl stopValidationControl = null;

		// A stop is searched for only after a conforming start.
		if (startValidationControl.isConform()) {
			// Recherche du premier contrôle terminant la validation (contrôle temp HI backward)
			stopValidationControl = RecordHelper.searchFirstControl(!lessThanOrEqual, listControls, stopTemperature);

			// si pas trouve on prend le dernier contrôle temp LO backward
			if (!stopValidationControl.isConform()) {
				// This fallback stop is kept as a reading but forced non-conform, so it can never
				// make the state true.
				stopValidationControl = RecordHelper.searchLastControl(lessThanOrEqual, listControls, stopTemperature);
				stopValidationControl.setConform(false);
			}

			// on verifie si les 2 controles sont differents
			if (startValidationControl.getControl() != null
					&& stopValidationControl.getControl() != null
					&& startValidationControl.getControl().getIdOnTablet()
							.compareTo(stopValidationControl.getControl().getIdOnTablet()) == 0) {
				// Start and stop on the same control (equal idOnTablet) give no measurable span,
				// so the stop is dropped; saveControlResponse then deletes any stored stop
				// responses.
				stopValidationControl = null;
			}

			if (stopValidationControl != null && startValidationControl.getControl() != null
					&& stopValidationControl.getControl() != null) {
				// Note the argument order: stop control first, then start control.
				durationAuto = RecordHelper.controlDuration(stopValidationControl.getControl(),
						startValidationControl.getControl(), secondsControlTime, toleranceTime);

				// Only a conforming stop with a non-zero time hands the duration to
				// saveControlResponse; a zero time demotes the stop to non-conform instead.
				// durationAuto stays set either way and still drives the state below.
				if (stopValidationControl.isConform()) {
					// on enrengistre la durée
					if (durationAuto.getTime() != 0) {
						durationAutoResponse = durationAuto;
					} else {
						stopValidationControl.setConform(false);
					}
				}
			}
		} else {
			// A start with no control at all is discarded so its stored responses get deleted; a
			// non-conforming start that did find a control is kept and stored as non-conform.
			if (startValidationControl.getControl() == null) {
				startValidationControl = null;
			}
		}

		// null maps to ONGOING in saveStateControl, false to FAILURE, true to SUCCESS or
		// FAILURE_MINOR.
		Boolean state = null;

		if (startValidationControl != null
				&& startValidationControl.isConform()
				&& stopValidationControl != null
				&& stopValidationControl.isConform()
				&& durationAuto != null
				&& durationAuto.isTimeOk()
				&& !durationAuto.isTimeNegative()) {
			// All of these hold: both readings conform and the duration is within time and not
			// negative.
			state = true;
		} else if ((startValidationControl != null && !startValidationControl.isConform())
				|| (stopValidationControl != null && !stopValidationControl.isConform())
				&& durationAuto != null && !durationAuto.isTimeOk()) {
			// Because && binds tighter than ||, this branch fires for any non-conforming start on
			// its own. A non-conforming stop fires it only when a duration exists and is not
			// within time.
			state = false;
		} else if (startValidationControl != null &&
				startValidationControl.isConform() &&
				stopValidationControl != null &&
				stopValidationControl.isConform() &&
				durationAuto != null && !durationAuto.isTimeOk()) {
			// Both readings conform, but the measured span is outside the allowed time.
			state = false;
		} else if (startValidationControl != null && startValidationControl.isConform() &&
				(stopValidationControl == null || !stopValidationControl.isConform()) &&
				durationAuto != null && !durationAuto.isTimeOk()) {
			// Any combination not matched stays null. For example, a conforming start with no stop
			// found and no duration is left ongoing.
			state = false;
		}

		// The responses and state below are written on this control built from the view bean.
		Control control = controlViewBean.create();
		saveControlResponse(startValidationControl, stopValidationControl, durationAutoResponse, control, fragment);

		// Only VALIDATION_DURATION_TEMPERATURE controls get a state. isTimeOk is null when no
		// duration exists; saveStateControl reads it only when state is true, and true requires a
		// duration.
		if (control.getTypeControl().getFormat().equals(EnumFormat.VALIDATION_DURATION_TEMPERATURE)) {
			if (durationAuto != null) {
				saveStateControl(user, control, state, durationAuto.isTimeOkWithoutTolerance());
			} else {
				saveStateControl(user, control, state, null);
			}
		}
	}

	/**
	 * Handles start, stop and result in three independent sections, each either writing responses
	 * onto control or deleting its old ones. Each write or delete failure is logged and skipped,
	 * so one failing response does not stop the rest and nothing is thrown.
	 */
	private static void saveControlResponse(
			ValidationControl startValidationControl,
			ValidationControl stopValidationControl,
			RecordHelper.DurationAuto durationAuto,
			Control control,
			EezyTraceMainFragment fragment) {
		if (startValidationControl != null && startValidationControl.getControl() != null) {
			// Only TEMPERATURE and HOUR responses of the source control are copied, under the
			// VALIDATION_START_* types; the hour copy also carries that control's end date as
			// validation date.
			for (ControlResponse response : startValidationControl.getControl().getResponses()) {
				if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.TEMPERATURE.getId()) {
					try {
						Map<String, Object> resp = new HashMap<>();
						resp.put("temperature", response.getNumResponse());
						// The unit text comes from app resources, so the fragment must be attached
						// to an activity.
						resp.put("temperatureUnit", fragment.getActivity().getApplicationContext().getString(R.string.temperature_unit));
						ControlHelper.createOrUpdateResponse(
								control,
								null,
								TypeResponse.EnumTypeResponse.VALIDATION_START_TEMPERATURE,
								resp);
					} catch (PlatformException e) {
						mLogger.error(fragment.getActivity().getApplicationContext(), "Error during update control response. VALIDATION_START_TEMPERATURE", e);
					}
				} else if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.HOUR.getId()) {
					Map<String, Object> resp = new HashMap<>();
					resp.put("validationDate", startValidationControl.getControl().getEndDate());
					resp.put("validationHour", response.getNumResponse());
					try {
						ControlHelper.createOrUpdateResponse(
								control,
								null,
								TypeResponse.EnumTypeResponse.VALIDATION_START_HOUR,
								resp);
					} catch (PlatformException e) {
						mLogger.error(fragment.getActivity().getApplicationContext(), "Error during update control response. VALIDATION_START_HOUR", e);
					}
				}
			}
			// Conformity is written even if the source control had no temperature or hour
			// response.
			try {
				ControlHelper.createOrUpdateResponse(
						control,
						null,
						TypeResponse.EnumTypeResponse.VALIDATION_START_CONFORMITY,
						startValidationControl.isConform());
			} catch (PlatformException e) {
				mLogger.error(fragment.getActivity().getApplicationContext(), "Error during update control response. VALIDATION_START_CONFORMITY", e);
			}
		} else if (control != null) {
			// With no start control, previously stored start responses are removed so a
			// recomputation leaves no stale reading behind.
			for (ControlResponse response : control.getResponses()) {
				if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_START_TEMPERATURE.getId()
						|| response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_START_HOUR.getId()
						|| response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_START_CONFORMITY.getId()) {
					try {
						ControlHelper.deleteResponse(response);
					} catch (PlatformException e) {
						mLogger.error(fragment.getActivity().getApplicationContext(), "Error during delete control response. VALIDATION_START_TEMPERATURE", e);
					}
				}
			}
		}

		// Same copy as for the start, under the VALIDATION_STOP_* types.
		if (stopValidationControl != null && stopValidationControl.getControl() != null) {
			for (ControlResponse response : stopValidationControl.getControl().getResponses()) {
				if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.TEMPERATURE.getId()) {
					try {
						Map<String, Object> resp = new HashMap<>();
						resp.put("temperature", response.getNumResponse());
						resp.put("temperatureUnit", fragment.getActivity().getApplicationContext().getString(R.string.temperature_unit));
						ControlHelper.createOrUpdateResponse(
								control,
								null,
								TypeResponse.EnumTypeResponse.VALIDATION_STOP_TEMPERATURE,
								resp);
					} catch (PlatformException e) {
						mLogger.error(fragment.getActivity().getApplicationContext(), "Error during update control response. VALIDATION_STOP_TEMPERATURE", e);
					}
				} else if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.HOUR.getId()) {
					Map<String, Object> resp = new HashMap<>();
					resp.put("validationDate", stopValidationControl.getControl().getEndDate());
					resp.put("validationHour", response.getNumResponse());
					try {
						ControlHelper.createOrUpdateResponse(
								control,
								null,
								TypeResponse.EnumTypeResponse.VALIDATION_STOP_HOUR,
								resp);
					} catch (PlatformException e) {
						mLogger.error(fragment.getActivity().getApplicationContext(), "Error during update control response. VALIDATION_START_HOUR", e);
					}
				}
			}
			try {
				ControlHelper.createOrUpdateResponse(
						control,
						null,
						TypeResponse.EnumTypeResponse.VALIDATION_STOP_CONFORMITY,
						stopValidationControl.isConform());
			} catch (PlatformException e) {
				mLogger.error(fragment.getActivity().getApplicationContext(), "Error during update control response. VALIDATION_START_HOUR", e);
			}
		} else if (control != null) {
			// With no stop control, the stored stop responses are removed.
			for (ControlResponse response : control.getResponses()) {
				if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_STOP_TEMPERATURE.getId()
						|| response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_STOP_HOUR.getId()
						|| response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_STOP_CONFORMITY.getId()) {
					try {
						ControlHelper.deleteResponse(response);
					} catch (PlatformException e) {
						mLogger.error(fragment.getActivity().getApplicationContext(), "Error during delete control response. VALIDATION_STOP_TEMPERATURE", e);
					}
				}
			}
		}

		// Non-null only when the stop conformed and the time was non-zero. toMinutes truncates,
		// e.g. 5,430,000 ms (90.5 min) is stored as 90.0.
		if (durationAuto != null) {
			try {
				ControlHelper.createOrUpdateResponse(
						control,
						null,
						TypeResponse.EnumTypeResponse.VALIDATION_RESULT_HOUR,
						(float) TimeUnit.MILLISECONDS.toMinutes(durationAuto.getTime()));
			} catch (PlatformException e) {
				mLogger.error(fragment.getActivity().getApplicationContext(), "Error during update control response. VALIDATION_START_HOUR", e);
			}

			try {
				ControlHelper.createOrUpdateResponse(
						control,
						null,
						TypeResponse.EnumTypeResponse.VALIDATION_RESULT_CONFORMITY,
						durationAuto.isTimeOk() && !durationAuto.isTimeNegative());
			} catch (PlatformException e) {
				mLogger.error(fragment.getActivity().getApplicationContext(), "Error during update control response. VALIDATION_START_HOUR", e);
			}
		} else if (control != null) {
			// Without a duration, the old result hour and result conformity are removed.
			for (ControlResponse response : control.getResponses()) {
				if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_RESULT_CONFORMITY.getId()
						|| response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_RESULT_HOUR.getId()) {
					try {
						ControlHelper.deleteResponse(response);
					} catch (PlatformException e) {
						mLogger.error(fragment.getActivity().getApplicationContext(), "Error during delete control response. VALIDATION_RESULT_CONFORMITY", e);
					}
				}
			}
		}
	}

	/**
	 * Always stamps the end date with the current time, sets the user and persists the control,
	 * whatever the grade. isTimeOk is unboxed when conformity is true, so it must be non-null in
	 * that case.
	 */
	public static void saveStateControl(final User user, final Control control, final Boolean conformity, final Boolean isTimeOk)
			throws PlatformException {
		// fin de l'enregistrement
		control.setEndDate(new Date());

		if (conformity == null) {
			control.setState(ControlStateDAO.getInstance().findById(EnumControlState.ONGOING.getId()));
		} else if (conformity) {
			if (isTimeOk) {
				control.setState(ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId()));
			} else {
				control.setState(ControlStateDAO.getInstance().findById(EnumControlState.FAILURE_MINOR.getId()));
			}
		} else {
			control.setState(ControlStateDAO.getInstance().findById(EnumControlState.FAILURE.getId()));
		}

		control.setUser(user);
		// Enregistrement
		ControlDAO.getInstance().createOrUpdate(control);
	}

	/**
	 * Returns null for a finished control. Otherwise it returns true only when the start
	 * conformed, the stop has not, and the elapsed minutes are below the required minutes.
	 */
	public static Boolean stayTimeToFinish(final Control control) {
		Boolean state = null;

		if (!control.isFinished()) {
			boolean startConform = false;
			boolean stopConform = false;
			Float controlHour = null;
			Float startHour = null;
			Date startDate = null;
			Float stopHour = null;
			Date stopDate = null;

			// If a response type appears more than once, the last one wins; missing conformity
			// responses leave the flags false.
			for (ControlResponse response : control.getResponses()) {
				if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_START_CONFORMITY.getId()) {
					startConform = response.getBoolResponse();
				} else if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_STOP_CONFORMITY.getId()) {
					stopConform = response.getBoolResponse();
				} else if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_RESULT_HOUR.getId()) {
					controlHour = response.getNumResponse();
				} else if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_START_HOUR.getId()) {
					startHour = response.getNumResponse();
					startDate = response.getDateResponse();
				} else if (response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.VALIDATION_STOP_HOUR.getId()) {
					stopHour = response.getNumResponse();
					stopDate = response.getDateResponse();
				}
			}

			// With no stored result hour but both start and stop hours present, the span is
			// derived from the two calendars. For example, a difference of 5,400,000 ms gives 90
			// minutes, truncated like the stored result.
			if (controlHour == null && startHour != null && stopHour != null) {
				Calendar stopDateHour = FormaterHelper.getCalendarFromDateAndMinutes(stopDate, stopHour.intValue());
				Calendar startDateHour = FormaterHelper.getCalendarFromDateAndMinutes(startDate, startHour.intValue());

				long resultHour = TimeUnit.MILLISECONDS.toMinutes(stopDateHour.getTimeInMillis() - startDateHour.getTimeInMillis());
				controlHour = Long.valueOf(resultHour).floatValue();
			}

			// Control time is in seconds and truncates to whole minutes, e.g. 5,400 s and 5,459 s
			// both give 90.
			Long secondDM = control.getControlTime();
			Long dMinute = null;
			if (secondDM != null) {
				dMinute = TimeUnit.SECONDS.toMinutes(secondDM);
			}

			// Example: start conform, stop not conform, 60 elapsed minutes and 90 required gives
			// 60 < 90, so true. Any missing value gives false.
			state = startConform && !stopConform && controlHour != null && dMinute != null && controlHour < dMinute;
		}

		return state;
	}
}
