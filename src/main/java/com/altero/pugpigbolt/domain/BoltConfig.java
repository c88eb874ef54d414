/*
 * Turns the bundle's config.json into typed settings that the app reads: authentication providers,
 * tabs, store SKUs, help screens, font sizes, domain rules and the paywall. Everything is built
 * once in the constructor, which parses the JSON, checks the required keys and then calls the
 * private load methods in a fixed order. Most problems in the document make the constructor throw
 * IllegalArgumentException, so a successfully built object has its live domain, version, timelines
 * URL, tabs, font sizes, paywall and auth providers in place. The public lookup methods then read
 * the lists and maps filled during construction.
 */
package com.altero.pugpigbolt.domain;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.altero.pugpig.net.auth.ImplicitFlowWithRenewableAccessTokenWebLoginProvider;
import com.altero.pugpig.net.auth.KGOAuth2PKCELoginProvider;
import com.altero.pugpig.net.auth.LoginProvider;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.firebase.AppFirebase;
import com.altero.pugpigbolt.util.JSONUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoltConfig {
	static public enum AuthConfigParamType { text, password, email, unknown;
		/**
		 * Maps a config type string to a field type; any unrecognised string yields unknown rather
		 * than failing.
		 */
		static AuthConfigParamType fromString(final String name) {
			switch (name) {
			case "text": return AuthConfigParamType.text;
			case "password": return AuthConfigParamType.password;
			case "email": return AuthConfigParamType.email;
			default: return AuthConfigParamType.unknown;
			}
		}
	}

	/**
	 * Common base for one entry of the auth array: the provider name used by required_auth, its
	 * base URL resolved against configBaseUrl, and whether registration is allowed.
	 */
	static public abstract class AuthConfig {
		public final String key;
		public final URL url;
		public final boolean allowRegistration;
		AuthConfig(final String key, final URL url, final boolean allowRegistration) {
			this.key = key;
			this.url = url;
			this.allowRegistration = allowRegistration;
		}
		/**
		 * Each subclass decides which login provider handles it; the Pugpig form-based variant
		 * returns null.
		 */
		public abstract LoginProvider getLoginProvider();
	}

	static public class PugpigAuthConfig extends AuthConfig {
		/**
		 * Flattened name/type pairs in config order, for example [user, text, pass, password] for
		 * two form fields.
		 */
		public final ArrayList<String> params;
		public final boolean showHelpLink;
		public final boolean showForgottenPasswordLink;
		PugpigAuthConfig(final String key, final URL url, final ArrayList<String> params, final boolean showHelpLink, final boolean showForgottenPasswordLink, final boolean allowRegistration) {
			super(key, url, allowRegistration);
			this.params = params;
			this.showHelpLink = showHelpLink;
			this.showForgottenPasswordLink = showForgottenPasswordLink;
		}

		/**
		 * Pair idx lives at positions idx*2 (name) and idx*2+1 (type); with the list above,
		 * nameForParameter(1) is pass and typeForParameter(1) is password.
		 */
		public String nameForParameter(int idx) {
			return this.params.get(idx*2);
		}
		public AuthConfigParamType typeForParameter(int idx) {
			return AuthConfigParamType.fromString(this.params.get(idx*2+1));
		}
		public int numberOfParameters() {
			// Integer division of the pair list; loadAuthProviders always adds whole pairs, so the
			// size is even.
			return params.size()/2;
		}

		@Override
		public LoginProvider getLoginProvider() { return null; }
	}

	/**
	 * Web sign-in flow where the result comes back on a callback URL built from scheme, host and
	 * path, with the value read from callbackParamName.
	 */
	static public class WebAuthConfig extends AuthConfig {
		public final URL signInURL;
		public final String callbackScheme;
		public final String callbackHost;
		public final String callbackPath;
		public final String callbackParamName;

		WebAuthConfig(final String key, final URL url, final URL signInURL, final String callbackScheme, final String callbackHost, final String callbackPath, final String callbackParamName, final boolean allowRegistration) {
			super(key, url, allowRegistration);
			this.signInURL = signInURL;
			this.callbackScheme = callbackScheme;
			this.callbackHost = callbackHost;
			this.callbackPath = callbackPath;
			this.callbackParamName = callbackParamName;
		}

		@Override
		public LoginProvider getLoginProvider() {
			return new ImplicitFlowWithRenewableAccessTokenWebLoginProvider(this);
		}
	}

	static public class PKCEAuthConfig extends WebAuthConfig {
		public final URL tokenExchangeEndpoint;
		/**
		 * Extra form fields for the token exchange request, copied from
		 * token_exchange_post_params; empty when that object is absent.
		 */
		public final Map<String, String> tokenExchangePostParams;

		PKCEAuthConfig(final String key, final URL url, final URL signInURL, final String callbackScheme, final String callbackHost, final String callbackPath, final URL tokenExchangeEndpoint, final boolean allowRegistration, final Map<String, String> tokenExchangePostParams) {
			// The PKCE callback always carries its value in a parameter named code, so this is
			// fixed here and not read from config.
			super(key, url, signInURL, callbackScheme, callbackHost, callbackPath, "code", allowRegistration);
			this.tokenExchangeEndpoint = tokenExchangeEndpoint;
			this.tokenExchangePostParams = tokenExchangePostParams;
		}

		@Override
		public LoginProvider getLoginProvider() {
			return new KGOAuth2PKCELoginProvider(this);
		}
	}

	static public class CustomTab {
		static public class ToolbarIcon {
			static public enum Type { url, unknown;
				public static Type fromString(final String name) {
					switch (name) {
						case "url": return url;
						default: return unknown;
					}
				}
			}
			public final String name;
			public final Type type;
			public ToolbarIcon(final String name, final String type) {
				this.name = name;
				this.type = Type.fromString(type);
			}
		};

		public String name;
		public TabType type;
		public boolean toolbarHidden;
		public JSONObject parameters;
		public ArrayList<ToolbarIcon> toolbarIcons = new ArrayList<>();

		/**
		 * A null parameters object becomes an empty JSONObject so callers can read from it without
		 * a null check. Toolbar entries that are not objects, or that lack a name or type, are
		 * dropped.
		 */
		private CustomTab(final String name, final TabType type, final boolean toolbarHidden, final JSONObject parameters, final JSONArray toolbarIcons) {
			this.name = name;
			this.type = type;
			this.toolbarHidden = toolbarHidden;
			this.parameters = parameters != null ? parameters : new JSONObject();
			if (toolbarIcons != null) {
				for (int i=0;i<toolbarIcons.length();i++) {
					JSONObject iconInfo = toolbarIcons.optJSONObject(i);
					if (iconInfo == null) { continue; }
					String iconName = iconInfo.optString("name");
					String iconType = iconInfo.optString("type");
					if (!TextUtils.isEmpty(iconName) && !TextUtils.isEmpty(iconType)) {
						this.toolbarIcons.add(new ToolbarIcon(iconName, iconType));
					}
				}
			}
		}
	}

	static public class HelpScreen {
		final public String name;
		final public boolean hasAction;
		final public boolean hasSkip;
		final public boolean hasVideo;
		/**
		 * The auth states in which this screen applies; filled by loadHelpScreens.
		 */
		final public Set<Auth.VagueAuthState> conditions;

		HelpScreen(final String name, final boolean hasAction, final boolean hasSkip, final boolean hasVideo, final HashSet<Auth.VagueAuthState> conditions) {
			this.name = name;
			this.hasAction = hasAction;
			this.hasSkip = hasSkip;
			this.hasVideo = hasVideo;
			this.conditions = conditions;
		}
	}

	public enum TabType { unknown, timeline, saved_timeline, settings, webview, storefront;
		static TabType fromString(final String name) {
			// The config value custom_webview maps to webview; any other unknown string gives
			// unknown, and loadTabs drops such tabs.
			switch (name) {
			case "timeline": return TabType.timeline;
			case "saved_timeline": return TabType.saved_timeline;
			case "settings": return TabType.settings;
			case "custom_webview": return TabType.webview;
			case "storefront": return TabType.storefront;

			default: return TabType.unknown;
			}
		}
	}

	public static class SettingsConfig {
		public final String key;
		public final String url;
		SettingsConfig(final String key, final String url) {
			this.key = key;
			this.url = url;
		}
	}

	/**
	 * Holds the paywall type and its parameters; the constructor throws for a missing or
	 * unrecognised type, so no instance exists in an undefined state.
	 */
	static public class Paywall {
		static public enum PaywallType { standard, metered; }

		static public class PaywallParameters {
			public JSONObject parameters;

			public PaywallParameters(final JSONObject params) throws IllegalArgumentException {
				// Both paywall kinds need a parameters object, so the check lives in the shared
				// base.
				if (null == params) {
					throw new IllegalArgumentException("Missing 'parameters' key for paywall object");
				}
				parameters = params;
			}
		}

		static public class StandardPaywallParameters extends PaywallParameters {
			public StandardPaywallParameters(final JSONObject parameters) throws IllegalArgumentException {
				super(parameters);
			}
		}

		static public class MeteredPaywallParameters extends PaywallParameters {
			public int totalMeter;

			public MeteredPaywallParameters(final JSONObject parameters) throws IllegalArgumentException {
				super(parameters);

				final JSONObject meter = this.parameters.optJSONObject("meter");
				if (null == meter) {
					throw new IllegalArgumentException("Missing 'meter' object key in paywall parameters");
				}
				final Object total = meter.opt("total");
				// Only a JSON integer passes; a string such as "5" or a decimal such as 5.5
				// throws. With meter {"total": 5}, totalMeter becomes 5.
				if (!(total instanceof Integer)) {
					throw new IllegalArgumentException("Malformed/missing 'total' key in 'meter' object paywall parameters");
				}
				totalMeter = (int)total;
			}
		}

		public PaywallType type;
		public PaywallParameters parameters;

		Paywall(final String paywallType, final JSONObject parameters) throws IllegalArgumentException {
			if (null == paywallType) {
				throw new IllegalArgumentException("Missing 'type' key in paywall object");
			}

			// org.json optString returns an empty string for a missing key, so a paywall with no
			// type reaches the default branch and throws with an empty type name.
			switch (paywallType) {
				case "standard":
					type = PaywallType.standard;
					this.parameters = new StandardPaywallParameters(parameters);
					break;

				case "metered":
					type = PaywallType.metered;
					this.parameters = new MeteredPaywallParameters(parameters);
					break;

				default:
					throw new IllegalArgumentException("Invalid paywall type: " + paywallType);
			}
		}
	}

	/* Base config state */
	public final JSONObject json;
	/**
	 * Required; the constructor throws when it is empty, and it is used to build configBaseUrl.
	 */
	public final String liveDomain;
	/**
	 * Base against which relative URLs in the config (auth base and sign-in URLs, timeline CSS,
	 * Google store base) are resolved.
	 */
	public final URL configBaseUrl;
	public final URL timeLinesURL;
	public final ArrayList<URL> timelineCSSURLs = new ArrayList<>();
	public final ArrayList<AuthConfig> authProviders = new ArrayList<>();
	public final ArrayList<String> forceExternalOpenExtensions = new ArrayList<>();
	public final ArrayList<SettingsConfig> settings = new ArrayList<>();
	public final ArrayList<HelpScreen> helpScreens = new ArrayList<>();
	public final ArrayList<String> analyticsModules = new ArrayList<>();
	/**
	 * Strictly increasing scale factors that always include 1.0 once construction succeeds.
	 */
	public final ArrayList<Double> fontSizes = new ArrayList<>();
	/**
	 * Always non-zero after construction; 0 is the default used when the key is missing and is
	 * rejected.
	 */
	public final int version;
	public final String requiredAuth;
	public final String pushProvider;

	/* Amazon parent SKU, all child SKUs, and the child SKUs that are still for sale */
	public String amazonParentSubscriptionSku;
	/**
	 * Every SKU from subs and subs_notforsale, including those no longer offered.
	 */
	public final ArrayList<String> amazonChildSubscriptionSkus = new ArrayList<>();
	/**
	 * Only the SKUs that are still for sale: subs minus subs_notforsale.
	 */
	public final ArrayList<String> activeAmazonChildSubscriptionSkus = new ArrayList<>();

	/**
	 * Stays null when there is no google_store object or when its base_url does not resolve.
	 */
	public URL googleStoreBaseUrl;
	public final ArrayList<String> googleSubscriptionSkus = new ArrayList<>();
	public final ArrayList<String> activeGoogleSubscriptionSkus = new ArrayList<>();

	public final ArrayList<CustomTab> tabs = new ArrayList<>();

	public JSONObject analytics() {
		// A missing analytics object yields a new empty object on each call, so changes made to it
		// are not kept.
		JSONObject ret = this.json.optJSONObject("analytics");
		if (null == ret) { ret = new JSONObject(); }
		return ret;
	}
	public JSONObject aggregateAnalytics() {
		JSONObject ret = this.json.optJSONObject("aggregate_analytics");
		if (null == ret) { ret = new JSONObject(); }
		return ret;
	}
	public boolean hasProvider(final String providerName) {
		// Exact, case-sensitive match against the semicolon-separated analytics_modules resource.
		return analyticsModules.contains(providerName);
	}

	/**
	 * Derived from a hash of the app id, so the same app id always gets the same port.
	 */
	public final int internalServerPort;
	public Paywall paywall;
	public final boolean isPreviewBuild;

	public final boolean analyticsConsentEnabled;
	public final boolean analyticsTrackingDefault;

	/**
	 * Returns the first screen whose name equals the argument exactly, or null when none does.
	 */
	public HelpScreen helpScreen(final String name) {
		for (HelpScreen screen : helpScreens) {
			if (screen.name.equals(name)) {
				return screen;
			}
		}
		return null;
	}
	/**
	 * First tab with an exactly matching name, or null; tab names are not checked for uniqueness,
	 * so a later duplicate is never returned.
	 */
	public CustomTab tab(final String tabName) {
		for (CustomTab tab : this.tabs) {
			if (tab.name.equals(tabName)) {
				return tab;
			}
		}

		return null;
	}
	public boolean isForcedExternalUrl(final String url) {
		// Lowercasing the URL matches the lowercased, dot-prefixed extensions, so Report.PDF
		// matches .pdf. The test is on the very end of the string, so a URL like a.pdf?x=1 does
		// not match.
		String lowerCaseUrl = url.toLowerCase();
		for (String ext : forceExternalOpenExtensions) {
			if (lowerCaseUrl.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the first two bytes of the SHA-256 of the app id. Bytes are signed in Java, which the
	 * 14-bit mask absorbs: bytes 1 and 2 give 258, then 49410; bytes -1 and -1 give -257, masked
	 * to 16127, then 65279. If SHA-256 is unavailable the method returns 0.
	 */
	private int hashedInternalPortFromAppId() {
		int port = 0;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			byte[] digest = messageDigest.digest(App.getContext().getString(R.string.app_id).getBytes(StandardCharsets.UTF_8));
			port = (digest[0] * 256 + digest[1]) & 0x3fff; // 14-bit value in range [0,16383]
			port |= 0xc000; // move into range [49152,65535] (in the ephemeral port range)

		} catch (NoSuchAlgorithmException e) { }

		return port;
	}

	/**
	 * Steps run in dependency order: configBaseUrl must exist before the loaders that resolve URLs
	 * against it, and the auth providers must be loaded before required_auth is checked against
	 * them. Any failure leaves no usable object because the exception escapes the constructor.
	 */
	public BoltConfig(final BoltBundle bundle) throws IllegalArgumentException {
		json = JSONUtils.parse(bundle.getFileAsString("config.json"));

		isPreviewBuild = App.getContext().getResources().getBoolean(R.bool.preview_build);

		final String analyticsModulesString = App.getContext().getResources().getString(R.string.analytics_modules);
		if (!TextUtils.isEmpty(analyticsModulesString)) {
			// Each semicolon-separated name becomes one entry; an empty resource leaves the list
			// empty.
			analyticsModules.addAll(Arrays.asList(analyticsModulesString.split(";")));
		}

		internalServerPort = hashedInternalPortFromAppId();
		analyticsConsentEnabled = json.optBoolean("enable_analytics_consent", false);
		analyticsTrackingDefault = json.optBoolean("analytics_tracking_default", true);

		liveDomain = JSONUtils.string(json, "live_domain");
		if (TextUtils.isEmpty(liveDomain)) {
			throw new IllegalArgumentException("Bad live_domain");
		}

		version = JSONUtils.integer(json, "version", 0);
		if (version == 0) {
			throw new IllegalArgumentException("Bad version");
		}

		// The path is the live domain, then /bolt/config/, the version, the platform string
		// resource and config.json.
		configBaseUrl = URLUtils.URLWithString("https://" + liveDomain + "/bolt/config/" + version + "/" + App.getContext().getString(R.string.platform) + "/config.json");
		if (configBaseUrl == null) {
			throw new IllegalArgumentException("Malformed configuration base URL");
		}

		// The timelines key has no default, so a missing key passes null to URLWithString and the
		// constructor throws when no URL results.
		timeLinesURL = URLUtils.URLWithString(JSONUtils.string(json, "timelines", null));
		if (timeLinesURL == null) {
			throw new IllegalArgumentException("Malformed timeline URL");
		}

		// The version is recorded for crash reports only when Firebase is present.
		if (AppFirebase.isFirebaseAvailable()) {
			FirebaseCrashlytics.getInstance().setCustomKey("BoltConfigVersion", Integer.toString(version));
		}

		// The loaders that throw on missing input are auth, tabs, font sizes and paywall; the
		// others accept an absent key.
		loadForcedExternalExtensions(json.optJSONArray("externally_opened_file_extensions"));
		loadTimelineCSS(json.optJSONArray("timeline_css"));
		loadAuthProviders(json.optJSONArray("auth"));
		loadAmazonStore(json.optJSONObject("amazon_store"));
		loadGoogleStore(json.optJSONObject("google_store"));
		loadTabs(json.optJSONArray("custom_tabs"));
		loadSettings(json.optJSONObject("settings"));
		loadHelpScreens(json.optJSONArray("help_screens"));
		loadFontSizes(json.optJSONArray("font_sizes"));
		loadExternalDomains(json.optJSONObject("external_domains"));
		loadAliasDomains(json.optJSONArray("alias_domains"));
		loadPaywall(json.optJSONObject("paywall"));

		requiredAuth = JSONUtils.string(json, "required_auth");
		// An empty required_auth means no provider is mandatory; a non-empty one must name a
		// provider that was actually added, and a Pugpig provider skipped for having no parameters
		// does not count.
		if (!TextUtils.isEmpty(requiredAuth) && !authProviderExists(requiredAuth)) {
			throw new IllegalArgumentException("Invalid required auth provider - " + requiredAuth);
		}

		pushProvider = JSONUtils.string(json, "push_provider");
	}

	/**
	 * Each array entry must be an object with a name and a base URL resolvable against
	 * configBaseUrl, otherwise the whole config is rejected. A missing or empty type is treated as
	 * Pugpig; any type other than Pugpig, ImplicitFlowWithRenewableAccessToken or PKCE throws.
	 */
	private void loadAuthProviders(final JSONArray authProviders) {
		this.authProviders.clear();

		if (null == authProviders) {
			throw new IllegalArgumentException("Missing auth providers");
		}

		for (int i=0;i<authProviders.length();i++) {
			JSONObject authProvider = authProviders.optJSONObject(i);
			if (null == authProvider) {
				throw new IllegalArgumentException("Malformed auth providers");
			}

			final String key = authProvider.optString("name");
			if (TextUtils.isEmpty(key)) {
				throw new IllegalArgumentException("Malformed auth provider with no name");
			}

			final URL baseURL = URLUtils.URLWithString(authProvider.optString("base_url"), configBaseUrl);
			if (baseURL == null) {
				throw new IllegalArgumentException("Malformed auth provider " + key + " base URL");
			}

			final String type = authProvider.optString("type");
			final String providerType = TextUtils.isEmpty(type) ? "Pugpig" : type;
			final boolean allowRegistration = authProvider.optBoolean("allows_registration");
			switch (providerType) {
			case "Pugpig": {
				// For Pugpig, params is an array of objects each giving a form field name and
				// type.
				final JSONArray params = authProvider.optJSONArray("params");
				if (null == params) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " missing params");
				}
				final boolean shouldShowHelpLink = authProvider.optBoolean("show_help_link");
				final boolean shouldShowForgottenPasswordLink = authProvider.optBoolean("show_forgotten_password_link");

				final ArrayList<String> paramDetails = new ArrayList<String>();
				for (int k=0;k<params.length();k++) {
					final JSONObject paramInfo = params.optJSONObject(k);
					// Entries that are not objects are skipped silently, but an object missing a
					// name or type rejects the whole config.
					if (paramInfo == null) { continue; }

					final String paramName = paramInfo.optString("name");
					final String paramType = paramInfo.optString("type");
					if (TextUtils.isEmpty(paramName) || TextUtils.isEmpty(paramType)) {
						throw new IllegalArgumentException("Malformed auth provider " + key + " with bad parameters");
					}

					paramDetails.add(paramName);
					paramDetails.add(paramType);
				}

				// A Pugpig provider whose params produced no pairs is left out instead of failing,
				// so an empty params array drops that provider.
				if (paramDetails.size() > 0) {
					this.authProviders.add(new PugpigAuthConfig(key, baseURL, paramDetails,
							shouldShowHelpLink,
							shouldShowForgottenPasswordLink,
							allowRegistration));
				}
				break;
			}
			case "ImplicitFlowWithRenewableAccessToken": {
				// For the web flows params is an object, not the array used by Pugpig.
				final JSONObject loginProviderParams = authProvider.optJSONObject("params");
				if (loginProviderParams == null) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " missing params");
				}

				final URL signInURL = URLUtils.URLWithString(loginProviderParams.optString("sign_in_url"), configBaseUrl);
				if (signInURL == null) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " sign in URL");
				}

				final String callbackScheme = loginProviderParams.optString("callback_scheme");
				if (TextUtils.isEmpty(callbackScheme)) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " callback scheme");
				}
				// Host and path may be empty; only scheme and parameter name are required for this
				// flow.
				final String callbackHost = loginProviderParams.optString("callback_host");
				final String callbackPath = loginProviderParams.optString("callback_path");
				final String callbackParamName = loginProviderParams.optString("callback_param_name");
				if (TextUtils.isEmpty(callbackParamName)) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " callback param name");
				}

				this.authProviders.add(new WebAuthConfig(key, baseURL, signInURL, callbackScheme, callbackHost, callbackPath, callbackParamName, allowRegistration));
				break;
			}
			case "PKCE": {
				final JSONObject loginProviderParams = authProvider.optJSONObject("params");
				if (loginProviderParams == null) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " missing params");
				}

				final URL signInURL = URLUtils.URLWithString(loginProviderParams.optString("sign_in_url"), configBaseUrl);
				if (signInURL == null) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " sign in URL");
				}

				final String callbackScheme = loginProviderParams.optString("callback_scheme");
				if (TextUtils.isEmpty(callbackScheme)) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " callback scheme");
				}
				final String callbackHost = loginProviderParams.optString("callback_host");
				final String callbackPath = loginProviderParams.optString("callback_path");

				// Unlike sign_in_url, the token exchange URL is parsed without configBaseUrl as a
				// base, and a missing or unparseable value throws.
				final URL tokenExchangeEndpoint = URLUtils.URLWithString(loginProviderParams.optString("token_exchange_url"));
				if (tokenExchangeEndpoint == null) {
					throw new IllegalArgumentException("Malformed auth provider " + key + " token exchange url");
				}
				final HashMap<String, String> tokenExchangePostParams = new HashMap<>();
				final JSONObject tokenExchangePostParamsJSON = loginProviderParams.optJSONObject("token_exchange_post_params");
				if (tokenExchangePostParamsJSON != null) {
					// Every value is read with optString, so non-string JSON values are stored as
					// their string form.
					for (final Iterator<String> iter = tokenExchangePostParamsJSON.keys(); iter.hasNext();) {
						final String subKey = iter.next();
						tokenExchangePostParams.put(subKey, tokenExchangePostParamsJSON.optString(subKey));
					}
				}

				// Add auth config.
				this.authProviders.add(new BoltConfig.PKCEAuthConfig(key, baseURL, signInURL, callbackScheme, callbackHost, callbackPath, tokenExchangeEndpoint, allowRegistration, tokenExchangePostParams));
				break;
			}
			default:
				throw new IllegalArgumentException("Unexpected auth type: " + providerType);
			}
		}
	}

	/**
	 * Exact, case-sensitive comparison with the provider names loaded so far.
	 */
	private boolean authProviderExists(final String key) {
		for (AuthConfig config : this.authProviders) {
			if (key.equals(config.key)) {
				return true;
			}
		}
		return false;
	}

	private void loadForcedExternalExtensions(final JSONArray forceExternalOpenExtensions) throws IllegalArgumentException {
		this.forceExternalOpenExtensions.clear();

		if (forceExternalOpenExtensions != null) {
			for (int i=0;i<forceExternalOpenExtensions.length();i++) {
				// Non-string entries are converted to text by optString; only an empty result is
				// rejected. Each stored entry gains a leading dot and is lowercased so
				// isForcedExternalUrl can compare directly.
				final String item = forceExternalOpenExtensions.optString(i);
				if (TextUtils.isEmpty(item)) {
					throw new IllegalArgumentException("Malformed external open extension array");
				}
				this.forceExternalOpenExtensions.add("." + item.toLowerCase());
			}
		} else {
			// Default to PDF only
			this.forceExternalOpenExtensions.add(".pdf");
		}
	}

	/**
	 * Each entry is resolved against configBaseUrl; an entry that fails to form a URL rejects the
	 * whole config. A missing timeline_css key leaves the list empty.
	 */
	private void loadTimelineCSS(final JSONArray items) throws IllegalArgumentException {
		this.timelineCSSURLs.clear();

		if (items != null) {
			for (int i=0;i<items.length();i++) {
				final URL url = URLUtils.URLWithString(items.optString(i, ""), configBaseUrl);
				if (url == null) {
					throw new IllegalArgumentException("Malformed custom timeline CSS reference");
				}
				this.timelineCSSURLs.add(url);
			}
		}
	}

	private void loadAmazonStore(final JSONObject amazonStore) throws IllegalArgumentException {
		amazonChildSubscriptionSkus.clear();

		if (null == amazonStore) {
			// With no amazon_store object the parent SKU is reset to null and no child SKUs are
			// listed.
			amazonParentSubscriptionSku = null;
			return;
		}

		amazonParentSubscriptionSku = amazonStore.optString("subs_parent");
		if (TextUtils.isEmpty(amazonParentSubscriptionSku)) {
			throw new IllegalArgumentException("Amazon store missing subs_parent");
		}

		// subs is processed before subs_notforsale so that not-for-sale SKUs can be removed from
		// the active list. With subs [a, b] and subs_notforsale [b, c], the full list becomes [a,
		// b, b, c] and the active list [a].
		final JSONArray standardSubscriptionSkus = amazonStore.optJSONArray("subs");
		if (standardSubscriptionSkus != null) {
			for (int i=0;i<standardSubscriptionSkus.length();i++) {
				String sku = standardSubscriptionSkus.optString(i);
				if (!TextUtils.isEmpty(sku)) {
					amazonChildSubscriptionSkus.add(sku);
					activeAmazonChildSubscriptionSkus.add(sku);
				}
			}
		}

		final JSONArray notForSaleSubscriptionSkus = amazonStore.optJSONArray("subs_notforsale");
		if (notForSaleSubscriptionSkus != null) {
			for (int i=0;i<notForSaleSubscriptionSkus.length();i++) {
				String sku = notForSaleSubscriptionSkus.optString(i);
				if (!TextUtils.isEmpty(sku)) {
					amazonChildSubscriptionSkus.add(sku);
					// ArrayList.remove(Object) removes only the first occurrence, and a SKU not in
					// the active list is ignored.
					activeAmazonChildSubscriptionSkus.remove(sku);
				}
			}
		}
	}


	/**
	 * Same subs and subs_notforsale rules as the Amazon store, but there is no required parent SKU
	 * and nothing throws.
	 */
	private void loadGoogleStore(final JSONObject googleStore) {
		googleSubscriptionSkus.clear();

		if (null == googleStore) {
			return;
		}

		googleStoreBaseUrl = URLUtils.URLWithString(googleStore.optString("base_url"), configBaseUrl);

		final JSONArray standardSubscriptionSkus = googleStore.optJSONArray("subs");
		if (standardSubscriptionSkus != null) {
			for (int i=0;i<standardSubscriptionSkus.length();i++) {
				String sku = standardSubscriptionSkus.optString(i);
				if (!TextUtils.isEmpty(sku)) {
					googleSubscriptionSkus.add(sku);
					activeGoogleSubscriptionSkus.add(sku);
				}
			}
		}

		final JSONArray notForSaleSubscriptionSkus = googleStore.optJSONArray("subs_notforsale");
		if (notForSaleSubscriptionSkus != null) {
			for (int i=0;i<notForSaleSubscriptionSkus.length();i++) {
				String sku = notForSaleSubscriptionSkus.optString(i);
				if (!TextUtils.isEmpty(sku)) {
					googleSubscriptionSkus.add(sku);
					activeGoogleSubscriptionSkus.remove(sku);
				}
			}
		}
	}

	/**
	 * Non-object entries are skipped, but an object with no name rejects the config. Tabs whose
	 * type is not recognised are dropped, and if none remain the config is rejected, so at least
	 * one tab always exists afterwards.
	 */
	private void loadTabs(final JSONArray tabs) throws IllegalArgumentException {
		this.tabs.clear();

		if (null != tabs) {
			for (int i=0;i<tabs.length();i++) {
				JSONObject tab = tabs.optJSONObject(i);
				if (tab == null) { continue; }

				String tabName = tab.optString("name");
				if (TextUtils.isEmpty(tabName)) {
					throw new IllegalArgumentException("Malformed tabs");
				}
				TabType tabType = TabType.fromString(tab.optString("type"));
				if (tabType != TabType.unknown) {
					this.tabs.add(new CustomTab(tabName, tabType, tab.optBoolean("toolbar_hidden"), tab.optJSONObject("parameters"), tab.optJSONArray("trailing_toolbar_buttons")));
				}
			}
		}

		if (this.tabs.isEmpty()) {
			throw new IllegalArgumentException("Malformed tabs");
		}
	}

	/**
	 * The settings object and its settings_pages array are optional; pages missing a key or url
	 * are skipped.
	 */
	private void loadSettings(final JSONObject settings) {
		this.settings.clear();

		if (settings != null) {
			JSONArray settingsPages = settings.optJSONArray("settings_pages");
			if (settingsPages != null) {
				for (int i=0;i<settingsPages.length();i++) {
					final JSONObject jo = settingsPages.optJSONObject(i);
					if (jo != null) {
						final String key = jo.optString("key");
						final String url = jo.optString("url");
						if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
							this.settings.add(new SettingsConfig(key, url));
						}
					}
				}
			}
		}
	}

	/**
	 * Entries without a name are skipped. When conditions is absent the screen applies in every
	 * auth state; when it is present only names equal to a state's enum name are kept, so an empty
	 * array or all-unknown names give an empty set.
	 */
	private void loadHelpScreens(final JSONArray json) {
		this.helpScreens.clear();

		if (json != null) {
			for (int i=0;i<json.length();i++) {
				final JSONObject jo = json.optJSONObject(i);
				if (null == jo) { continue; }

				final String key = jo.optString("name");
				if (!TextUtils.isEmpty(key)) {
					final HashSet<Auth.VagueAuthState> conditions = new HashSet<>();
					final JSONArray conditionNameArray = jo.optJSONArray("conditions");
					if (conditionNameArray != null) {
						for (int k=0;k<conditionNameArray.length();k++) {
							final String conditionName = conditionNameArray.optString(k);
							if (conditionName != null) {
								for (Auth.VagueAuthState state : Auth.VagueAuthState.values()) {
									if (conditionName.equals(state.name())) {
										conditions.add(state);
										break;
									}
								}
							}
						}
					} else {
						conditions.addAll(Arrays.asList(Auth.VagueAuthState.values()));
					}

					// has_skip defaults to true, while has_action and has_video default to false.
					this.helpScreens.add(new HelpScreen(key, jo.optBoolean("has_action", false), jo.optBoolean("has_skip", true), jo.optBoolean("has_video", false), conditions));
				}
			}
		}
	}

	private void loadFontSizes(final JSONArray arr) throws IllegalArgumentException {
		this.fontSizes.clear();

		if (null == arr) {
			throw new IllegalArgumentException("Missing content font sizes");
		}

		/* Font sizes must be given in strictly increasing order and must include 1x. */
		double lastVal = 0.0f;
		boolean found1x = false;
		for (int i=0;i<arr.length();i++) {
			// A non-numeric entry reads as -1 and fails the increasing test, and because lastVal
			// starts at 0 every size must be positive. [0.8, 1.0, 1.5] passes; [1.0, 1.0] or [1.5,
			// 0.8] throws.
			final double val = arr.optDouble(i, -1.0f);
			if (val > lastVal) {
				lastVal = val;
				if (val == 1.0f) {
					found1x = true;
				}
				this.fontSizes.add(val);
			} else {
				throw new IllegalArgumentException("Malformed content font sizes");
			}
		}
		if (!found1x) {
			throw new IllegalArgumentException("Malformed content font sizes - missing size 1x");
		}
	}

	/**
	 * Maps an exact host name to the query parameters to add to URLs on that host.
	 */
	private final HashMap<String, HashMap<String, String>> externalDomainQueryParams = new HashMap<>();
	/**
	 * Extra domains treated like the live domain by shouldOpenInternally.
	 */
	private final ArrayList<String> aliasDomains = new ArrayList<>();

	private void loadExternalDomains(final JSONObject json) {
		externalDomainQueryParams.clear();

		if (null == json) { return; }

		// Every key gets an entry, even one whose value is not an object or has no
		// injected_query_params; such domains map to an empty parameter map.
		for (final Iterator<String> iter = json.keys(); iter.hasNext();) {
			final String key = iter.next();

			JSONObject external_domain = json.optJSONObject(key);
			JSONArray injected_query_params;
			if (external_domain != null) {
				injected_query_params = external_domain.optJSONArray("injected_query_params");
			} else {
				injected_query_params = null;
			}

			final HashMap<String, String> injectedParams = new HashMap<>();
			if (injected_query_params != null) {
				for (int i=0;i<injected_query_params.length();i++) {
					JSONObject injectedParam = injected_query_params.optJSONObject(i);
					if (injectedParam == null) { continue; }
					final String paramName = injectedParam.optString("name");
					// Parameters without a name are skipped; a missing value becomes an empty
					// string, and a repeated name keeps the last value.
					if (!TextUtils.isEmpty(paramName)) {
						injectedParams.put(paramName, injectedParam.optString("value"));
					}
				}
			}
			externalDomainQueryParams.put(key, injectedParams);
		}
	}

	private void loadAliasDomains(final JSONArray json) {
		aliasDomains.clear();

		if (null == json) { return; }

		for (int i=0;i<json.length();i++) {
			// Empty or non-string alias entries are ignored rather than rejected.
			String aliasDomain = JSONUtils.string(json, i);
			if (!TextUtils.isEmpty(aliasDomain)) {
				aliasDomains.add(aliasDomain);
			}
		}
	}

	public boolean shouldOpenInternally(final String domain) {
		// Compares against App.getLiveDomain() and the alias list with exact, case-sensitive
		// equality; a null or empty domain always gives false.
		return !TextUtils.isEmpty(domain) && (App.getLiveDomain().equals(domain) || aliasDomains.contains(domain));
	}

	/**
	 * Returns the index of the first size at least as large as fontSize, or the last index when
	 * fontSize exceeds them all. With sizes [0.8, 1.0, 1.2], 1.1 gives 2, 0.5 gives 0 and 2.0
	 * gives 2.
	 */
	public int fontSizeIndexForSize(double fontSize) {
		for (int i=0;i<this.fontSizes.size();i++) {
			if (fontSize <= this.fontSizes.get(i)) {
				return i;
			}
		}
		return this.fontSizes.size() - 1;
	}

	/**
	 * The lookup uses only the parsed host, so scheme, path and port do not matter. An unknown
	 * host or a null URL gets a new empty map, while a known host returns the stored map itself.
	 */
	public HashMap<String, String> getInjectedQueryParamsForUrl(final String urlString) {
		if (null == urlString) { return new HashMap<String, String>(); }

		final Uri url = Uri.parse(urlString);
		HashMap<String, String> injectedParams;
		if (null == (injectedParams = this.externalDomainQueryParams.get(url.getHost()))) {
			injectedParams = new HashMap<>();
		}
		return injectedParams;
	}

	/**
	 * The paywall object is required; type and parameter checks happen in the Paywall constructor.
	 */
	private void loadPaywall(JSONObject json) throws IllegalArgumentException {
		if (null == json) {
			throw new IllegalArgumentException("Missing paywall config object");
		}

		paywall = new Paywall(json.optString("type"), json.optJSONObject("parameters"));
	}
}
