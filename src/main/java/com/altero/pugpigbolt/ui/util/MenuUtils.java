/*
 * Adds a titled item with an optional icon to a menu, always shown as an action.
 */
package com.altero.pugpigbolt.ui.util;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuUtils
{
	public static MenuItem addMenuItem(Menu menu, int id, final String title, Drawable icon)
	{
		// On AppCompat's MenuBuilder this also lets icons show for items that end up in the
		// overflow menu.
		if (menu instanceof MenuBuilder)
		{
			((MenuBuilder)menu).setOptionalIconsVisible(true);
		}

		MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, title);

		if (null != icon)
		{
			item.setIcon(icon);
		}
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return item;
	}
}
