/*
 * Optional-module base: a caller enables a module, then calls init with an activity, and only then
 * can usable return true, after the subclass's own _Usable check. enable and init each hand off to
 * a subclass hook (_Enable, _Init). The linked activity is kept for toasts and dialogs.
 * loadLibrary loads a native library for an enabled module and ends the process when loading
 * fails.
 */
package com.evsavex._3rdParty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

public abstract class _3rdParty
{
	protected String LOG_TAG = "_3rdParty";
	private static String ERROR__INIT = "An error occured. Your device might be incompatible with the game.\nPlease contact support@studio.example to get a refund.";
	
	/**
	 * Set by enable and cleared by disable or by an init that is refused; loadLibrary, init and
	 * usable all check it.
	 */
	private boolean mEnabled = false;
	protected Activity mLinkedActivity = null;

	
	/*==================================================================================================================================*/
	//USER INTERFACE
	public void disable(){ mEnabled = false; }
	public boolean isEnabled(){ return mEnabled; }

	public void enable()
	{ 
		mEnabled = true; 
		_Enable();
	}
	
	
	/*==================================================================================================================================*/
	//IMPORTANT
	protected void loadLibrary (String lib)
	{
		// A disabled module only logs, so no library is ever loaded for it.
		if (!mEnabled)
			Log.i(LOG_TAG, "Trying to load library " + lib + ".\nBut this module isn't enabled.");
		else
		{
			//Try loading this library.
			try
			{
				Log.i(LOG_TAG, "Trying to load library " + lib);
				System.loadLibrary(lib);
			}
			catch(UnsatisfiedLinkError e)
			{
				Log.e(LOG_TAG, "Failed to load library " + lib + " - " + e);
				
				// With no linked activity there is nothing to show a dialog on, so the process
				// ends at once.
				if (mLinkedActivity != null)
				{
					//Show an alert.
					AlertDialog.Builder builder = new AlertDialog.Builder(mLinkedActivity);
					// The dialog cannot be cancelled and its only button ends the process, so the
					// app never runs on without the library.
					builder.setMessage(ERROR__INIT)
					       .setCancelable(false)
					       .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					       {
					           public void onClick(DialogInterface dialog, int id) 
					           {
					        	   System.exit(0);
					           }
					       });
					
					builder.show();
				}
				else
					System.exit(0);
			}
		}
	}
	
	
	/*==================================================================================================================================*/
	//INITIALIZATION
	//param propertiesFileId identifies the resource holding the module's properties.
	public void init(Activity activity, int propertiesFileId)
	{ 
		//Class must be enabled. Once after enabling the class, we will link this pointer to the original activity.
		if (!mEnabled || activity == null)
		{
			// enable must come before init: a null activity or an init on a disabled module turns
			// the module off and unlinks it, so usable stays false.
			mEnabled = false;
			mLinkedActivity = null;
			Log.d(LOG_TAG, "Disabled.");
		}
		else
		{
			// The activity is linked before _Init so the hook can use it.
			mLinkedActivity = activity;
			_Init(propertiesFileId);
		}
	}
	
	/**
	 * Because of the short-circuit, _Usable only runs when an activity is linked and the module is
	 * enabled.
	 */
	public boolean usable()
	{ return (mLinkedActivity != null && mEnabled) ? _Usable() : false; }
	
	
	/*==================================================================================================================================*/
	//VIRTUAL FUNCTIONS
	protected abstract void _Enable();
	protected abstract void _Init(int propertiesFileId);
	protected abstract boolean _Usable();
	
	
	/*==================================================================================================================================*/
	//UTILS
	protected void notifyMSG(CharSequence msg)
	{
		// Before a successful init there is no context, so messages are dropped without notice.
		if (mLinkedActivity != null)
			Toast.makeText(mLinkedActivity, msg, Toast.LENGTH_SHORT).show();
	}
	protected void notifyMSG(int msgID)
	{
		if (mLinkedActivity != null)
			Toast.makeText(mLinkedActivity, msgID, Toast.LENGTH_SHORT).show();
	}
}
