/*
 * Shows thermometers found during a scan as a list of names and reports the one the user taps.
 * onActivityCreated binds the views and creates the name list, its adapter and the device list.
 * updateListWithDevice then appends each new device, keyed by serial number, to both lists in
 * step, so a row's position is also its index in devicesList. Taps go to the listener set through
 * setBleThermListFragmentListner, and finishLoading hides the progress spinner once the caller is
 * done scanning.
 */
package com.seltaren.eezytrace.app.fragment.control.blueTherm;

import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaren.eezytrace.R;

import java.util.ArrayList;

import uk.co.galnorio.thermalib.Device;

/**
 * Layout to display the list of bluethooth device and allows
 * you to connect to one of them
 *
 */
public class BleThermListFragment extends Fragment{
	
    View  rootView;
	ListView listView;
	ArrayList<String> list;
	ArrayAdapter<String> adapter;
	BleThermListFragmentListner mbleThermListFragmentListner;
	ArrayList<BluetoothDevice> devicesLtdList;
	ArrayList<Device> devicesList;
	ProgressBar list_loading;
	TextView titleOfFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept because onActivityCreated looks up views from it.
		rootView = inflater.inflate(R.layout.fragment_list_prob, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		list_loading = (ProgressBar)rootView.findViewById(R.id.list_loading);
		list_loading.getIndeterminateDrawable().
		setColorFilter(ContextCompat.getColor(getActivity(),R.color.eezyGrayLight), PorterDuff.Mode.SRC_IN);
		
        titleOfFragment = (TextView) rootView.findViewById(R.id.title_multiprob);
		listView = (ListView) rootView.findViewById(R.id.deviceList);
        list=new ArrayList<String>();
        adapter=new ArrayAdapter<String>(getActivity(),R.layout.bluetooth_device_list_item, list);
        listView.setAdapter(adapter);
		
        AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mbleThermListFragmentListner!=null) {
                	// Position indexes devicesList directly, which works because
                	// updateListWithDevice adds to devicesList and to the shown names together.
                	// With no listener set, taps are ignored.
                	mbleThermListFragmentListner.start(devicesList.get(position));
                }
            }
        };
        listView.setOnItemClickListener(listener);
        
        
        
        // Created here, so updateListWithDevice must not run before onActivityCreated, since its
        // loop reads devicesList.
        devicesList = new ArrayList<Device>();
        devicesLtdList = new ArrayList<BluetoothDevice>();
	}
	
	
	
    public void updateListWithDevice(Device bluetoothDevice) {
    	// Duplicates are found by serial number, not object identity, so the same device reported
    	// again adds no row.
    	boolean found = false;
    	
    	for(Device dev : devicesList) {
    		if (dev.getSerialNumber().equals(bluetoothDevice.getSerialNumber())) {
    			found = true;
    			break;
    		}
    	}
    	
    	if (!found) {
    		devicesList.add(bluetoothDevice);
    		
    		if (list!=null) {
	            String name = "";
	            
	            if (bluetoothDevice.getDeviceName() != null) {
	                name = bluetoothDevice.getDeviceName();
	            } else {
	                name = "Unknown";
	            }

		        list.add(name);
		        // One row shows the single-device title; from the second row on, the
		        // multiple-device title is shown.
		        if (list.size()==1) {
		        	titleOfFragment.setText(R.string.on_found_prob);
		        } else if (list.size()>1) {
		        	titleOfFragment.setText(R.string.multiple_prob);
		        }
		        
	            adapter.notifyDataSetChanged();
        }

    	} 
    }

	/**
	 * Does nothing if called before onActivityCreated has bound the spinner; INVISIBLE keeps the
	 * spinner's space in the layout.
	 */
	public void finishLoading()
	{
		if (list_loading!=null) {
			list_loading.setVisibility(View.INVISIBLE);
		}
	}

	public void setBleThermListFragmentListner(BleThermListFragmentListner bleThermListFragmentListner) {
		mbleThermListFragmentListner = bleThermListFragmentListner;
	}

	/********** Listener to call intents, start activities with the click
	 ************************************************************************/
	public interface BleThermListFragmentListner
	{
		public void start(Device bluetoothDevice);
	}
}
