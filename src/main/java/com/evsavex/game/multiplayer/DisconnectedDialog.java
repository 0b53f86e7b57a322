/*
 * Shows the disconnection screen with two choices and is started for a result. Continue closes it
 * and leaves the preset RESULT_CANCELED, so that choice looks the same to the caller as backing
 * out. Menu reports RESULT_OK. Labels come from DEInstallerActivity.strings, and the MPDialog base
 * keeps the native idle calls running meanwhile.
 */
package com.evsavex.game.multiplayer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.installer.activities.DEInstallerActivity;
import com.evsavex.neogeo.R;

public class DisconnectedDialog extends MPDialog {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.disconnected_dialog);
	    setTitle(DEInstallerActivity.strings.getString("game_name"));
	    
	    ((TextView)findViewById(R.id.title_disconnected)).setText(DEInstallerActivity.strings.getString("title_disconnected"));
	    
	    setResult(RESULT_CANCELED);
	    Button but=findViewById(R.id.button_continue);
	    but.setText(DEInstallerActivity.strings.getString("button_continue"));
	    but.setOnClickListener(
	    	new View.OnClickListener() {
	            public void onClick(View v) {
	            	finish();
	            }
	    	}
	    );
		
	    but=findViewById(R.id.button_menu);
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
	
}
