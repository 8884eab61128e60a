package com.seltaren.eezytrace.app.fragment.control;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.asynctask.AsyncTaskHelper;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SurfaceByFrequenceFragment extends EezyTraceFragment
{
	private static final Logger mLogger = Logger.getLogger(SurfaceByFrequenceFragment.class);

	protected Section mSection;
	protected Profile mProfile;
	protected LinearLayout mSurfacesLinearLayout;
	private Zone mZone;
	private Surface mSurface;

	@Override
	protected boolean hideResultLayout()
	{
		return true;
	}
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_ctrl_surface;
	}

	@Override
	protected void initOnCreateView() throws PlatformException
	{
		this.mSurfacesLinearLayout = (LinearLayout) this.mRootView.findViewById(R.id.listSurfaces);

		this.mSection = ((ProcessusActivity) this.getActivity()).getSection();
		this.mProfile = ((ProcessusActivity) this.getActivity()).getProfile();
	}

	/**
	 * The grid that currently receives tiles. addSectionView replaces it whenever a heading is
	 * added, so each tile lands in the grid under the last heading.
	 */
	GridLayout grid = null;

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		try
		{
			// mZone is assigned only in this class's initOnActivityCreated. A subclass that
			// overrides that method without calling it leaves mZone null, and this whole block is
			// skipped.
			if( mZone != null )
			{
				List<ControlResponse> ctrlResponses = ControlResponseDAO.getInstance().findByControlAndType( mControlViewBean.getIdOnTablet(), TypeResponse.EnumTypeResponse.SURFACE );
				List<Surface> selectedSurfaces = new ArrayList<Surface>();
				// Surfaces already answered for this control are collected, passed to the zone
				// query and used below to start their tiles selected.
				if( ctrlResponses != null && !ctrlResponses.isEmpty() )
				{
					for( ControlResponse ctrlResponse : ctrlResponses )
					{
						if( ctrlResponse.getSurface() != null )
							selectedSurfaces.add( ctrlResponse.getSurface() );
					}
				}

				// active stays null for a missing or closed record and is true only for an open
				// one; it is passed to the zone query together with the selected surfaces.
				Boolean active = null;
				if( mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized() )
					active = true;

				List<Surface> surfaces = new ArrayList<Surface>();

				try
				{
					surfaces = ( SurfaceDAO.getInstance().getQueryBuilderByZone( mZone, selectedSurfaces, active ).query() );
					Collections.sort( surfaces, new Comparator<Surface>()
					{

						@Override
						public int compare( Surface lhs, Surface rhs )
						{
							int result = 0;
							Todo lhsTodo = lhs.getTodoTypeSurface();
							Todo rhsTodo = rhs.getTodoTypeSurface();
							if( lhsTodo != null || rhsTodo != null )
							{
								if( lhsTodo == null )
									result = -1;
								else if( rhsTodo == null )
									result = 1;
								else
								{
									int lhsFrequence = lhsTodo.getFrequence().getPosition();
									int rhsFrequence = rhsTodo.getFrequence().getPosition();
									if( lhsFrequence != rhsFrequence )
										result = lhsFrequence > rhsFrequence ? 1 : -1;
								}
							}
							return result;
						}
					} );
				}
				catch( SQLException e )
				{
					// A failed query is logged and leaves surfaces as the empty list, so no tiles
					// are drawn and the screen stays open.
					mLogger.error( getActivity(), "Error during sort surfaces", new PlatformException( CodeException.DATABASE_DELETE, "Error during sort surfaces", e ) );
				}
				Integer iFrequence = null;
				for( int indiceSurfaces = 0; indiceSurfaces < surfaces.size(); indiceSurfaces++ )
				{
					Surface surface = surfaces.get( indiceSurfaces );
					Todo todoTypeSurface = surface.getTodoTypeSurface();
					// A heading is added whenever the group changes; for example, tiles with
					// frequence ids 7, 7 and 4 get headings before the first and third tiles only.
					if( todoTypeSurface != null && ( iFrequence == null || iFrequence.compareTo( todoTypeSurface.getFrequence().getId() ) != 0 ) )
					{
						iFrequence = todoTypeSurface.getFrequence().getId();
						addSectionView( todoTypeSurface.getFrequence().getLabel() );
					}
					else if( todoTypeSurface == null && ( iFrequence == null || iFrequence.intValue() != -1 ) )
					{
						iFrequence = -1;
						addSectionView( getString( R.string.no_frequency_on_surface ) );
					}

					// The tile is inflated against grid only for its layout parameters and is not
					// attached; it is added explicitly further down.
					RelativeLayout surfaceItemLayout = (RelativeLayout) this.mInflater.inflate( R.layout.fragment_item_surface, grid, false );

					final TextView todoView = (TextView) surfaceItemLayout.findViewById( R.id.todo );

					List<Profile> listProfile = null;
					if( this.mProfile != null )
					{
						listProfile = Collections.singletonList( this.mProfile );
					}

					if( this.mRecordViewBean != null && !this.mRecordViewBean.isFinished() && !this.mRecordViewBean.isBeingFinalized() )
						new AsyncTaskHelper.ShowTodoListSurfaceAsyncTask( todoView, surface, this.mRecordViewBean.getTypeRecord(), false, this.mSection, listProfile ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {} );

					final TextView aTextView = (TextView) surfaceItemLayout.findViewById( R.id.surfaceName );
					aTextView.setText( surface.getLabel() );
					aTextView.setTag( surface );

					if( this.mRecordViewBean != null && !this.mRecordViewBean.isFinished() && !this.mRecordViewBean.isBeingFinalized() )
						aTextView.setOnClickListener( this.mSurfaceClickedHandler );
					aTextView.setVisibility( View.VISIBLE );
					grid.addView( surfaceItemLayout );

					// The surface remembered in the session is toggled through the same handler a
					// tap uses, so, for an open record, a selected response is sent for it. A tile
					// whose surface was already answered is then forced to selected.
					if( mSurface != null && mSurface.equals( surface ) )
						mSurfaceToggledHandler( aTextView );
					if( selectedSurfaces.contains( surface ) )
						aTextView.setSelected( true );
				}
			}
		}
		catch( PlatformException e )
		{
			// Any PlatformException raised while building the tiles is logged and closes the host
			// activity.
			mLogger.error( getActivity(), getString( R.string.error_global ), e );
			getActivity().finish();
		}
	}

	private void addSectionView( String label )
	{
		// Each heading is a TextView followed by a new GridLayout in the vertical container, and
		// later tiles go into that grid until the next heading is added.
		TextView aSectionTextView = (TextView) this.mInflater.inflate( R.layout.fragment_item_frequence, mSurfacesLinearLayout, false );
		aSectionTextView.setText( label );
		mSurfacesLinearLayout.addView( aSectionTextView );
		grid = (GridLayout) this.mInflater.inflate( R.layout.fragment_gridlayout_surface, mSurfacesLinearLayout, false );
		mSurfacesLinearLayout.addView( grid );
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException
	{

		hideTitleLayout = true;
		// Both fields are reset on each call, so a zone or preselection from an earlier pass does
		// not carry over.
		mZone = null;
		mSurface = null;
		
		if (this.mRecordViewBean != null)
		{
			// With a record, its zone is published to the session as the current element; without
			// a record, the zone is read back from the session element, which must then be a Zone.
			mZone = this.mRecordViewBean.getZone();
			SessionApplication.getInstance().setElement(mZone);
			// The session holds the surface as a value that is resolved here through findById into
			// the entity used for preselection in onActivityCreated.
			if (SessionApplication.getInstance().getSurface() != null)
				mSurface = SurfaceDAO.getInstance().findById(SessionApplication.getInstance().getSurface());
		}

		else
			this.mZone = (Zone) SessionApplication.getInstance().getElement();

	}

	@Override
	protected String getTitleFragment()
	{
		return this.mControlViewBean.getTypeControl().getName();
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException
	{
		return (this.mControlViewBean == null || this.mControlViewBean.getTypeControl() == null || this.mControlViewBean.getTypeControl().getSubtitle() == null || this.mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) ? null : this.mControlViewBean.getTypeControl().getSubtitle();
	}

	@Override
	protected boolean showFooterBar()
	{
		return true;
	}

	/**
	 * This guard is cleared on a tap and restored at the end of mSurfaceToggledHandler, so a tap
	 * that arrives while a toggle is still running is dropped.
	 */
	private boolean mToggleSurface = true;

	protected View.OnClickListener mSurfaceClickedHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if (mToggleSurface)
			{
				mToggleSurface = false;
				SurfaceByFrequenceFragment.this.mSurfaceToggledHandler(v);
			}
		}
	};
	
	/**
	 * The tag is either a Surface or, in the by-zone subclass, a ControlResponse whose surface is
	 * used instead. The flag sent is the state after the toggle: an unselected tile sends true and
	 * becomes selected. On a closed record nothing is sent, but the guard is still released.
	 */
	private synchronized void mSurfaceToggledHandler(final View view)
	{
		if (!this.mRecordViewBean.isFinished() && !this.mRecordViewBean.isBeingFinalized())
		{
			// Recuperation de l'element associe
			final Object controlResponse = view.getTag();
			Object object;
			
			if (controlResponse instanceof ControlResponse)
				object = ((ControlResponse) controlResponse).getSurface();
			else
				object = controlResponse;
			
			final ResponseBean responseBean = new ResponseBean(!view.isSelected(), TypeResponse.EnumTypeResponse.SURFACE, object);
			final List<ResponseBean> responses = new ArrayList<ResponseBean>();
				
			responses.add(responseBean);
			this.mListener.onItemSelected(this.mControlViewBean, this, responses);
			view.setSelected(view.isSelected() ? false : true);
		}

		this.mToggleSurface = true;
	}
}
