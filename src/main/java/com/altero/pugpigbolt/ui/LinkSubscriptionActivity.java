/*
 * Shows a web page that registers the user's store receipt and third-party token with the auth
 * receipt endpoint, by posting a form body into a themed WebView. onCreate themes the toolbar,
 * configures the WebView, installs a client that sends links it doesn't handle out of the app, and
 * then posts the form. When the screen is destroyed, the auth layer is asked to update its store
 * status.
 */
package com.altero.pugpigbolt.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;

import com.altero.pugpig.util.DeprecatedUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.ActivityLinkSubscriptionBinding;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

public class LinkSubscriptionActivity extends GooglePlayServicesUpdateBaseActivity
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		final ActivityLinkSubscriptionBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_link_subscription);
		binding.setTheme(App.getTheme());
		
		setSupportActionBar(binding.toolbar);
		ThemeUtils.themeStatusBar(getWindow(), App.getTheme().getSettings_backgroundColour());
		getSupportActionBar().setTitle(StringUtils.getLocalisableString(R.string.link_subscription_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSettings_toolbar_tintColour()));

		final String urlRaw = App.getAuth().registerReceiptEndpoint();
		WebViewHelper.configureWebView(this, binding.webview, "link_subscription", WebViewHelper.isBridgeSafeUrl(urlRaw)); // Allow receipt registration URL to get access platform bridge

		binding.webview.setWebViewClient(new WebViewHelperClient() {
			@Override
			public boolean onWebViewUrlLoading(final WebView view, final String url) {
				// The base client decides first; only URLs it leaves unhandled go to launchUrl,
				// and only the ones launchUrl takes are tracked and logged as external opens.
				boolean overridden = super.onWebViewUrlLoading(view, url);

				if (!overridden) {
					overridden = WebViewHelperClient.launchUrl(LinkSubscriptionActivity.this, view, url);
					if (overridden) {
						App.getAnalytics().trackExternalLinkOpened(url, "LinkSubscription", null, null);
						App.getLog().i("LinkSubscription external open %s", url);
					}
				}
				return overridden;
			}
		});

		App.getLog().d("Receipt postback to %s", urlRaw);
		// The body is form-encoded as "token=…" and/or "receipt=…", with '&' added only when both
		// are present; if neither value exists, an empty body is still posted.
		final StringBuilder postData = new StringBuilder();
		final String token = App.getAuth().activeThirdPartyToken();
		if (!TextUtils.isEmpty(token))
		{
			App.getLog().d("Receipt postback token present");
			postData.append("token=").append(DeprecatedUtils.urlEncode(token));
		}
		final String store = App.getAuth().activeStoreReceipt();
		if (!TextUtils.isEmpty(store))
		{
			App.getLog().d("Receipt postback purchase list %s", store);
			if (postData.length() > 0) postData.append('&');
			// The receipt becomes UTF-8 bytes, then single-line Base64, and is then URL-encoded,
			// because Base64 output can hold '+', '/' and '='.
			final String messageEncoded = Base64.encodeToString(com.altero.pugpig.util.StringUtils.stringDataUsingEncoding(store, "UTF-8"), Base64.NO_WRAP);
			postData.append("receipt=").append(DeprecatedUtils.urlEncode(messageEncoded));
		}
		binding.webview.postUrl(urlRaw, postData.toString().getBytes());
	}
	
	
	@Override
	public void onDestroy()
{
		super.onDestroy();
		// Runs after the page closes, whether or not the page finished a registration.
		App.getAuth().updateStoreStatus();
	}


	@Override
	public boolean onSupportNavigateUp()
	{
		// The toolbar's Up arrow behaves exactly like Back.
		onBackPressed();
		return true;
	}
}
