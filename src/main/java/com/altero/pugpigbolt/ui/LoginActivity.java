/*
 * Sign-in screen that builds one text field per parameter of the first configured auth provider
 * and passes their values, keyed by parameter name, to Auth.login. An auth-change listener, keyed
 * by this activity's hashCode and removed in onDestroy, closes the screen on success or shows the
 * error and unlocks the form. Sign in is enabled only while no spinner shows and every field is
 * non-empty. When forceLogin is set, Cancel is hidden and Back and Up do nothing. If the app isn't
 * ready yet, the form waits for the AppIsReady broadcast.
 */
package com.altero.pugpigbolt.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityAuthLogInBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;
import com.altero.pugpigbolt.util.UriUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends GooglePlayServicesUpdateBaseActivity
{
	/**
	 * Set only when the app wasn't ready in onCreate; otherwise it stays null, hence the null
	 * check in onDestroy.
	 */
	private AppBroadcastReceiver localBroadcastReceiver;
	
	private ActivityAuthLogInBinding binding = null;
	
	/**
	 * Keeps the auth-change listener from being added more than once when Sign in is tapped again
	 * after a failure.
	 */
	private boolean listeningForAuthChanges;

	/**
	 * Fields in parameter order; each is tagged with its index, which maps it back to its
	 * parameter name at sign-in.
	 */
	private ArrayList<EditText> authParameters = new ArrayList<>();
	private BoltConfig.PugpigAuthConfig providerConfig = null;

	private boolean forceLogin;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		binding = DataBindingUtil.setContentView(this, R.layout.activity_auth_log_in);
		binding.setTheme(App.getTheme());
		
		ThemeUtils.themeStatusBar(getWindow(), App.getTheme().getSign_in_background_colour());

		Bundle parameterBundle = null;
		// Saved state wins over the intent extras, so the flag survives recreation; with no bundle
		// at all the flag is false.
		if (savedInstanceState != null) parameterBundle = savedInstanceState;
		else parameterBundle = getIntent().getExtras();
		if (parameterBundle != null) forceLogin = parameterBundle.getBoolean(Auth.PARAM_FORCE_LOGIN, false);
		else forceLogin = false;

		// Holding the logo for five seconds shows the version info
		binding.authLogo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Down and up/cancel each bump the counter, so the delayed check fires only if
					// no touch event happened in 5000 ms: for example, a press sets 3, a release
					// at 2 s sets 4, and the check at 5 s sees 4 ≠ 3 and does nothing.
					authLogoTouchCount++;
					final int touchCountWhenPressed = authLogoTouchCount;
					binding.authLogo.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (authLogoTouchCount == touchCountWhenPressed) {
								SettingsFragment.showVersionInfo(LoginActivity.this);
							}
						}
					}, 5000);
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) authLogoTouchCount++;

				// Consuming every event keeps the up and cancel events coming to this listener.
				return true;
			}
		});

		binding.authTitle.setText(StringUtils.getLocalisableString(R.string.sign_in_title));
		binding.authSignin.setText(StringUtils.getLocalisableString(R.string.sign_in_sign_in));
		binding.authForgottenpassword.setText(StringUtils.getLocalisableString(R.string.sign_in_forgotten_password_link));
		binding.authHelpheading.setText(StringUtils.getLocalisableString(R.string.sign_in_help_heading));
		binding.authNeedhelp.setText(StringUtils.getLocalisableString(R.string.sign_in_help_link));
		binding.authCancel.setText(StringUtils.getLocalisableString(R.string.sign_in_cancel));
		
		// Only the first provider is used; with none, no fields or links are wired up, and Sign in
		// sends an empty map.
		if (App.getConfig().authProviders.size() > 0)
		{
			// The first provider must be a PugpigAuthConfig, or the cast throws
			// ClassCastException.
			providerConfig = (BoltConfig.PugpigAuthConfig)App.getConfig().authProviders.get(0);

			final LinearLayout authFields = findViewById(R.id.auth_fields);

			final int paramTextColor = App.getTheme().getSign_in_field_text_colour();
			final int paramBackgroundColor = App.getTheme().getSign_in_field_background_colour();
			// When the field colour equals the screen background, a solid fill would not set the
			// field apart, so the default background is tinted with the text colour instead.
			final boolean shouldTintFields = paramBackgroundColor == App.getTheme().getSign_in_background_colour();
			for (int index = 0; index < providerConfig.numberOfParameters(); ++index)
			{
				final EditText paramField = new EditText(this);
				// The hint key is built from the provider key and parameter name; for example, key
				// "a" and parameter "email" give "sign_in_a_param_email_placeholder".
				paramField.setHint(StringUtils.getNamedLocalisableString("sign_in_" + providerConfig.key+"_param_"+providerConfig.nameForParameter(index) + "_placeholder"));
				// The index is boxed as an Integer and cast back to int when the values are
				// collected at sign-in.
				paramField.setTag(index);
				paramField.setSingleLine(true);
				paramField.setPadding(Display.dpToPixelsRoundedUp(12), paramField.getPaddingTop(), Display.dpToPixelsRoundedUp(12), paramField.getPaddingBottom());
				paramField.setTextColor(paramTextColor);
				if (!shouldTintFields)
				{
					paramField.setBackgroundColor(paramBackgroundColor);
				}
				else
				{
					final Drawable wrapDrawable = DrawableCompat.wrap(paramField.getBackground());
					DrawableCompat.setTint(wrapDrawable, paramTextColor);
					paramField.setBackground(wrapDrawable);
				}
				// Every field except the last shows Next; the last shows Done, which the editor
				// listener below turns into a sign-in.
				paramField.setImeOptions(index < providerConfig.numberOfParameters()-1 ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
				setEditTextBehaviour(paramField, providerConfig.typeForParameter(index));
				authParameters.add(paramField);

				final LinearLayout.LayoutParams paramFieldLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramFieldLayoutParams.setMargins(0, 0, 0, Display.dpToPixelsRoundedUp(12));
				authFields.addView(paramField, paramFieldLayoutParams);
			}

			binding.authHelpheading.setVisibility(providerConfig.showHelpLink ? View.VISIBLE : View.GONE);
			binding.authNeedhelp.setVisibility(providerConfig.showHelpLink ? View.VISIBLE : View.GONE);
			binding.authNeedhelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The provider-specific URL string is tried first, then the generic key if
					// that one is empty.
					final String helpLinkStringSegment = "sign_in_help_url_" + providerConfig.key;
					String urlString = StringUtils.getNamedLocalisableString(helpLinkStringSegment);

					if (TextUtils.isEmpty(urlString)) {
						urlString = StringUtils.getNamedLocalisableString("sign_in_help_url");
					}

					final Uri externalUri = Uri.parse(urlString);

					launchExternalUri(externalUri);
				}
			});

			binding.authForgottenpassword.setVisibility(providerConfig.showForgottenPasswordLink ? View.VISIBLE : View.GONE);
			binding.authForgottenpassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final String forgottenPasswordStringSegment = "sign_in_forgotten_password_url_" + providerConfig.key;
					String urlString = StringUtils.getNamedLocalisableString(forgottenPasswordStringSegment);

					if (TextUtils.isEmpty(urlString)) {
						urlString = StringUtils.getNamedLocalisableString("sign_in_forgotten_password_url");
					}

					final Uri forgottenPasswordUri = Uri.parse(urlString);

					launchExternalUri(forgottenPasswordUri);
				}
			});
		}

		// A forced sign-in hides Cancel.
		binding.authCancel.setVisibility(forceLogin ? View.GONE : View.VISIBLE);
		binding.authCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		binding.authSignin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Clears the old error, swaps the button for the spinner and locks the fields; the
				// visible spinner also stops adjustValidFields from enabling the button again
				// during the request.
				binding.authMessage.setText("");
				binding.authProgress.setVisibility(View.VISIBLE);
				binding.authSignin.setVisibility(View.INVISIBLE);
				binding.authSignin.setEnabled(false);
				enableParamFields(false);
				
				final HashMap<String, String> authParamsDict = new HashMap<String, String>();
				for (final EditText paramField : authParameters)
				{
					final int paramIndex = (int) paramField.getTag();
					authParamsDict.put(LoginActivity.this.providerConfig.nameForParameter(paramIndex), paramField.getText().toString());
				}
				
				if (!listeningForAuthChanges)
				{
					listeningForAuthChanges = true;
					// The key must match the hashCode used in onDestroy so the same listener gets
					// removed.
					App.getAuth().addOnAuthChanged(LoginActivity.this.hashCode(), new IRunnableWith<String>()
					{
						public void run(final String errorMsg)
						{
							// Any auth change either closes the screen on success or shows the
							// message (or "Unknown Error" when it is null) and restores the
							// button, spinner and fields.
							if (App.getAuth().isAuthorised())
							{
								finish();
							}
							else
							{
								binding.authMessage.setText((errorMsg == null) ? "Unknown Error" : errorMsg);
								binding.authSignin.setEnabled(true);
								binding.authSignin.setVisibility(View.VISIBLE);
								binding.authProgress.setVisibility(View.INVISIBLE);
								enableParamFields(true);
							}
						}
					});
				}
				
				// The listener is already registered when login is called, so any result it
				// reports reaches this screen.
				App.getAuth().login(authParamsDict);
			}
		});

		for (final EditText paramField : authParameters)
		{
			paramField.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

				public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
				{
					adjustValidFields();
				}

				public void afterTextChanged(final Editable s) {}
			});

			paramField.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
				{
					boolean handledEvent = false;
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						adjustValidFields();
						// Done submits only when Sign in is enabled, so all fields are filled and
						// no spinner shows; the action is consumed either way.
						if (binding.authSignin.isEnabled()) binding.authSignin.callOnClick();
						handledEvent = true;
					}
					return handledEvent;
				}
			});
		}

		adjustValidFields();

		// Until the app is ready, the spinner replaces Sign in; on AppIsReady both are swapped
		// back and validation runs again, which re-enables Sign in only if every field has text.
		if (!App.isReady())
		{
			binding.authProgress.setVisibility(View.VISIBLE);
			binding.authSignin.setVisibility(View.INVISIBLE);
			binding.authSignin.setEnabled(false);
			final HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>>();
			actions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>()
			{
				public void run(final Bundle param)
				{
					binding.authProgress.setVisibility(View.INVISIBLE);
					binding.authSignin.setVisibility(View.VISIBLE);
					adjustValidFields();
				}
			});
			localBroadcastReceiver = AppBroadcastReceiver.register(this, actions);
		}
	}

	@Override
	protected void onDestroy()
{
		if (localBroadcastReceiver != null) localBroadcastReceiver.unregister();
		App.getAuth().removeOnAuthChanged(hashCode());
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		// Restored state takes precedence over the intent in onCreate, so the flag is kept in it.
		outState.putBoolean(Auth.PARAM_FORCE_LOGIN, forceLogin);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
{
		super.onResume();

		App.getAnalytics().setScreen(this, "/Account/SignIn", null, null);
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// Returning false leaves Up unhandled, so a forced sign-in can't be left this way.
		if (forceLogin) return false;
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored outright during a forced sign-in.
		if (!forceLogin) super.onBackPressed();
	}


	private void adjustValidFields()
	{
		// Starts false while the spinner shows (request running or app not ready), so the fields
		// aren't checked; otherwise one empty field disables the button, though whitespace counts
		// as text.
		boolean allValid = (binding.authProgress.getVisibility() != View.VISIBLE);
		if (allValid) for (final EditText paramField : authParameters)
		{
			if (paramField.getText().toString().length() == 0) { allValid = false; break; }
		}
		binding.authSignin.setEnabled(allValid);
	}

	private void enableParamFields (final boolean enabled)
	{
		for (final EditText paramField : authParameters) paramField.setEnabled(enabled);
	}

	private void setEditTextBehaviour (final EditText textField, final BoltConfig.AuthConfigParamType behaviourType)
	{
		// Each field is single-line-capable text without suggestions; email and password add their
		// variation, and any other type stays plain text.
		int fieldType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		TransformationMethod transformationMethod = null;
		switch (behaviourType)
		{
			case email:
				fieldType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;

			case password:
				fieldType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
				transformationMethod = PasswordTransformationMethod.getInstance();
				break;
		}

		textField.setInputType(fieldType);
		// Password fields mask their input; every other field clears the transformation by passing
		// null.
		textField.setTransformationMethod(transformationMethod);
		// Set after the input type so every field ends up with the default typeface.
		textField.setTypeface(Typeface.DEFAULT);
	}

	private void launchExternalUri (final Uri externalUri)
	{
		// A null or empty URI, or one that UriUtils can't launch, is logged and skipped rather
		// than started.
		if (externalUri == null || TextUtils.isEmpty(externalUri.toString()) || !UriUtils.canLaunchUri(externalUri))
		{
			App.getLog().d("Login attempted to open an invalid external url");
			return;
		}

		final Intent externalWebIntent = new Intent(Intent.ACTION_VIEW);
		externalWebIntent.setData(externalUri);

		startActivity(externalWebIntent);
	}

	/**
	 * Counter shared by the logo touch listener and its delayed checks; only equality with a saved
	 * value matters.
	 */
	int authLogoTouchCount;
}
