/*
 * Shows the disconnection screen with a single menu button and is started for a result. It reports
 * RESULT_CANCELED unless that button is pressed, in which case it reports RESULT_OK and closes.
 * All labels come from DEInstallerActivity.strings, and the MPDialog base keeps the native idle
 * calls running while the screen is open.
 */
package com.evsavex.game.multiplayer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

public class DisconnectedAlert extends MPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features have to be requested before setContentView; Android throws if content is
	    // already set.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.disconnected_alert);
	    setTitle(DEInstallerActivity.strings.getString("game_name"));
	    
	    ((TextView)findViewById(R.id.title_disconnected)).setText(DEInstallerActivity.strings.getString("title_disconnected"));
	    
	    // Preset so that leaving the screen any other way, such as with the back key, reports
	    // cancel. MultiplayerAndroid acts only on RESULT_OK here, calling mpExit.
	    setResult(RESULT_CANCELED);
	    Button but=findViewById(R.id.button_menu);
	    but.setText(DEInstallerActivity.strings.getString("button_menu"));
	    but.setOnClickListener(
	    	new View.OnClickListener() {
	    		public void onClick(View v) {
		            setResult(RESULT_OK);
		            finish();
	    		}
	    	}
	    );
	    
	}
	
	private native void mpExit();

}
