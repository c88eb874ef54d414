package com.altero.pugpigbolt.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

public class LogOutForm
{
	/** Displays the Logout form, and calls onDismiss when it is dismissed.
	 *  This just calls logout() with no useful error handling.
	 * @param context
	 * @param onDismiss - may be null
	 */
	public static void show(Activity context, final Runnable onDismiss)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(StringUtils.getLocalisableString(R.string.sign_out_title));
		builder.setPositiveButton(StringUtils.getLocalisableString(R.string.sign_out_sign_out), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, final int which)
			{
				// Only the positive button logs out. Cancel just dismisses.
				App.getAuth().logout();

			}
		});
		builder.setNegativeButton(StringUtils.getLocalisableString(R.string.sign_out_cancel), null);

		AlertDialog dialog = builder.create();

		// The dismiss listener fires however the dialog closes, including after Sign out. In that
		// case onDismiss runs after logout() has been called.
		if(onDismiss != null)
		{
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					onDismiss.run();
				}
			});
		}

		dialog.show();
	}
}
