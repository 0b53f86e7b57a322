/*
 * Checks the base store rules on bare modules inside a Robolectric activity: a store enabled first
 * works from its default URLs when no properties resource is given, a second store can't be
 * enabled, init without enable leaves a module unusable and refusing scores, and a library that
 * fails to load brings up a dialog the user can't cancel.
 */
package com.evsavex._3rdParty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evsavex._3rdParty.impls.store._3rdPartyStore_GooglePlay;
import com.evsavex._3rdParty.impls.store._3rdPartyStore_TStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest
{
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void firstStoreKeepsDefaultsWithoutPropertiesAndASecondIsRefused()
	{
		PackageInfo client = new PackageInfo();
		// Installs the package the TStore module checks for, so that its init succeeds.
		client.packageName = "com.skt.skaf.A000Z00040";
		client.applicationInfo = new ApplicationInfo();
		client.applicationInfo.packageName = client.packageName;
		shadowOf(activity.getPackageManager()).installPackage(client);

		_3rdPartyStore_TStore tstore = new _3rdPartyStore_TStore();
		tstore.enable();
		// Resource id 0 names no properties file, so the module keeps its default URLs.
		tstore.init(activity, 0);
		// Setting mAppID by hand shows how it fills the rate URL: 4242 lands in the product path.
		tstore.mAppID = "4242";
		tstore.gotoRateThisApp();
		assertEquals("onestore://common/product/4242?view_type=1", shadowOf(activity).getNextStartedActivity().getDataString());

		_3rdPartyStore second = new _3rdPartyStore_GooglePlay();
		second.enable();
		// The TStore above was enabled first, so this enable is refused and the store stays
		// disabled and unusable.
		second.init(activity, 0);
		assertFalse(second.isEnabled());
		assertFalse(second.usable());
	}

	@Test
	public void initBeforeEnableLeavesTheModuleUnusable()
	{
		_3rdPartyStore store = new _3rdPartyStore_GooglePlay();
		store.init(activity, 0);
		assertFalse(store.usable());
		assertFalse(store.postScore("any", 1));
	}

	@Test
	public void failedLibraryLoadShowsADialogThatCantBeCancelled()
	{
		_3rdParty module = new _3rdParty()
		{
			protected void _Enable(){}
			// No library of that name exists, so loadLibrary fails inside init.
			protected void _Init(int propertiesFileId){ loadLibrary("no_such_library"); }
			protected boolean _Usable(){ return true; }
		};
		module.enable();
		module.init(activity, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("An error occured."));
		assertFalse(shadowOf(dialog).isCancelable());
	}
}
