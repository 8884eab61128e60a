/*
 * Lists thermometers found during a scan, taking them either as thermalib Device objects or as
 * platform BluetoothDevice objects, and shows one name per row. Device objects are deduplicated by
 * serial number, and BluetoothDevice objects by their name against every row shown. Each added row
 * puts an entry in devicesLtdList so row positions stay aligned with it. A tap reports the
 * BluetoothDevice behind the row to the listener set through setBlueThermListFragmentListnerLtd,
 * and finishLoading hides the progress spinner.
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
 * Layout to display the list of bluetooth device and allows
 * you to connect to one of them
 *
 */
public class BlueThermListFragment extends Fragment{
	
    /**
     * Clicks resolve through devicesLtdList, so a row's position must match its index in that
     * list. Rows added from Device objects go into devicesList and hold a null entry in devicesLtdList.
     */
    View  rootView;
	ListView listView;
	ArrayList<String> list;
	ArrayAdapter<String> adapter;
	/**
	 * Receives the BluetoothDevice of a tapped row; while null, taps are ignored.
	 */
	BlueThermListFragmentListnerLtd blueThermListFragmentListnerLtd;
	ArrayList<BluetoothDevice> devicesLtdList;
	/**
	 * Holds only the rows added as Device objects, for the serial-number check; its indexes stop
	 * matching row positions once both kinds of row are mixed.
	 */
	ArrayList<Device> devicesList;
	ProgressBar list_loading;
	TextView titleOfFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
                // Rows added from Device objects hold null here, so tapping them does nothing.
                if (blueThermListFragmentListnerLtd!=null && devicesLtdList.get(position)!=null) {
                	blueThermListFragmentListnerLtd.start(devicesLtdList.get(position));
                }
            }
        };
        listView.setOnItemClickListener(listener);
        
        
        
        // Created here, so neither updateListWithDevice overload may run before onActivityCreated.
        devicesList = new ArrayList<Device>();
        devicesLtdList = new ArrayList<BluetoothDevice>();
	}
	
	
    public void updateListWithDevice(Device bluetoothDevice) {
    	
    	boolean found = false;
    	
    	// Duplicates are found by serial number, so the same Device reported again adds no row.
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

		        // Added together with the name so both lists grow in step: for example, after one
		        // BluetoothDevice and then one Device, devicesLtdList is [that BluetoothDevice,
		        // null], and rows 0 and 1 map to those entries.
		        devicesLtdList.add(null);
		        list.add(name);
		        if (list.size()==1) {
		        	titleOfFragment.setText(R.string.on_found_prob);
		        } else if (list.size()>1) {
		        	titleOfFragment.setText(R.string.multiple_prob);
		        }
		        
	            adapter.notifyDataSetChanged();
        }

    	} 
    }

    public void updateListWithDevice(BluetoothDevice bluetoothDevice) {
    	
    	// The check compares the raw name with every shown name, including rows from Device
    	// objects, so a second device with the same non-null name adds no row.
    	if (list!=null && !list.contains(bluetoothDevice.getName())) {
        	devicesLtdList.add(bluetoothDevice);
            String name = "";
            
            if (bluetoothDevice.getName() != null) {
                name = bluetoothDevice.getName();
            } else {
                name = "Unknown";
            }

            list.add(name);
	        // Unlike the Device overload, this path never sets the single-device title; the title
	        // changes only once there are at least two rows.
	        if (list.size()>1) {
	        	titleOfFragment.setText(R.string.multiple_prob);
	        }
            adapter.notifyDataSetChanged();
        }
    }

	public void finishLoading()
	{
		// Does nothing if called before onActivityCreated has bound the spinner.
		if (list_loading!=null) {
			list_loading.setVisibility(View.INVISIBLE);
		}
	}

	public void setBlueThermListFragmentListnerLtd(BlueThermListFragmentListnerLtd blueThermListFragmentListner) {
		blueThermListFragmentListnerLtd = blueThermListFragmentListner;
	}

	/********** Listener to call intents, start activities with the click
	 ************************************************************************/
	public interface BlueThermListFragmentListnerLtd 
	{
		/**
		 * Called with the BluetoothDevice behind the tapped row, never with null, because the
		 * click handler checks for it.
		 */
		public void start(BluetoothDevice bluetoothDevice);
	}
}
