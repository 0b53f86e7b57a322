package com.evsavex._3rdParty.interfaces;

import android.content.Intent;

/**
 * The host activity's lifecycle, forwarded to a module. Each call reports whether the module may
 * go on with it.
 */
public interface _3rdPartyActivityInterface
{
	public boolean onCreate();
	public boolean onDestroy();
	public boolean onStart();
	public boolean onStop();
	public boolean onResume();
	public boolean onPause();
	public boolean onBackPressed();
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
