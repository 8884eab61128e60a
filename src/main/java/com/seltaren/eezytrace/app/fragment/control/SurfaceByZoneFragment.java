package com.seltaren.eezytrace.app.fragment.control;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.asynctask.AsyncTaskHelper;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.zone.Surface;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SurfaceByZoneFragment extends SurfaceByFrequenceFragment
{
	@Override
	protected boolean hideResultLayout()
	{
		return true;
	}
		
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return super.onCreateView( inflater, container, savedInstanceState );
	}
	
	@Override
	protected void initOnCreateView() throws PlatformException
	{
		super.initOnCreateView();
	}
	
	@Override
	public void onMultiWindowModeChanged( boolean isInMultiWindowMode )
	{
		super.onMultiWindowModeChanged( isInMultiWindowMode );
	}
	
	@Override
	protected void initOnActivityCreated() throws PlatformException
	{
		final Frequence frequence;
		
		// With a record, its frequence is published to the session as the current element; without
		// a record, the frequence is read back from the session element, which must then be a
		// Frequence.
		if (this.mRecordViewBean != null)
		{
			frequence = this.mRecordViewBean.getFrequence();
			SessionApplication.getInstance().setElement(frequence);
		}
		
		else
			frequence = (Frequence) SessionApplication.getInstance().getElement();
		
		// With no frequence, nothing is drawn and the container stays empty.
		if( frequence != null )
		{
			final List<ControlResponse> ctrlResponses = ControlResponseDAO.getInstance().findByControlAndType( this.mControlViewBean.getIdOnTablet(), TypeResponse.EnumTypeResponse.SURFACE );
			List<Profile> listProfile = null;
			if( this.mProfile != null )
			{
				listProfile = Collections.singletonList( this.mProfile );
			}
			// Events are queried for the current date using the session's type record and section,
			// the optional single profile and this frequence, with null as the last argument.
			final List<TodoEvent> todoEventList = TodoEventDAO.getInstance().findByTypeSurfaceZone( TimeHelper.getCurrentDate(), SessionApplication.getInstance().getTypeRecord(), SessionApplication.getInstance().getSection(), listProfile, frequence, null );
			// Sorting by zone label brings each zone's events together, so one heading per zone is
			// enough; Collections.sort is stable, so ties keep their query order.
			Collections.sort( todoEventList, new Comparator<TodoEvent>()
			{
				
				@Override
				public int compare( TodoEvent lhs, TodoEvent rhs )
				{
					return lhs.getSurface().getZone().getLabel().compareTo( rhs.getSurface().getZone().getLabel() );
				}
			} );
			// zoneId and grid track the current group. The first event always opens a heading, and
			// each change of zone id opens a new heading and grid; for example, zones A, A and B
			// give two headings, with two tiles and one tile.
			Integer zoneId = null;
			GridLayout grid = null;
			for( int indiceSurfaces = 0; indiceSurfaces < todoEventList.size(); indiceSurfaces++ )
			{
				TodoEvent todoEvent = todoEventList.get( indiceSurfaces );
				Surface surface = todoEvent.getSurface();
				if( zoneId == null || zoneId.compareTo( surface.getZone().getId() ) != 0 )
				{
					zoneId = surface.getZone().getId();

					TextView aSectionTextView = (TextView) this.mInflater.inflate( R.layout.fragment_item_frequence, mSurfacesLinearLayout, false );
					aSectionTextView.setText( surface.getZone().getLabel() );
					mSurfacesLinearLayout.addView( aSectionTextView );
					grid = (GridLayout) this.mInflater.inflate( R.layout.fragment_gridlayout_surface, mSurfacesLinearLayout, false );
					mSurfacesLinearLayout.addView( grid );
				}

				// As in the parent, the tile is inflated against grid only for its layout
				// parameters and is attached explicitly below.
				RelativeLayout surfaceItemLayout = (RelativeLayout) this.mInflater.inflate( R.layout.fragment_item_surface, grid, false );

				final TextView todoView = (TextView) surfaceItemLayout.findViewById( R.id.todo );

				if( this.mRecordViewBean != null && !this.mRecordViewBean.isFinished() && !this.mRecordViewBean.isBeingFinalized() )
					new AsyncTaskHelper.ShowTodoListSurfaceAsyncTask( todoView, surface, this.mRecordViewBean.getTypeRecord(), false, this.mSection, listProfile ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {} );

				final TextView aTextView = (TextView) surfaceItemLayout.findViewById( R.id.surfaceName );
				aTextView.setText( surface.getLabel() );
				aTextView.setTag( surface );

				if( this.mRecordViewBean != null && !this.mRecordViewBean.isFinished() && !this.mRecordViewBean.isBeingFinalized() )
					aTextView.setOnClickListener( this.mSurfaceClickedHandler );
				aTextView.setVisibility( View.VISIBLE );
				grid.addView( surfaceItemLayout );
				// The tile's surface is matched against each answered response; on a match the
				// tile starts selected and its tag becomes the ControlResponse, which
				// mSurfaceToggledHandler unwraps back to the surface.
				if( ctrlResponses != null && !ctrlResponses.isEmpty() )
				{
					for( ControlResponse ctrlResponse : ctrlResponses )
					{
						if( ctrlResponse.getSurface().equals( surface ) )
						{
							aTextView.setSelected( true );
							aTextView.setTag( ctrlResponse );
						}
					}
				}
				
			}
		}

	}
}
