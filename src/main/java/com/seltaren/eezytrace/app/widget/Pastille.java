/*
 * Shows record counts as badges inside a ViewStub, either one badge per frequency or a single
 * overall badge. initPastilleFrequence picks the layout from the frequency list, fills the labels
 * and starts a background count task for each badge through setNumToDoRecords. Every frequency
 * task is kept in mFrequenceTasks so cancelPastilleTasks can stop any still running, together with
 * the single overall task. The profile is captured once at construction, while the current
 * Processus is read from the session each time a task starts.
 */
package com.seltaren.eezytrace.app.widget;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.asynctask.AsyncTaskHelper;
import com.seltaren.eezytrace.common.enums.EnumItem;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;

import java.util.ArrayList;
import java.util.List;

public class Pastille {

	private List<PastilleFrequence> mListPastilleFrequence;
	private AsyncTaskHelper.ShowCountNumberAsyncTask showToDoFrequenceTask;
	/**
	 * Holds every started frequency count task so all of them can be cancelled;
	 * cancelPastilleTasks empties it.
	 */
	private List<AsyncTaskHelper.ShowCountNumberAsyncTask> mFrequenceTasks = new ArrayList<AsyncTaskHelper.ShowCountNumberAsyncTask>();
	private AsyncTaskHelper.ShowCountNumberAsyncTask showToDoTask;
	/**
	 * Count view of the single-badge layout; set only when initPastilleFrequence falls back to
	 * that layout.
	 */
	private TextView mToDoRecordsNumber;
	private Section mSection;
	private Profile mProfile;

	/**
	 * The profile and section are read from the session singleton once, so this instance keeps the
	 * values current at construction.
	 */
	public Pastille() throws PlatformException {
		mSection = SessionApplication.getInstance().getSection();
		mProfile = SessionApplication.getInstance().getProfile();
	}

	/**
	 * Initialise les pastilles de fréquence
	 * 
	 * @param mToDoRecordsStub
	 * @throws PlatformException
	 */
	public List<PastilleFrequence> initPastilleFrequence(
			ViewStub mToDoRecordsStub) throws PlatformException {
		// Inflate Todo Records Layout
		// ---
		List<Frequence> listFrequence = FrequenceDAO.getInstance()
				.findByMainAndLimit3();
		// A fresh list on each call; it stays empty when the single-badge layout is used, which
		// tells callers there are no per-frequency badges.
		mListPastilleFrequence = new ArrayList<PastilleFrequence>();

		// A null list and an empty list both take the single-badge branch.
		if (listFrequence != null && !listFrequence.isEmpty()) {
			mToDoRecordsStub
					.setLayoutResource(R.layout.pastille_on_going_records_layout);
			// A ViewStub can be inflated only once, so this method is meant to run once per stub.
			View inflated = mToDoRecordsStub.inflate();

			// Get TextViews from the inflated layout
			// ---
			for (int i = 0; i < listFrequence.size(); i++) {
				// Only indices 0 to 2 have matching view ids, so a fourth or later frequency gets
				// no badge and no task. For a list of two, slots One and Two are made visible, two
				// tasks start, and two PastilleFrequence entries are returned.
				switch (i) {
				case 0:
					TextView tvRecordNumberOne = (TextView) inflated
							.findViewById(R.id.toDoRecordsNumberOne);
					TextView tvRecordTextOne = (TextView) inflated
							.findViewById(R.id.toDoRecordsTextOne);

					tvRecordTextOne.setText(listFrequence.get(i)
							.getLabelShort());

					LinearLayout llToDoRecordsLayoutOne = (LinearLayout) inflated
							.findViewById(R.id.toDoRecordsLayoutOne);
					llToDoRecordsLayoutOne.setVisibility(View.VISIBLE);

					// Hands this TextView to a background count task before the pair is recorded
					// for the caller.
					setNumToDoRecords(tvRecordNumberOne,
							listFrequence.get(i));

					mListPastilleFrequence.add(new PastilleFrequence(
							tvRecordNumberOne, listFrequence.get(i)));
					break;
				case 1:
					TextView tvRecordNumberTwo = (TextView) inflated
							.findViewById(R.id.toDoRecordsNumberTwo);
					TextView tvRecordTextTwo = (TextView) inflated
							.findViewById(R.id.toDoRecordsTextTwo);

					tvRecordTextTwo.setText(listFrequence.get(i)
							.getLabelShort());

					LinearLayout llToDoRecordsLayoutTwo = (LinearLayout) inflated
							.findViewById(R.id.toDoRecordsLayoutTwo);
					llToDoRecordsLayoutTwo.setVisibility(View.VISIBLE);

					setNumToDoRecords(tvRecordNumberTwo,
							listFrequence.get(i));

					mListPastilleFrequence.add(new PastilleFrequence(
							tvRecordNumberTwo, listFrequence.get(i)));
					break;
				case 2:
					TextView tvRecordNumberThree = (TextView) inflated
							.findViewById(R.id.toDoRecordsNumberThree);
					TextView tvRecordTextThree = (TextView) inflated
							.findViewById(R.id.toDoRecordsTextThree);

					tvRecordTextThree.setText(listFrequence.get(i)
							.getLabelShort());

					LinearLayout llToDoRecordsLayoutThree = (LinearLayout) inflated
							.findViewById(R.id.toDoRecordsLayoutThree);
					llToDoRecordsLayoutThree.setVisibility(View.VISIBLE);

					setNumToDoRecords(tvRecordNumberThree,
							listFrequence.get(i));

					mListPastilleFrequence.add(new PastilleFrequence(
							tvRecordNumberThree, listFrequence.get(i)));
					break;
				}
			}
		} else {
			mToDoRecordsStub
					.setLayoutResource(R.layout.pastille_single_on_going_records_layout);
			View inflated = mToDoRecordsStub.inflate();
			mToDoRecordsNumber = (TextView) inflated
					.findViewById(R.id.toDoRecordsNumber);

			// Runs after mToDoRecordsNumber is assigned just above, because the overall count task
			// writes to that view.
			setNumToDoRecords();
		}

		return mListPastilleFrequence;
	}

	/**
	 * Initialise le TextView du visuel de la pastille avec le nombre
	 * d'enregistrement lié à la fréquence
	 * 
	 * @param toDoRecordNumber
	 * @param frequence
	 * @throws PlatformException
	 */
	public void setNumToDoRecords(TextView toDoRecordNumber,
			Frequence frequence) throws PlatformException {
		// The TO_DO_FREQUENCE item name plus the frequence select the per-frequency count; the
		// field keeps only the latest task, the list keeps them all.
		showToDoFrequenceTask = new AsyncTaskHelper.ShowCountNumberAsyncTask(
				mProfile, toDoRecordNumber,
				EnumItem.TO_DO_FREQUENCE.name(), frequence);
		mFrequenceTasks.add(showToDoFrequenceTask);

		// Uses the shared thread pool so several badge counts can run in parallel instead of
		// queueing on the serial default executor.
		showToDoFrequenceTask
				.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Processus[] { SessionApplication.getInstance()
								.getProcessus() });
	}

	/**
	 * Initialise le TextView du visuel de la pastille avec le nombre
	 * d'enregistrement sans fréquence
	 * 
	 * @throws PlatformException
	 */
	public void setNumToDoRecords() throws PlatformException {
		// Relies on the single-badge branch of initPastilleFrequence having set mToDoRecordsNumber
		// first.
		showToDoTask = new AsyncTaskHelper.ShowCountNumberAsyncTask(
				mProfile, mToDoRecordsNumber, EnumItem.TO_DO.name());

		showToDoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Processus[] { SessionApplication.getInstance()
						.getProcessus() });
	}

	/**
	 * Cancels, with interruption, each count task that is not yet finished; null and finished
	 * tasks are skipped.
	 */
	public void cancelPastilleTasks() {
		for (AsyncTaskHelper.ShowCountNumberAsyncTask task : mFrequenceTasks) {
			if (task != null
					&& task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
			}
		}
		mFrequenceTasks.clear();

		if (showToDoTask != null
				&& showToDoTask.getStatus() != AsyncTask.Status.FINISHED) {
			showToDoTask.cancel(true);
		}
	}

	/**
	 * This object regroups Pastille Frequence infos
	 */
	public class PastilleFrequence {
		private TextView mTextView;
		private Frequence mFrequence;

		/**
		 * Pairs a badge's count view with its frequence so callers can tell the badges apart.
		 */
		public PastilleFrequence(TextView textView, Frequence frequence) {
			this.mTextView = textView;
			this.mFrequence = frequence;
		}

		public Frequence getFrequence() {
			return mFrequence;
		}

		public TextView getTextView() {
			return mTextView;
		}
	}
}
