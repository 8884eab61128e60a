/*
 * Lets the user pick one section, from the full list of sections, as the answer to a control.
 * loadListElements fills the list from the database and highlights the stored SECTION response or,
 * when there is none, the section of the record's zone; only a stored response is also shown as
 * result text. Taps are enabled only while the record is open. Each tap moves the highlight,
 * updates the result text and passes a one-item response list to the listener through
 * updateControl.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.SectionListsAdapter;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.ArrayList;
import java.util.List;

public class SectionListFragment extends EezyTraceFragment
{
	private static final Logger mLogger = Logger.getLogger(SectionListFragment.class);
	protected ListView mListView;
	private TypeControl mTypeControl;
	private List<Section> mSectionsList;
	/**
	 * Adapter over the findAll list; the click handler reads sections from it by the tapped
	 * position.
	 */
	private SectionListsAdapter sectionListsAdapter;

	@Override
	protected boolean hideResultLayout()
	{
		return false;
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_ctrl_section_list;
	}
	
	@Override
	protected void initOnCreateView() throws PlatformException
	{
		this.mListView = (ListView) this.mRootView.findViewById(R.id.listElement);		
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException
	{
		// The click listener is attached only when a record exists and is neither finished nor
		// being finalized, so a closed record shows a list that cannot be changed.
		if (this.mRecordViewBean != null && !this.mRecordViewBean.isFinished() && !this.mRecordViewBean.isBeingFinalized())
			this.mListView.setOnItemClickListener(this.mSectionListClickedHandler);
		
		this.loadListElements();
	}
	
	private void loadListElements() throws PlatformException
	{
		// mTypeControl is assigned here, and getTitleFragment and getSubtitleFragment both read
		// it.
		this.mTypeControl = this.mControlViewBean.getTypeControl();
		
		this.mSectionsList = SectionDAO.getInstance().findAll();
		this.sectionListsAdapter = new SectionListsAdapter(this.getActivity(), R.layout.listitem_ctrl_elementlist, this.mSectionsList);
		this.mListView.setAdapter(this.sectionListsAdapter);
		
		Section section = (Section) ControlHelper.getResponse(this.mControlViewBean, TypeResponse.EnumTypeResponse.SECTION);
		
		// With no stored answer, the default comes from the record's zone, and a record without a
		// zone is rejected with UI_OBJECT_BAD_TYPE. This default is only highlighted; it is
		// neither written as result text nor sent as a response.
		if (section == null)
		{
			if (this.mRecordViewBean.getZone() == null)
				throw new PlatformException(CodeException.UI_OBJECT_BAD_TYPE, "The record must be with areas.");
				
    		section = this.mRecordViewBean.getZone().getSection();
		}
		
		else
			this.setResult(section);
		
		if (section != null)
		{
			// The section is re-read by id before the position lookup, so the adapter is searched
			// with a freshly loaded instance rather than the one held by the response or the zone.
			section = SectionDAO.getInstance().findById(section.getId());
			final int position = this.sectionListsAdapter.getPosition(section);
			this.sectionListsAdapter.setSelectedPosition(position);
		}
	}

	@Override
	protected String getTitleFragment()
	{
		return this.mTypeControl.getName();
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException
	{
		return this.mTypeControl == null || this.mTypeControl.getSubtitle() == null || this.mTypeControl.getSubtitle().trim().isEmpty() ? null : this.mTypeControl.getSubtitle();
	}

	@Override
	protected boolean showFooterBar()
	{
		return true;
	}
	
	private void setResult(final Section section)
	{
		// A null section produces an empty result text, still passed with state true.
		String resultText = "";

		if (section != null)
			resultText = section.getLabel();
		
		if (this.getActivity() != null && !this.getActivity().isFinishing())
			((ProcessusActivity) this.getActivity()).setResultTextWithState(resultText, true);
	}
	
	private AdapterView.OnItemClickListener mSectionListClickedHandler =  new AdapterView.OnItemClickListener()
    {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
		{
			// The position indexes straight into the adapter built in loadListElements, so the
			// list shown and the list read must stay the same.
			if (sectionListsAdapter != null)
			{
				final Section section = sectionListsAdapter.getItem(position);
				sectionListsAdapter.setSelectedPosition(position);
				mListView.setItemChecked(position, true);
				SectionListFragment.this.setResult(section);
				
				// A failing update is logged and not rethrown; by then the highlight and the
				// result text have already changed.
				try
				{
					SectionListFragment.this.updateControl(section);
				}
				
				catch (PlatformException e)
				{
					SectionListFragment.mLogger.error(SectionListFragment.this.getActivity(), "Problem during update control.", e);
				}
			}
		}
	};
	
	protected void updateControl(final Section section) throws PlatformException
	{
		// The response is flagged true and carries the chosen section. The listener receives only
		// this one response, so the previously chosen section is not sent as deselected.
		final ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.SECTION, section);
		final List<ResponseBean> responses = new ArrayList<ResponseBean>();
		responses.add(responseBean);
		this.mListener.onItemSelected(this.mControlViewBean, this, responses);
	}
}
