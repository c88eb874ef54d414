/*
 * Shows simple modal alerts with a localised title, an optional message and a single button that
 * only closes the dialog.
 */
package com.altero.pugpigbolt.ui.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

public abstract class AlertUtils
{
	public static void presentSuccessAlert(final Context context, final int title)
	{
		presentAlert(context, title, null);
	}

	/**
	 * Auth errors use the generic error title, with the caller's text as the body.
	 */
	public static void presentAuthErrorAlert(final Context context, final String errorString)
	{
		presentAlert(context, R.string.pugpig_alert_generic_error, errorString);
	}

	private static void presentAlert(final Context context, final int title, final String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(StringUtils.getLocalisableString(title));
		// Success alerts pass null, so they show a title alone.
		if(message != null)
		{
			builder.setMessage(message);
		}
		builder.setNeutralButton(R.string.pugpig_alert_dismiss, null);

		AlertDialog dialog = builder.create();

		dialog.show();
	}
}
