package com.altero.pugpigbolt.ui.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.altero.pugpig.util.DateUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.ImageGalleryActivity;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The JavaScript bridge service is an object which is exported into the Javascript global
 * context with a given name.
 *
 * This allows Javascript to call its methods, e.g. to open native gallery views or editions.
 *
 * Most of the public methods in this object can be called directly from Javascript.
 * They will then perform the appropriate native behaviour and optionally return a value.
 */
public class PugpigBridgeService {



	// ----- TYPES AND CONSTANTS ------

	/**
	 * Script identifiers used with pugpigUpdate.
	 */
	public static final String SCRIPT_STORIES_SAVED = "savedStories";
	public static final String SCRIPT_STORIES_READ = "readStories";
	public static final String SCRIPT_AUTHORISATION_STATUS = "authorisationStatus";
	public static final String SCRIPT_ISSUE_AUTHORISATION_STATUS = "issueAuthorisationStatus";


	// ----- IMPLEMENTATION ------

	/**
     *
     * Returns a string containing the "signature" of an update event method
     * which can be invoked upon the Javascript global context.
     *
     *    eg:
     *
     *    pugpigUpdate('savedStories', true)
     */
   public static String getUpdateScriptFor(final String scriptId, String ...args) {
    	String script = "pugpigUpdate('"+ scriptId + "'";
    	for (String arg : args) {
    		script += ", " + arg;
    	}
    	script += ")";
    	return script;
    }



    // ----- INTERFACE METHODS ------



    /**
     * Returns a stringified JSON dictionary describing the user's authorisation state and user details.
     */
    @JavascriptInterface
    public String authorisationStatus() {
        JSONObject result = new JSONObject();
        JSONUtils.put(result, "state", App.getAuth().hasAccess() ? "active" : "inactive");
        JSONUtils.put(result, "message", App.getAuth().subscriptionMessage());
        Map<String, String> userInfo = App.getAuth().userInfo();
        if (userInfo != null) {
            JSONUtils.put(result, "userInfo", new JSONObject(userInfo));
        }
        return result.toString();
    }

    /**
     * Given an array of feeds, returns a stringified JSON object dictionary that represents the auth state for each feed
     *
     * Pass in an array of feed ids and receive a hash back that's in the form
     *
     * ie: {
     *   "feedId1": true,
     *   "feedId2": true,
     *   "feedId3": false
     * }
     *
     *
     * @param feedIds eg: ["feedId1"]
     * @return a stringified JSON object indicating what is authorized and what is not.
     */
    @JavascriptInterface
    public String issueAuthorisationStatus(final String feedIds) {
        JSONArray feedIdArray = JSONUtils.parseArray(feedIds);

        JSONObject result = new JSONObject();
        for (int i = 0; i < feedIdArray.length(); i++) {
            String issueId = feedIdArray.optString(i);
            try {
                result.put(issueId, App.getAuth().isAuthorisedForFeed(issueId));
            } catch (JSONException e) {}
        }
        return result.toString();
    }

    /**
     * Returns the user info as a stringified JSON object, or an empty string if there is none.
     */
    @JavascriptInterface
    public String userInfo() {
        String result = "";
        Map<String, String> userInfo = App.getAuth().userInfo();
        if (userInfo != null) {
            result = new JSONObject(userInfo).toString();
        }
        return result;
    }


    /**
     * Opens the image gallery based on the provided data.
     */
    @JavascriptInterface
    public void openImageGallery(final String data) {
        if (App.foregroundActivity() != null) {
            ImageGalleryActivity.start(App.foregroundActivity(), data, null);
        }
    }

    /**
     * Logs a string to the application log service (on android this has 'i' for 'information' status)
     */
    @JavascriptInterface
    public void logInfo(final String str) {
        if (!TextUtils.isEmpty(str)) {
            App.getLog().i("%s", str);
        }
    }


    /**
     * Gets localizable strings
     */
    @JavascriptInterface
    public String localizableString(final String json) {
        String result = "";
        try {
            JSONObject jsonObject = JSONUtils.parse(json);
            result = StringUtils.getNamedLocalisableString(jsonObject.optString("stringId"), JSONUtils.getStringArrayList(jsonObject.optJSONArray("params")).toArray());
        } catch (IllegalFormatException e) {}//ignore
        return JSONObject.quote(result);

    }

    @JavascriptInterface
    public String localizableQuantityString(final String json) {
        String result = "";
        try {
            JSONObject jsonObject = JSONUtils.parse(json);
            result = StringUtils.getNamedLocalisableQuantityString(jsonObject.optString("stringId"), Integer.parseInt(jsonObject.optString("quantity")), JSONUtils.getStringArrayList(jsonObject.optJSONArray("params")).toArray());
        } catch (NumberFormatException | IllegalFormatException e) {}//ignore
        return JSONObject.quote(result);
    }

    @JavascriptInterface
    public String localizableRelativeTimeString(final String json) {
        String result = "";
        try {
            JSONObject jsonObject = JSONUtils.parse(json);
            String key = jsonObject.optString("stringId");
            Date date = DateUtils.parseISO8601DateTime(jsonObject.optString("datetime"));
            ArrayList<String> params = JSONUtils.getStringArrayList(jsonObject.optJSONArray("params"));
            params.add(0, DateUtils.relativeTimeString(date));
            result = StringUtils.getNamedLocalisableString(key, params.toArray());
        } catch (IllegalFormatException e) {}//ignore
        return JSONObject.quote(result);
    }


    /**
     * Plays an audio file. Does nothing by default.
     * @param audioJson a json representation of the audio to play.
     *                  e.g. "{ \"files\": [{\"format\": \"mp3\",\"file\": \"xyz.mp3\" },...], \"title\": \"...\", \"metadata\": { ... }, ...}"
     */
    @JavascriptInterface
    public void playAudio(final String audioJson) { }

    /**
     * Opens the player controls. Does nothing by default.
     */
    @JavascriptInterface
    public void openAudioPlayer() { }



    /**
     * Opens an edition.
     * @param params a json representation of the edition to open.
     *                  e.g. "{ \"editionId\": \"editionId\"}"
     */
    @JavascriptInterface
    public void openEdition(final String params) {
        JSONObject jsonParams = JSONUtils.parse(params);
        final String editionId = jsonParams.optString("editionId");
        if (!TextUtils.isEmpty(editionId)) {
            boolean hasContext = App.foregroundActivity() != null;
            if (hasContext) {
                App.getEditionLibrary().download(editionId, App.foregroundActivity());
            }
            App.handleDeepLink(hasContext ? App.foregroundActivity() : App.getContext(),
                    Uri.parse("https://" + App.getLiveDomain() + "/d/id-" + editionId),
                    !hasContext);
        }
    }



    /**
     * Tracks an analytics event. Does nothing by default.
     *
     */
    @JavascriptInterface
    public void trackAnalyticsEvent(final String eventJson) {

    }

}
