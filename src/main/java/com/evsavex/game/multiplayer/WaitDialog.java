/*
 * The wait screen, started for a result. Its disconnect button reports RESULT_OK, which
 * MultiplayerAndroid handles under DIALOG_WAIT by calling Disconnected. Leaving any other way
 * reports RESULT_CANCELED. The MPDialog base keeps the native idle calls running while it is open.
 */
package com.evsavex.game.multiplayer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

public class WaitDialog extends MPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must precede setContentView, and is needed for the spinner turned on in onResume.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.wait_dialog);
	    setTitle(DEInstallerActivity.strings.getString("game_name"));
	    
	    ((TextView)findViewById(R.id.title_wait)).setText(DEInstallerActivity.strings.getString("title_wait"));
	    
	    setResult(RESULT_CANCELED);
	    Button but=findViewById(R.id.button_disconnect);
	    but.setText(DEInstallerActivity.strings.getString("button_disconnect"));
	    but.setOnClickListener(
	    	new View.OnClickListener() {
	            public void onClick(View v) {
	            	setResult(RESULT_OK);
	            	finish();
	            }
	    	}
	    );
	    
	}

	@Override
	protected void onResume() {
	    super.onResume();
        // Turned on at every resume, using the progress feature requested in onCreate.
        setProgressBarIndeterminateVisibility(true);
	}
}
