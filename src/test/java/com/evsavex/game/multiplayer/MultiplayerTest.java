/*
 * Drives the MultiplayerAndroid singleton end to end on Robolectric's Bluetooth shadows, with the
 * game activity as its host. It checks the lobby's order of requests (enable, discoverable, device
 * picker, connecting), the framing of received and sent packets, the ways a session ends or
 * survives, and the wait and disconnect dialogs. The helpers connect a peer, wait for the socket
 * the singleton opens on its own threads, and read exact byte counts from that socket.
 */
package com.evsavex.game.multiplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.evsavex.game.base.activities.DEMainActivity;
import com.evsavex.game.multiplayer.activities.ConnectingActivity;
import com.evsavex.game.multiplayer.activities.DeviceListActivity;
import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neoturfmasters.R;
import com.evsavex.neoturfmasters.TFMMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest
{
	/**
	 * Building the game runs DEMainActivity.onCreate, which hands the activity to the singleton as
	 * its host.
	 */
	private final TFMMainActivity game = Robolectric.buildActivity(TFMMainActivity.class).setup().get();
	private final MultiplayerAndroid mp = MultiplayerAndroid.Singleton();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");

	@Before
	public void gameWithUUID()
	{
		// A lobby shows only when a game UUID is set.
		DEMainActivity.mGameUUID = "8ce255c0-200a-11e0-ac64-0800200c9a66";
		// Each test has a new device: the singleton takes the adapter anew at its next lobby.
		ReflectionHelpers.setField(mp, "mBluetoothAdapter", null);
		// Clears the flag an earlier test may have left in the shared singleton.
		ReflectionHelpers.setField(mp, "waiting", false);
		shadowOf(adapter).setAddress("00:AA:BB:CC:DD:EE");
		// Bonding only the peer makes it row 0 of the device picker.
		shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
	}

	@Test
	public void lobbyConnectsToThePickedDeviceAndExchangesFrames() throws Exception
	{
		// With the adapter off, the lobby first asks to enable Bluetooth.
		shadowOf(adapter).setEnabled(false);
		mp.ShowLobby();
		IntentForResult enable = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

		shadowOf(adapter).setEnabled(true);
		// Connectable but not discoverable, so once enabling succeeds the lobby asks for
		// discoverability next.
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		shadowOf(game).receiveResult(enable.intent, Activity.RESULT_OK, null);
		IntentForResult discoverable = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());

		shadowOf(game).receiveResult(discoverable.intent, Activity.RESULT_OK, null);
		IntentForResult list = shadowOf(game).getNextStartedActivityForResult();
		// The picker is built from the intent the lobby started, and tapping row 0 picks the
		// bonded peer.
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, list.intent).setup().get();
		((ListView) picker.findViewById(R.id.list_devices)).performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(peer.getAddress(), shadowOf(picker).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		shadowOf(game).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(ConnectingActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		BluetoothSocket socket = awaitSocket();

		// A frame is a two-byte little-endian length followed by that many bytes: here 6 + 0*256 =
		// 6 bytes, the tag ggpo and the payload 7, 8.
		shadowOf(socket).getInputStreamFeeder().write(new byte[] {6, 0, 'g', 'g', 'p', 'o', 7, 8});
		byte[] fetched = new byte[16];
		int size = 0;
		// Reading happens on another thread, so this polls for up to 100 * 50 ms = 5 s until
		// FetchPackets returns data.
		for (int i = 0; i < 100 && size == 0; i++, Thread.sleep(50))
			size = mp.FetchPackets(fetched);
		// A fetched packet keeps a two-byte length but loses its tag: 2, 0, then 7, 8.
		assertArrayEquals(new byte[] {2, 0, 7, 8}, Arrays.copyOf(fetched, size));

		// The first two bytes are room for the length, which the send fills in: 3 payload bytes
		// give 3, 0.
		mp.SendReliableData(new byte[] {0, 0, 1, 2, 3});
		assertArrayEquals(new byte[] {3, 0, 1, 2, 3}, read(shadowOf(socket).getOutputStreamSink(), 5));
		mp.Disconnect(true);
		// Disconnect(true) sends 0xff 0xff, the same frame the peer-goodbye test feeds in.
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xff}, read(shadowOf(socket).getOutputStreamSink(), 2));
	}

	@Test
	public void withoutGameUUIDNoLobbyShows()
	{
		DEMainActivity.mGameUUID = null;
		mp.ShowLobby();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void peerGoodbyeEndsTheSession() throws Exception
	{
		assertSessionEndsWhenPeerSends(new byte[] {(byte) 0xff, (byte) 0xff});
	}

	@Test
	public void lengthOver4096EndsTheSession() throws Exception
	{
		// The length bytes read as 0x01 + 0x10*256 = 4097, one more than 4096.
		assertSessionEndsWhenPeerSends(new byte[] {0x01, 0x10});
	}

	@Test
	public void failureAfterASocketExistsKeepsTheLink() throws Exception
	{
		BluetoothSocket socket = peerConnects();
		// Failure comes after the socket exists; the unreliable send that follows still arrives,
		// framed as 1, 0, 9.
		mp.Failure("late setup error");
		mp.SendUnreliableData(new byte[] {0, 0, 9});
		assertArrayEquals(new byte[] {1, 0, 9}, read(shadowOf(socket).getOutputStreamSink(), 3));
	}

	@Test
	public void fetchStopsAtThePacketThatDoesNotFitAndDropsTheRest()
	{
		// A packet without the ggpo tag adds nothing to the fetched bytes.
		mp.PushPacket(new byte[] {'m', 'i', 's', 'c'});
		mp.PushPacket(new byte[] {'g', 'g', 'p', 'o', 1, 2, 3});
		mp.PushPacket(new byte[] {'g', 'g', 'p', 'o', 4, 5, 6, 7, 8});
		byte[] out = new byte[8];
		// The second packet takes 2 + 3 = 5 bytes; the third would need 2 + 5 = 7 more, past the
		// 8-byte buffer, so fetching stops at 5.
		assertEquals(5, mp.FetchPackets(out));
		assertArrayEquals(new byte[] {3, 0, 1, 2, 3}, Arrays.copyOf(out, 5));
		// The packet that didn't fit isn't kept for a later fetch.
		assertEquals(0, mp.FetchPackets(out));
	}

	@Test
	public void waitDialogShowsItsTextAndItsButtonDisconnects() throws Exception
	{
		BluetoothSocket socket = peerConnects();
		mp.ShowWaitDialog();
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(DEInstallerActivity.strings.getString("title_wait"), shadowOf(wait).getMessage().toString());
		wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper, which must run before the session is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertSessionEnded(socket);
	}

	@Test
	public void waitDialogHiddenBeforeTheUiThreadBuildsItNeverShows() throws Exception
	{
		// Show and hide run back to back off the UI thread, before the main looper has run
		// anything.
		Thread engine = new Thread(() -> { mp.ShowWaitDialog(); mp.HideWaitDialog(); });
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The hide wins, so no dialog is ever built.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void disconnectAlertMenuButtonReturnsOk()
	{
		mp.ShowDisconnectAlert();
		IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
		DisconnectedAlert alert = Robolectric.buildActivity(DisconnectedAlert.class, shown.intent).setup().get();
		alert.findViewById(R.id.button_menu).performClick();
		assertTrue(alert.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
	}

	private void assertSessionEndsWhenPeerSends(byte[] frame) throws Exception
	{
		BluetoothSocket socket = peerConnects();
		// The disconnect callback writes to System.out, so it is captured here and restored in the
		// finally block even if polling throws.
		PrintStream console = System.out;
		ByteArrayOutputStream engine = new ByteArrayOutputStream();
		System.setOut(new PrintStream(engine, true));
		try
		{
			shadowOf(socket).getInputStreamFeeder().write(frame);
			// Waits up to 5 s for the reading thread to clear mSocket.
			for (int i = 0; i < 100 && ReflectionHelpers.getField(mp, "mSocket") != null; i++)
				Thread.sleep(50);
		}
		finally
		{
			System.setOut(console);
		}
		assertTrue(engine.toString().contains("engine: mpDisconnected()"));
		assertSessionEnded(socket);
	}

	// Once the session is over, sends go nowhere and the stream to the peer is closed.
	private void assertSessionEnded(BluetoothSocket socket) throws Exception
	{
		mp.SendReliableData(new byte[] {0, 0, 1});
		// read returns -1 only once the sink is closed with nothing queued.
		assertEquals(-1, shadowOf(socket).getOutputStreamSink().read());
	}

	private BluetoothSocket peerConnects() throws Exception
	{
		shadowOf(adapter).setEnabled(true);
		// The adapter is already on and discoverable, and the peer connects to the server socket
		// the lobby opened.
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		mp.ShowLobby();
		BluetoothServerSocket server = ReflectionHelpers.getField(mp, "mServerSocket");
		shadowOf(server).deviceConnected(peer);
		return awaitSocket();
	}

	private BluetoothSocket awaitSocket() throws Exception
	{
		// The singleton sets mSocket from its own thread; this polls up to 5 s and returns null if
		// none appears.
		for (int i = 0; i < 100 && ReflectionHelpers.getField(mp, "mSocket") == null; i++)
			Thread.sleep(50);
		return ReflectionHelpers.getField(mp, "mSocket");
	}

	private static byte[] read(InputStream in, int count) throws Exception
	{
		byte[] bytes = new byte[count];
		// readFully blocks until exactly count bytes arrive and throws at end of stream, so a
		// short frame fails the test.
		new DataInputStream(in).readFully(bytes);
		return bytes;
	}
}
