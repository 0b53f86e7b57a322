package com.evsavex.installer.activities;

import java.util.ResourceBundle;

/**
 * Holds the installer's strings table, which the store modules and the multiplayer dialogs read by
 * key. The table is src/main/resources/com/evsavex/installer/strings.properties.
 */
public class DEInstallerActivity
{
	public static ResourceBundle strings = ResourceBundle.getBundle("com/evsavex/installer/strings");
}
