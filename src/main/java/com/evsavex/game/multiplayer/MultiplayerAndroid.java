/*
 * Runs a two-player Bluetooth RFCOMM link for native game code through one shared instance, which
 * needs an activity set by ActivityChanged first. ShowLobby starts a chain of activities for
 * results: enable Bluetooth, become discoverable, then pick a peer. Each result has to be passed
 * to ActivityResult, which advances the chain. Meanwhile ListenThread accepts incoming links and
 * ConnectThread dials the picked device, and whichever socket reaches the synchronized
 * ConnectedToPeer first becomes the session. ReceiveThread then reads frames with a two-byte
 * little-endian length header, the same header the send methods write. Frames tagged "ggpo" are
 * queued for FetchPackets, and the rest go straight to native code.
 */
package com.evsavex.game.multiplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.game.multiplayer.activities.ConnectingActivity;
import com.evsavex.game.multiplayer.activities.DeviceListActivity;
import com.evsavex.installer.activities.DEInstallerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class MultiplayerAndroid {
	
	/**
	 * Request codes passed to startActivityForResult and matched in ActivityResult; Cleanup
	 * finishes any of these four activities still open.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 32769;
	private static final int REQUEST_ENABLE_BT = 32770;
	private static final int REQUEST_ENABLE_DISCOVERY = 32771;
	private static final int REQUEST_CONNECT_SOCKET = 32772;
	
	/**
	 * Request codes for the disconnect alert and wait screens, handled in ActivityResult.
	 */
	private static final int DIALOG_DISCONNECTED = 32773;
	private static final int DIALOG_WAIT = 32774;
	
	private static MultiplayerAndroid instance;
	/**
	 * Service record UUID, read again on each ShowLobby; listening and dialing only meet when both
	 * devices use the same value.
	 */
	private static UUID uuid;
	
	private Activity activity;
	
	// Bluetooth stuff
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Non-null means a session exists. Failure, ConnectedToPeer and ActivityResult check it so
	 * that late lobby events don't disturb a live link.
	 */
	private BluetoothSocket mSocket = null;
	/**
	 * Outgoing socket from ConnectThread, kept so that Cleanup, or ConnectedToPeer when an
	 * incoming link wins, can close it.
	 */
	private BluetoothSocket mConnectingSocket = null;
	/**
	 * Created on the first DiscoveryStarted and reused by later lobbies; Cleanup leaves it open.
	 */
	private BluetoothServerSocket mServerSocket = null;
	private OutputStream mOut = null;
	private InputStream mIn = null;
	/**
	 * Guards the swap in FetchPackets against the add in PushPacket on the receive thread.
	 */
	private ReentrantLock recvLock = new ReentrantLock();
	
	/**
	 * Set by ShowLobby and cleared by Cleanup. It makes the native mpDisconnected and mpFailure
	 * callbacks fire at most once before the next reset, and it ends ReceiveThread.
	 */
	private boolean active = false;
	/**
	 * While true, ListenThread retries accept after errors; cleared once connected.
	 */
	private boolean listening = false;
	/**
	 * Volatile because the UI-thread runnable in ShowWaitDialog reads it outside the lock.
	 */
	private volatile boolean waiting = false;
	/**
	 * Double buffer: the receive thread appends to recvBuffer, and FetchPackets swaps the two
	 * lists so it can copy out without holding the lock.
	 */
	private ArrayList<byte[]> recvBuffer = new ArrayList<byte[]>(32);
	private ArrayList<byte[]> fetchBuffer = new ArrayList<byte[]>(32);
	private AlertDialog waitDialog;
	
	static {
		instance = new MultiplayerAndroid();
	}
	
	private MultiplayerAndroid() {}
	
	public static MultiplayerAndroid Singleton() {
		return instance;
	}
	
	/**
	 * String.hashCode of the address text, so both devices derive the same number for the same
	 * address and each can compute the other's ID.
	 */
	public int AddressToID(String address) {
		return address.hashCode();
	}
	
	public void ShowLobby() {
		try {
			// A malformed UUID string throws here; the exception is logged below and the lobby
			// does not start.
			uuid = UUID.fromString(DEMainActivity.mGameUUID);
			
			if (mBluetoothAdapter == null) {
				// Looper.prepare throws if the thread already has a Looper, so it runs only when
				// none exists.
				if (Looper.myLooper() == null)
					Looper.prepare();
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					Failure("no bluetooth adapter");
					return;
				}
			}	
			
			// Resets any previous session first. active is set afterwards because Cleanup clears
			// it.
			Cleanup();
			active = true;
			
			// When Bluetooth is off, the user's answer comes back as REQUEST_ENABLE_BT, and
			// ActivityResult continues with BluetoothEnabled or Failure.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	        } else 
	        	BluetoothEnabled();
		
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The caller reserves the first two bytes of data for the header, which is overwritten with
	 * the payload length data.length-2 in little-endian order. For example, a 12-byte array
	 * carries 10 payload bytes and gets the header 0x0A 0x00.
	 */
	public void SendReliableData(byte[] data) {
		try {
			int dataSize = data.length-2;
			
			data[0] = (byte)(dataSize & 0xff);
			data[1] = (byte)((dataSize & 0xff00) >> 8);
			
			try {
				// Before a connection mOut is null; the resulting NullPointerException is only
				// logged by the outer catch and does not cause a disconnect.
				mOut.write(data);
			} catch (IOException e) {
				Disconnected("send reliable failed");
			}
			
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Same framing and stream as SendReliableData; only the disconnect reason differs.
	 */
	public void SendUnreliableData(byte[] data) {
		try {
			
			int dataSize = data.length-2;
			
			data[0] = (byte)(dataSize & 0xff);
			data[1] = (byte)((dataSize & 0xff00) >> 8);
			
			try {
				mOut.write(data);
			} catch (IOException e) {
				Disconnected("send unreliable failed");
			}
			
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the receive thread. Packets starting with ASCII "ggpo" lose those four bytes and are
	 * queued; anything else, including packets shorter than four bytes, goes whole to native code.
	 * For example, a 10-byte "ggpo" packet queues 6 bytes.
	 */
	public void PushPacket(byte[] data) {
		if (data.length >= 4 && data[0] == 'g' && data[1] == 'g' && data[2] == 'p' && data[3] == 'o') {
			byte[] buf = new byte[data.length-4];
			System.arraycopy(data, 4, buf, 0, buf.length);
			recvLock.lock();
			recvBuffer.add(buf);
			recvLock.unlock();
		} else {
			mpReceiveMiscData(data, data.length);
		}
	}
	
	
	/**
	 * Packs each queued packet into outBuffer as a two-byte little-endian length followed by its
	 * payload, and returns the number of bytes written. For example, packets of 3 and 5 bytes give
	 * 2+3+2+5 = 12. Packets from the first one that does not fit onward are removed by the clear
	 * below rather than kept for the next call. Returns 0 when nothing is queued or on an
	 * exception.
	 */
	public int FetchPackets(byte[] outBuffer) {
		try {
			if (!recvBuffer.isEmpty()) {
				// After the swap the receive thread adds to the list emptied on the previous call,
				// while this thread drains the old recvBuffer.
				ArrayList<byte[]> temp = recvBuffer;
				recvLock.lock();
				recvBuffer = fetchBuffer;
				recvLock.unlock();
				fetchBuffer = temp;
				int nextWrite = 0;
				for (int i = 0; i < fetchBuffer.size(); i++) {
					byte[] b = fetchBuffer.get(i);
					if (b.length + 2 > outBuffer.length - nextWrite)
						break;
					outBuffer[nextWrite++] = (byte)(b.length & 0xff);
					outBuffer[nextWrite++] = (byte)((b.length >> 8) & 0xff);
					System.arraycopy(b, 0, outBuffer, nextWrite, b.length);
					nextWrite += b.length;
				}
				fetchBuffer.clear();
				return nextWrite;
			}
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Closes the streams, the session socket and any pending outgoing socket, logging close
	 * errors. It then cancels discovery and finishes any lobby activities still open. Closing the
	 * socket aborts ReceiveThread's blocked read, which then fails and ends the thread. The server
	 * socket, listening and waiting are left as they are.
	 */
	public synchronized void Cleanup() {
		active = false;
		if (mIn != null) { 
			try {
				mIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mOut != null) {
			try {
				mOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mConnectingSocket != null) {
			try {
				mConnectingSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.cancelDiscovery();
		mIn = null;
		mOut = null;
		mSocket = null;
		mConnectingSocket = null;
		if (activity != null) {
			activity.finishActivity(REQUEST_CONNECT_SOCKET);
			activity.finishActivity(REQUEST_CONNECT_DEVICE);
			activity.finishActivity(REQUEST_ENABLE_BT);
			activity.finishActivity(REQUEST_ENABLE_DISCOVERY);
		}    	
	}
	
	/**
	 * The goodbye frame 0xFF 0xFF reads on the peer as length 0xFFFF, which its ReadPacket treats
	 * as a disconnect. Unlike Disconnected, this does not call mpDisconnected locally.
	 */
	public synchronized void Disconnect(boolean sendPacket) {
		try {
			if (sendPacket) {
				byte[] goodbye = new byte[] {(byte)0xff, (byte)0xff};
				
				try {
					mOut.write(goodbye);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Cleanup();
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the dialog on the UI thread. It can't be cancelled by tapping outside it or with
	 * back. Continue calls mpHideDisconnectDialog and Menu calls mpExit. Any wait dialog is hidden
	 * first so the two don't stack.
	 */
	public synchronized void ShowDisconnectDialog() {
		
		try {
			if (waiting)
				HideWaitDialog();
			activity.runOnUiThread(new Runnable() { 
				public void run() {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    			builder.setTitle(DEInstallerActivity.strings.getString("game_name"));
					builder.setMessage(DEInstallerActivity.strings.getString("title_disconnected"))
							.setCancelable(false)
							.setPositiveButton(DEInstallerActivity.strings.getString("button_continue"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mpHideDisconnectDialog();
								}
							})
							.setNegativeButton(DEInstallerActivity.strings.getString("button_menu"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mpExit();
								}
							});
					builder.show();
				}
			});
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Like ShowDisconnectDialog, but the message comes from the given string key and Menu is the
	 * only choice.
	 */
	public synchronized void ShowCustomDisconnectDialog(final String messageKey) {
		
		try {
			if (waiting)
				HideWaitDialog();
			activity.runOnUiThread(new Runnable() { 
				public void run() {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    			builder.setTitle(DEInstallerActivity.strings.getString("game_name"));
					builder.setMessage(DEInstallerActivity.strings.getString(messageKey))
							.setCancelable(false)
							.setNegativeButton(DEInstallerActivity.strings.getString("button_menu"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mpExit();
								}
							});
					builder.show();
				}
			});
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The fixed disconnect message with Menu as the only choice.
	 */
	public synchronized void ShowFGDisconnectDialog() {
		
		try {
			if (waiting)
				HideWaitDialog();
			activity.runOnUiThread(new Runnable() { 
				public void run() {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    			builder.setTitle(DEInstallerActivity.strings.getString("game_name"));
					builder.setMessage(DEInstallerActivity.strings.getString("title_disconnected"))
							.setCancelable(false)
							.setNegativeButton(DEInstallerActivity.strings.getString("button_menu"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									mpExit();
								}
							});
					builder.show();
				}
			});
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the DisconnectedAlert activity instead of an AlertDialog. Its RESULT_OK comes back as
	 * DIALOG_DISCONNECTED and leads to mpExit.
	 */
	public synchronized void ShowDisconnectAlert() {
		try {
			if (waiting)
				HideWaitDialog();
			Log.i("NEOJava", "SHOW DISCONNECT ALERT");
			Intent serverIntent = new Intent(activity, DisconnectedAlert.class);
			activity.startActivityForResult(serverIntent, DIALOG_DISCONNECTED);
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves a showing wait dialog to the new activity: it dismisses the old one and clears waiting
	 * so that ShowWaitDialog's guard lets it build the dialog again on the new activity.
	 */
	public synchronized void ActivityChanged(Activity newActivity) {
		if (waiting && waitDialog != null) {
			waitDialog.dismiss();
		}
		activity = newActivity;
		if (waiting) {
			waiting = false;
			ShowWaitDialog();
		}
	}
	
	/**
	 * Calls made while waiting is already true do nothing. The dialog's only button ends the
	 * session through Disconnected.
	 */
	public synchronized void ShowWaitDialog() {
		try {
			if (!waiting) {
				waiting = true;
				activity.runOnUiThread(new Runnable() { 
					public void run() {
						// Hidden before the UI thread got here: nothing to show.
						if (!waiting)
							return;
		    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    			builder.setTitle(DEInstallerActivity.strings.getString("game_name"));
		    			builder.setMessage(DEInstallerActivity.strings.getString("title_wait"))
								.setCancelable(false)
								.setPositiveButton(DEInstallerActivity.strings.getString("button_disconnect"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Disconnected("wait dialog cancelled");
									}
								});
						waitDialog = builder.show();
					}
				});
			}
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Clearing waiting also stops a wait dialog still queued on the UI thread from appearing.
	 */
	public synchronized void HideWaitDialog() {
		try {
			if (waitDialog != null)
				waitDialog.dismiss();
			waiting = false;
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Native code hears about the disconnect only while active, and Cleanup clears active. For
	 * example, a goodbye frame makes ReadPacket call this and then the receive loop call it again,
	 * but only the first call reaches mpDisconnected.
	 */
	public synchronized void Disconnected(String reason) {
		try {
			if (active)
				mpDisconnected();
			Cleanup();
		} catch (Exception e) {
			Log.e("NEOJava", "caught exception: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing once a session socket exists, so lobby errors that arrive after the link is up
	 * leave it alone.
	 */
	public synchronized void Failure(String reason) {
		if (mSocket == null) {
			if (active)
				mpFailure();
			Cleanup();
		}
	}
	
	/**
	 * When the device is already discoverable it goes straight to DiscoveryStarted. Otherwise the
	 * discoverable request's result leads to DiscoveryStarted in ActivityResult, whatever the user
	 * chose.
	 */
	public void BluetoothEnabled() {
		// If the device is not already discoverable, ask for 60 seconds of it.
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
            activity.startActivityForResult(discoverableIntent, REQUEST_ENABLE_DISCOVERY);
		} else
			DiscoveryStarted();
	}
	
	/**
	 * Starts a ListenThread for incoming peers and opens the device list for picking one to dial.
	 * Both run at once, and ConnectedToPeer keeps whichever link arrives first.
	 */
	public void DiscoveryStarted() {
		if (mServerSocket == null) {
			try {
				mServerSocket = mBluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("NeoGeo", uuid);
			} catch (IOException e) {
				Failure("listenUsingInsecureRfcommWithServiceRecord() failed");
				e.printStackTrace();
				return;
			}
		}
		listening = true;
		new ListenThread().start();
		
		Intent serverIntent = new Intent(activity, DeviceListActivity.class);
		activity.startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	}
	
	/**
	 * The picked address comes back in the device list's result. Discovery is cancelled before
	 * dialing, as Android advises, because an ongoing scan slows connecting. The connecting screen
	 * stays open until ConnectedToPeer or ConnectThread finishes it.
	 */
	public void DeviceDiscovered(Intent data) {
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothAdapter.cancelDiscovery();
		
		Intent i = new Intent(activity, ConnectingActivity.class);
		
		
		activity.startActivityForResult(i, REQUEST_CONNECT_SOCKET);
		new ConnectThread(device).start();
	}
	
	/**
	 * Synchronized so that the accept and connect threads can't both install a socket. A socket
	 * that arrives after mSocket is set is closed. If an incoming socket wins, the pending
	 * outgoing one is closed.
	 */
	public synchronized void ConnectedToPeer(BluetoothSocket socket) {
		if (mSocket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} else {
			if (socket != mConnectingSocket) {
				if (mConnectingSocket != null) {
					try {
						mConnectingSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// These screens report cancel later, and by then mSocket is set, so ActivityResult
			// ignores those results.
			activity.finishActivity(REQUEST_CONNECT_SOCKET);
			activity.finishActivity(REQUEST_CONNECT_DEVICE);
			mBluetoothAdapter.cancelDiscovery();
			
			listening = false;
			active = true;
			mSocket = socket;
			
			try {
				mOut = mSocket.getOutputStream();
				mIn = mSocket.getInputStream();
			} catch (IOException e) {
				Failure("broken socket");
				e.printStackTrace();
				return;
			}
			
			// Each side hashes both addresses, so the two devices get the same pair of IDs with
			// the roles swapped.
			int localID = AddressToID(mBluetoothAdapter.getAddress());
			int peerID = AddressToID(mSocket.getRemoteDevice().getAddress());
			
			//send to native the friendly name of the remote device
			//and the addresses converted to int
			mpConnectedToPeer(mSocket.getRemoteDevice().getName(), peerID, localID);

			// Started only after mIn is set, because the thread takes it when created.
			new ReceiveThread().start();
		}
	}
	
	public synchronized void ActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CONNECT_DEVICE:
				if (resultCode == Activity.RESULT_OK) {
		            DeviceDiscovered(data);
		        } else {
		        	// A cancelled device list fails the lobby only when no link exists; an
		        	// incoming connection closes that screen itself.
		        	if (mSocket == null)
		        		Failure("could not connect to any device");
		       	}
				break;
			case REQUEST_ENABLE_BT:
				if (resultCode == Activity.RESULT_OK)
					BluetoothEnabled();
				else
					Failure("could not enable bluetooth");
				break;
			case REQUEST_ENABLE_DISCOVERY:
				// Proceeds whether or not the user allowed discoverability; the device can still
				// dial out.
				DiscoveryStarted();
				break;
			case REQUEST_CONNECT_SOCKET:
				// The connecting screen closed without a link, either by the user or by
				// ConnectThread after three failed attempts, so the lobby restarts at the
				// discoverable step. active is set again because Cleanup clears it.
				if (resultCode != Activity.RESULT_OK && mSocket == null) {
					Cleanup();
					active = true;
					BluetoothEnabled();
				}
				break;
			case DIALOG_DISCONNECTED:
				if (resultCode == Activity.RESULT_OK)
					mpExit();
				break;
			case DIALOG_WAIT:
				if (resultCode == Activity.RESULT_OK)
					Disconnected("wait dialog cancelled");
				break;
		}
	}
	
	/**
	 * Callbacks into the native game library. mpIdle is static so that MPDialog can call it
	 * without an instance.
	 */
	private native void mpConnectedToPeer(String peerName, int peerID, int localID);
	private native void mpReceiveMiscData(byte[] data, int dataLen);
	private native void mpDisconnected();
	private native void mpFailure();
	private native void mpHideDisconnectDialog();
	public native static void mpIdle();
	private native void mpExit();
	
	private class ConnectThread extends Thread {
		private BluetoothDevice target;
		
		public ConnectThread(BluetoothDevice target) {
			this.target = target;
		}
		
		public void run() {
			BluetoothSocket socket;
			try {
				socket = target.createInsecureRfcommSocketToServiceRecord(uuid);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Published so that Cleanup or ConnectedToPeer can close this socket and cut the dial
			// short.
			mConnectingSocket = socket;
			// Up to 3 attempts; after the third failure the connecting screen is closed, which
			// goes back to the discoverable step.
			int numTries = 3;
			while (true) {
				try {
					socket.connect();
					// ConnectedToPeer may close this socket if a connection is already set up.
					ConnectedToPeer(socket);
					break;
				} catch (IOException e) {
					e.printStackTrace();
					if (--numTries == 0) {
						activity.finishActivity(REQUEST_CONNECT_SOCKET);
						break;
					}
				}
			}
		}
	};

	/**
	 * Reads frames until the stream fails, ends, sends goodbye or carries a bad length, then
	 * reports Disconnected and exits.
	 */
	private class ReceiveThread extends Thread {
		private byte[] inLength = new byte[2];
		// Taken at the start: Cleanup on another thread closes and nulls mIn, and the closed
		// stream then fails the read.
		private InputStream in = mIn;
		
		/**
		 * Loops because read can return fewer bytes than asked for; returns false when the stream
		 * ends first.
		 */
		private boolean readBuffer(byte[] buff) throws IOException {
			for (int readBytes = 0; readBytes < buff.length;) {
				int r = in.read(buff, readBytes, buff.length-readBytes);
				if (r < 0)
					return false;
				readBytes += r;
			}
			return true;
		}

		/**
		 * Returns null, which makes run disconnect, on end of stream, on a goodbye frame or when
		 * the length is too large. Otherwise it returns the payload.
		 */
		private byte[] ReadPacket() throws IOException {
			if (!readBuffer(inLength))
				return null;
			
			// Little-endian: the bytes 0x05 0x01 give 0x0105 = 261.
			int dataLength = inLength[0] & 0xFF;
			dataLength |= (inLength[1] & 0xFF) << 8;
			
			// Check for disconnect packet
			if (dataLength == 0xFFFF) {
				Disconnected("peer said goodbye");
				return null;
			}
			
			// Frames longer than 0x1000 (4096) bytes are refused rather than allocated.
			if (dataLength > 0x1000)
				return null;
	
			byte[] buff = new byte[dataLength];
			if (!readBuffer(buff))
				return null;
	
			return buff;
		}
		
		public void run() {
			while (true) {
				try {
					byte[] data = ReadPacket();
					if (data == null) {
						Disconnected("readpacket failed");
						break;
					}
					
					PushPacket(data);
						
					// Stops once Cleanup has cleared active.
					if (!active)
						break;
				} catch (IOException e) {
					Disconnected("receive failed");
					e.printStackTrace();
					break;
				}
			}
		}
	};
	
	
	/**
	 * Hands the first accepted socket to ConnectedToPeer and then ends. While active and
	 * listening, failed accepts are retried every 500 ms; otherwise the thread ends on the first
	 * error.
	 */
	private class ListenThread extends Thread {
		public void run() {
			while (true) {
				try {
					ConnectedToPeer(mServerSocket.accept());
				} catch (IOException e) {
					if (active && listening) {
						e.printStackTrace();
						try {
							Thread.sleep(500);
						} catch (InterruptedException _e) {}
						continue;
					}
				}
				break;
			}
		}
	};
}
