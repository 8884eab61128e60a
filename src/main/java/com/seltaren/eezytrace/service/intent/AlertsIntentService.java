package com.seltaren.eezytrace.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertsFrequency;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.alerts.AlertParamDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertStatusDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Cron that queues the alerts to check, updates their statuses and
 * reschedules itself for the next alert run.
 */
public class AlertsIntentService extends IntentService {
	
	private final static String CRON_INTENT_SERVICE = "AlertsIntentService";
	private static final Logger mLogger = Logger.getLogger(AlertsIntentService.class);
	
	/**
	 * Look-ahead window. A run at 10:00 picks statuses due up to 10:02.
	 */
	private final static int CRON_SCHEDULE_DELTA_MINUTES = 2;
	/**
	 * 30000 ms = 30 s retry when no tablet is in the session.
	 */
	private static final int CRON_RESTART_TIME_DEFAULT_NOT_SESSION = 30000;
	/**
	 * 2000 ms = 2 s retry when the next run cannot be computed.
	 */
	private static final int CRON_RESTART_TIME_DEFAULT_ERROR_MILLIS = 2000;

	@SuppressWarnings("deprecation")
	public AlertsIntentService() {
		super(CRON_INTENT_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without a tablet, nothing is read from the database; the service only re-arms itself.
		if (SessionApplication.getInstance().getTablet() != null) {
			Calendar cal = GregorianCalendar.getInstance();
			mLogger.info("#### START CRON " + cal.getTime().toString() + " ####");
			try {
				// New and updated params get their statuses before the search for due ones, so
				// they can run in this same pass.
				createAlertStatusForNewAlertParam(cal);
			} catch (DatabaseException e) {
				mLogger.error("Error during find AlertParams with No AlertStatus", e);
			}
			try {
				updateAlertStatusForAlertParamUpdated(cal);
			} catch (DatabaseException e) {
				mLogger.error("Error during update AlertStatus for alertParam updated", e);
			}
			// Look ahead by the schedule delta when searching the statuses to run.
			cal.add(Calendar.MINUTE, CRON_SCHEDULE_DELTA_MINUTES);
			List<AlertStatus> listAlertStatus = searchAlertStatusToRun(cal);
			// get the real date 
			cal.add(Calendar.MINUTE, -CRON_SCHEDULE_DELTA_MINUTES);
			if (!listAlertStatus.isEmpty()) {
				for (AlertStatus alertStatus : listAlertStatus) {
					try {
						EezyTraceApplication.getInstance().getCheckConditionsActor().putInQueue(alertStatus.getAlertParam());
						// A status is updated only after its param is queued. On interrupt, it and
						// the rest stay due for the next run.
						updateAlertStatus(cal, alertStatus);
					} catch (InterruptedException e) {
						// stop queueing the remaining statuses when interrupted
						break;
					} catch (DatabaseException e) {
						mLogger.error("Error during createOrUpdate AlertStatus", e);
					}
				}
				try {
					// get next run close to actual date for relaunch CRON with delta
					calculateNextRunAndRestartCron(cal.getTime());
				} catch (DatabaseException e) {
					mLogger.error("Error during calculate nextRun for restart CRON : restart CRON by default value.", e);
					EezyTraceApplication.getInstance().startAlertsIntentService(CRON_RESTART_TIME_DEFAULT_ERROR_MILLIS);
				}
			} else {
				// As in the branch above, a failure here restarts the CRON by default value.
				try {
					// get next run close to actual date for relaunch CRON with delta
					calculateNextRunAndRestartCron(cal.getTime());
				} catch (DatabaseException e) {
					mLogger.error("Error during calculate nextRun for restart CRON.", e);
					EezyTraceApplication.getInstance().startAlertsIntentService(CRON_RESTART_TIME_DEFAULT_ERROR_MILLIS);
				}
			}
		} else {
			mLogger.info("Tablet is not in Session : AlertsCRON relaunch in " + CRON_RESTART_TIME_DEFAULT_NOT_SESSION + " ms.");
			EezyTraceApplication.getInstance().startAlertsIntentService(CRON_RESTART_TIME_DEFAULT_NOT_SESSION);
		}		
	}
		
	/**
	 * Calculate the next run and restart alertsCRON with this delay.
	 * 
	 * @throws DatabaseException
	 */
	private void calculateNextRunAndRestartCron(Date date) throws DatabaseException  {
		// -1 means no restart. A next run at or before date also schedules none. A gap longer than
		// Integer.MAX_VALUE ms (about 24.8 days) is capped to Integer.MAX_VALUE.
		int timeMillis = -1;
		AlertStatus alertStatus = AlertStatusDAO.getInstance().getNextAlertStatus(date);
		if (alertStatus != null) {
			timeMillis = (int) Math.min(FormaterHelper.getMillisBetweenTwoDates(date, alertStatus.getNextRun()), Integer.MAX_VALUE);
		}				
		if (timeMillis > 0) {
			EezyTraceApplication.getInstance().startAlertsIntentService(timeMillis);
		}
	}
	
	/**
	 * Get list of alertStatus to run.
	 * 
	 * @param cal the date up to which statuses are due
	 * @return the statuses to run, empty on error
	 */
	private List<AlertStatus> searchAlertStatusToRun(Calendar cal) {
		// Returns an empty list on a database error, so nothing is queued this pass.
		List<AlertStatus> listAlertStatus = new ArrayList<AlertStatus>();
		try {
			listAlertStatus = AlertStatusDAO.getInstance().findToRun(cal.getTime());
		} catch (DatabaseException e) {
			mLogger.error("Error during search AlertStatus", e);
		}
		return listAlertStatus;
	}
	
	/**
	 * Get list of alertParam that not have alertStatus linked and create a alertStatus for each alertParam.
	 * 
	 * @param cal the current date
	 */
	private void createAlertStatusForNewAlertParam(Calendar cal) throws DatabaseException {
		List<AlertParam> listAlertParam = AlertParamDAO.getInstance().findWithoutAlertStatus();
		if (listAlertParam != null && !listAlertParam.isEmpty()) {
			for (AlertParam alertParam : listAlertParam) {
				createAlertStatus(cal, alertParam);
			}
		}
	}
	
	/**
	 * Get list of alertParam that was updated and update the nextRun alertStatus linked.
	 * 
	 * @param cal the current date
	 */
	private void updateAlertStatusForAlertParamUpdated(Calendar cal) throws DatabaseException {
		List<AlertParam> listAlertParam = AlertParamDAO.getInstance().findUpdated();
		if (listAlertParam != null && !listAlertParam.isEmpty()) {
			for (AlertParam alertParam : listAlertParam) {
				updateAlertStatusFromAlertParamUpdated(cal, alertParam);
			}
		}
	}
	
	/**
	 * Runs fall on whole minutes. The result can lie before cal; it is not moved forward here.
	 */
	private Date calculateNextRunForFirstTime(Calendar cal, AlertParam alertParam) {
		Date nextRun = null;
		Calendar calCurrent = (Calendar) cal.clone();
		calCurrent.set(Calendar.SECOND, 0);
		calCurrent.set(Calendar.MILLISECOND, 0);
		Calendar calClone = (Calendar) calCurrent.clone();
		switch (alertParam.getFrequency()) {
			case INSTANTLY :
				/** Instant alerts run from the current minute. */
				nextRun = calClone.getTime();
				break;
			case HOURLY :
				/**
				 * For HOURLY we set the value of minutes after the start of the current hour.
				 * example : current time = 17h20 and the alertParam is triggered at 20 minutes.
				 * nextRun = 17h20
				 */
				calClone.set(Calendar.MINUTE, 0);
				// At 17:20, minutes 20 gives 17:20 and minutes 45 gives 17:45.
				calClone.add(Calendar.MINUTE, alertParam.getMinutes());
				nextRun = calClone.getTime();
				break;
			case DAILY :
				/**
				 * For DAILY we set the value of hours and minutes after the start of the current day.
				 * example : current time = 17h20 and the alertParam is triggered at 9h20
				 * nextRun = 9h20 of the current day
				 */
				calClone.set(Calendar.HOUR_OF_DAY, 0);
				calClone.set(Calendar.MINUTE, 0);
				calClone.add(Calendar.HOUR_OF_DAY, alertParam.getHour());
				calClone.add(Calendar.MINUTE, alertParam.getMinutes());
				nextRun = calClone.getTime();
				break;
			case WEEKLY :
				/**
				 * For WEEKLY set the value of days of the week, hours and minutes after the start of the current day.
				 */
				// add days first 
				calClone.set(Calendar.HOUR_OF_DAY, 0);
				calClone.set(Calendar.MINUTE, 0);
				// Calendar weekdays run Sunday=1 to Saturday=7. On Tuesday (3) with day 5, this
				// adds 2 days, giving Thursday.
				if (cal.get(Calendar.DAY_OF_WEEK) <= alertParam.getDayNumberOfWeek()) {
					int days = alertParam.getDayNumberOfWeek() - cal.get(Calendar.DAY_OF_WEEK);
					calClone.add(Calendar.DAY_OF_YEAR, days);
				} else {
					// go to the day before the first day of the week and add the day number
					calClone.set(Calendar.DAY_OF_WEEK, 0);
					calClone.add(Calendar.DAY_OF_WEEK, alertParam.getDayNumberOfWeek());
				}
				calClone.add(Calendar.HOUR_OF_DAY, alertParam.getHour());
				calClone.add(Calendar.MINUTE, alertParam.getMinutes());
				nextRun = calClone.getTime();
				break;
			case MONTHLY :
				/**
				 * For MONTHLY set the value of days of the month, hours and minutes from the last day of the previous month.
				 */
				// add days first 
				calClone.set(Calendar.DAY_OF_MONTH, 0);
				calClone.set(Calendar.HOUR_OF_DAY, 0);
				calClone.set(Calendar.MINUTE, 0);

				// The day is clamped to the current month's length. Day 31 in April becomes 30.
				int day = alertParam.getDayNumberOfMonth();
				// check if the day exist in the current month. 
				// e. February haven't 30 or 31 days but the parameter is set to "30" so we take 28 or 29.
				if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					// take the last day of month
					day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
				
				if (cal.get(Calendar.DAY_OF_MONTH) > day) {
					// go to the next month
					calClone.add(Calendar.MONTH, 1);
				}
				
				calClone.add(Calendar.DAY_OF_MONTH, day);
				calClone.add(Calendar.HOUR_OF_DAY, alertParam.getHour());
				calClone.add(Calendar.MINUTE, alertParam.getMinutes());
				nextRun = calClone.getTime();
				break;
			default :
				break;
		}
		return nextRun;
	}
		
	/**
	 * Moves the stored nextRun forward by whole periods until it passes the start time, so missed
	 * periods are skipped, not replayed. Example: daily at 9:00 last run three days ago, start
	 * today 10:00, gives tomorrow 9:00.
	 */
	private void updateAlertStatus(Calendar cal, AlertStatus alertStatus) throws DatabaseException  {
		/**
		 * The date of cron start.
		 */
		Date currentDate = cal.getTime();
		/**
		 * We calculate the next run here because depend on the lastRun.
		 */
		Date nextRun = null;
		Calendar calNextRun = GregorianCalendar.getInstance();
		/** The date of the AlertStatus. */
		calNextRun.setTime(alertStatus.getNextRun());
		AlertParam alertParam = alertStatus.getAlertParam();
		switch (alertStatus.getAlertParam().getFrequency()) {
			case INSTANTLY :
				// Only the first run moves nextRun 10 days ahead. Once lastRun is set, nextRun is
				// stored as null.
				if(alertStatus.getLastRun() == null){
					calNextRun.add(Calendar.DAY_OF_YEAR, Constants.INSTANTLY_EXPIRY_ADD_DAY);
					nextRun = calNextRun.getTime();
				}
				break;
			case HOURLY :
				// hour + minutes
				do {
					// The step is the param's hour count when positive, otherwise 1 hour.
					if (alertParam != null && alertParam.getHour() != null && alertParam.getHour() > 0) {
						calNextRun.add(Calendar.HOUR_OF_DAY, alertParam.getHour());
					} else {
						calNextRun.add(Calendar.HOUR_OF_DAY, 1);
					}
					nextRun = calNextRun.getTime();
				} while (nextRun.getTime() <= currentDate.getTime());
				break;
			case DAILY :
				// day + hour + minutes
				do {
					calNextRun.add(Calendar.DAY_OF_MONTH, 1);
					nextRun = calNextRun.getTime();
				} while (nextRun.getTime() <= currentDate.getTime());
				break;
			case WEEKLY :
				// week + day + hour + minutes
				do {
					calNextRun.add(Calendar.WEEK_OF_MONTH, 1);
					nextRun = calNextRun.getTime();
				} while (nextRun.getTime() <= currentDate.getTime());
				break;
			case MONTHLY :
				// month + week + day + hour + minutes
				do {
					calNextRun.add(Calendar.MONTH, 1);
					nextRun = calNextRun.getTime();
				} while (nextRun.getTime() <= currentDate.getTime());
				break;
			default :
				break;
		}
		alertStatus.setLastRun(currentDate);
		alertStatus.setNextRun(nextRun);
		alertStatus.setUpdated(true);
		AlertStatusDAO.getInstance().createOrUpdate(alertStatus);
	}
	
	private void createAlertStatus(Calendar cal, AlertParam alertParam) throws DatabaseException {
		Date nextRun = calculateNextRunForFirstTime(cal, alertParam);
		/**
		 *  The status is flagged instantly when the alertParam frequency is INSTANTLY.
		 */
		AlertStatus alertStatus = new AlertStatus(alertParam, null, nextRun, SessionApplication.getInstance().getTablet(), alertParam.getFrequency().equals(EnumAlertsFrequency.INSTANTLY));
		AlertStatusDAO.getInstance().createOrUpdate(alertStatus);
	}
	
	
	
	/**
	 * Reset the alertStatus linked to an updated alertParam, or create it if missing.
	 * 
	 * @param cal the current date
	 * @param alertParam the updated alertParam
	 * @throws DatabaseException
	 */
	private void updateAlertStatusFromAlertParamUpdated(Calendar cal, AlertParam alertParam) throws DatabaseException {
		AlertStatus alertStatus = AlertStatusDAO.getInstance().findByAlertParam(alertParam);
		if(alertStatus != null){
			// The instant flag and nextRun are recomputed because the frequency may have changed.
			// Clearing lastRun makes the status start over like a new one.
			boolean instantly = (alertParam.getFrequency().equals(EnumAlertsFrequency.INSTANTLY)) ? true : false;
			alertStatus.setInstantly(instantly);
			alertStatus.setNextRun(calculateNextRunForFirstTime(cal, alertParam));
			alertStatus.setLastRun(null);
			alertStatus.setUpdated(true);
			AlertStatusDAO.getInstance().createOrUpdate(alertStatus);
		}else{
			createAlertStatus(cal, alertParam);
		}
		// Cleared after the status is saved, so findUpdated does not return this param again.
		alertParam.setUpdated(false);
		AlertParamDAO.getInstance().createOrUpdate(alertParam);
	}
}
