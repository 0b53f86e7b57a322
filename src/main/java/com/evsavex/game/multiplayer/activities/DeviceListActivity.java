/*
 * Fills the pick list from the adapter's bonded devices, then registers for discovery results and
 * starts discovery, so bonded devices get the first rows and found ones follow. Both paths go
 * through addDevice, and a tap ends the activity with that row's address. The result stays
 * RESULT_CANCELED unless a row is tapped.
 */
package com.evsavex.game.multiplayer.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavex.game.multiplayer.MPDialog;
import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

import java.util.ArrayList;

/**
 * Device picker: lists the bonded devices and those that discovery finds. A tap returns the
 * device's address under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends MPDialog
{
	/*******************************************************************************/
	/***  CONSTANTS  ***************************************************************/
	/*******************************************************************************/

	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	/**
	 * mDeviceNames shows one row per device and mAddresses holds that row's address at the same
	 * index; only addDevice appends, to both at once, so the two never drift apart.
	 */
	private ArrayAdapter<String> mDeviceNames;
	private ArrayList<String> mAddresses = new ArrayList<String>();

	// Adds each device that discovery finds.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra can come back null; addDevice ignores a null device.
			addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds the content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);

		setTitle(DEInstallerActivity.strings.getString("game_name"));
		((TextView)findViewById(R.id.title_devices)).setText(DEInstallerActivity.strings.getString("title_devices"));

		// Back leaves RESULT_CANCELED; only a tap on a device reports RESULT_OK.
		setResult(RESULT_CANCELED);

		mDeviceNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = findViewById(R.id.list_devices);
		list.setAdapter(mDeviceNames);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mAddresses because rows and addresses were appended together,
				// e.g. the first bonded device is row 0 and mAddresses.get(0).
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position)));
				finish();
			}
		});

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices())
			addDevice(device);

		// The receiver is registered before discovery starts so that no found result arrives
		// unheard.
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		mBtAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	private void addDevice(BluetoothDevice device)
	{
		// Addresses decide duplicates: a bonded device that discovery also reports is listed once,
		// under its first row.
		if (device == null || mAddresses.contains(device.getAddress()))
			return;
		mAddresses.add(device.getAddress());
		mDeviceNames.add(device.getName() + "\n" + device.getAddress());
	}
}
