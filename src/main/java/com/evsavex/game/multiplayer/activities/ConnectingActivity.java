/*
 * Shows a connecting dialog with an indeterminate progress indicator, a title and labels looked up
 * by key from the installer's shared strings, and a cancel button that closes it. The result is
 * set to canceled before any user action, so closing the dialog from here reports a cancel to the
 * caller.
 */
package com.evsavex.game.multiplayer.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.game.multiplayer.MPDialog;
import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

public class ConnectingActivity extends MPDialog
{
	/*******************************************************************************/
	/***  CONSTANTS  ***************************************************************/
	/*******************************************************************************/

	public static String EXTRA_TARGET_DEVICE = "target_device";
	public static String EXTRA_CONNECTED_SOCKET = "connected_socket";

	@Override
	protected synchronized void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.connecting);

		setTitle(DEInstallerActivity.strings.getString("game_name"));
        ((TextView)findViewById(R.id.title_connecting)).setText(DEInstallerActivity.strings.getString("title_connecting"));

        // Closing this dialog by cancel or back reports a cancel unless a later call replaces the
        // result.
        setResult(RESULT_CANCELED);

		Button cancel = findViewById(R.id.button_cancel);
		cancel.setText(DEInstallerActivity.strings.getString("button_cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result was already set to canceled in onCreate, so the dialog closes with
				// that result.
				finish();
			}
		});
	}
}
