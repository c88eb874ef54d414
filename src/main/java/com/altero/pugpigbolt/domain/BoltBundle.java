/*
 * Locates and loads a content bundle by version: version 0 reads the copy shipped in app assets
 * under "bundle/", and any other version reads a directory under the app's files dir. The
 * constructor picks one locale tag from the bundle's lowercase language-region folder names. Every
 * later lookup tries that locale folder before the bundle root, so a localized file shadows a
 * shared one. Strings, typefaces, images, web view URLs and srcsets all go through this
 * resolution. validate reports whether the string bundle, configuration and theme all load.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;

import androidx.core.os.LocaleListCompat;

import com.altero.pugpig.util.XMLDOMParser;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.io.TextStoreAssets;
import com.altero.pugpigbolt.net.DownloaderUtils;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;

public class BoltBundle {
	public int version;
	public String localeTag;
	
	public static BoltBundle activeBundle = null;
	
	/**
	 * version must be assigned first because the locale scan reads it to choose between assets and
	 * the files directory.
	 */
	public BoltBundle(int version) {
		this.version = version;
		this.localeTag = pickLocaleTag(getSupportedLocaleTagsForBundle());
	}
	
	
	/**
	 * Returns true only when strings.xml gives a non-empty map containing app_name and both
	 * BoltConfig and BoltTheme construct without throwing. The theme takes the config, so it is
	 * tried only after the config succeeds; either failure is logged and reported as false.
	 */
	public boolean validate() {
		boolean success = false;
		
		Map<String, String> strings = loadLocalizedStringBundle();
		if (strings != null && !strings.isEmpty() && strings.containsKey("app_name")) {
			try {
				BoltConfig config = new BoltConfig(this);
				try {
					new BoltTheme(this, config);
					success = true;
				}
				catch (Exception ex) {
					App.getLog().d("Bundle %d validation failed: malformed theme - %s", version, ex);
				}
			} 
			catch (Exception ex) {
				App.getLog().d("Bundle %d validation failed: malformed configuration - %s", version, ex);
			}
		}
		else {
			App.getLog().d("Bundle %d validation failed: malformed string bundle", version);
		}
		
		return success;
	}
	
	
	public final Map<String, String> loadLocalizedStringBundle() {
		String xml = getFileAsString("strings.xml");
		return loadLocalizedStringsFromFile(xml);
	}
	
	/**
	 * For a downloaded bundle the file is read from disk when it resolves; otherwise, including
	 * when a non-zero version lacks the file, the asset copy is read.
	 */
	public String getFileAsString(String relativeContentPath) {
        if (version != 0) {
            String path = resolveBundlePath(relativeContentPath);

            if (path != null) {
                TextStore textStore = new TextStore(new File(path));
                return textStore.read();
            }
        }
        // Fall back to the bundle shipped in the app assets
        return new TextStoreAssets(App.getContext(), resolveAssetBundlePath(relativeContentPath)).read();
    }
	
	/**
	 * Returns null when the file is in neither the locale folder nor the bundle root; the asset
	 * resolver reports that with an empty string and the file resolver with null, and
	 * TextUtils.isEmpty covers both.
	 */
	public Typeface createTypeface(String relativeTypefacePath) {
		Typeface typeface = null;
		
		if (version == 0) {
			relativeTypefacePath = resolveAssetBundlePath(relativeTypefacePath);
			if (!TextUtils.isEmpty(relativeTypefacePath)) {
				typeface = Typeface.createFromAsset(App.getContext().getAssets(), relativeTypefacePath);
			}
		}
		else {
			String path = resolveBundlePath(relativeTypefacePath);
			if (!TextUtils.isEmpty(path)) {
				typeface = Typeface.createFromFile(path);
			}
		}
		
		return typeface;
	}
	
    public boolean fileExists(String relativeContentPath) {
        if (version == 0) {
            relativeContentPath = resolveAssetBundlePath(relativeContentPath);
        }
        else {
            relativeContentPath = resolveBundlePath(relativeContentPath);
        }
        return !TextUtils.isEmpty(relativeContentPath);
    }
	
	/**
	 * Decodes a bundle image scaled against the display's pixel width and height, returning null
	 * when the file is missing or an IOException occurs.
	 */
	public BitmapDrawable getImageDrawable(String relativeContentPath) {
		BitmapDrawable result = null;
		
		try {
			InputStream stream = null;
			Context context = App.getContext();
			BitmapFactory.Options options = null;
			
			if (version == 0) {
				stream = context.getAssets().open(resolveAssetBundlePath(relativeContentPath));
			}
			else {
				String path = resolveBundlePath(relativeContentPath);
				
				if (!TextUtils.isEmpty(path)) {
					stream = new BufferedInputStream(new FileInputStream(path));
					// A second stream on the same file feeds the options, leaving the first stream
					// unread for decoding; asset images get null options.
					options = BitmapUtils.loadBitmapOptions(new FileInputStream(path));
				}
			}
			
			if (stream != null) {
				int deviceWidth  = context.getResources().getDisplayMetrics().widthPixels;
				int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
				Bitmap bitmap = BitmapUtils.loadScaledBitmap(stream, options, deviceWidth, deviceHeight);
				result = new BitmapDrawable(context.getResources(), bitmap);
			}
		} 
		catch (IOException e) {
			App.getLog().i("image load error: %s, %s", relativeContentPath, e.getLocalizedMessage());
		}
		
		// Also reached after an IOException, so that case logs both messages.
		if (result == null) {
			App.getLog().i("image load error: %s (not in package)", relativeContentPath);			
		}
		
		return result;
	}
	
	public void getBitmapDrawable(String location, final IRunnableWith<BitmapDrawable> completion) {
		getBitmapDrawable(location, null, completion);
	}
	
	/**
	 * http and https locations are downloaded asynchronously and the completion is posted to the
	 * main looper, with null when no bitmap is decoded. Other locations load synchronously through
	 * getImageDrawable, with the completion on the calling thread. size only applies to downloads.
	 */
	public void getBitmapDrawable(String location, Size size, final IRunnableWith<BitmapDrawable> completion) {
		if (location.startsWith("http://") || location.startsWith("https://")) {
			App.getDownloader().download(location, (response, error) -> {
				DownloaderUtils.decodeBitmapFromResponse(response, size, bitmap -> {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(() -> {
						completion.run(bitmap == null ? null : new BitmapDrawable(App.getContext().getResources(), bitmap));
					});
				});
			});
		}
		else {
			BitmapDrawable bitmap = getImageDrawable(location);
			completion.run(bitmap);
		}
	}
	
	public String getWebViewUrl(String relativeContentPath) {
		String url = null;
		
		if (version == 0) {
			String path = resolveAssetBundlePath(relativeContentPath);
			if (!TextUtils.isEmpty(path)) {
				url = "file:///android_asset/" + path;
			}	
		}
		else {
			String path = resolveBundlePath(relativeContentPath);
			if (path != null) {
				url = "file://" + path;
			}
		}
		
		return url;
	}
	
	public String getNamedLocalisableUrl(String identifier) {
		String relativeContentPath = StringUtils.getNamedLocalisableString(identifier);
		String url = "";
		
		if (version == 0) {
			String assetPath = resolveAssetBundlePath("strings.xml");
			if (assetPath != null) {
				try {
					// URI.resolve returns an absolute http or https value unchanged, so those pass
					// through without a file prefix.
					String mappedUrl = URI.create(assetPath).resolve(relativeContentPath).toString();
					if (mappedUrl.startsWith("https://") || mappedUrl.startsWith("http://")) {
						url = mappedUrl;
					}
					else {
						url = "file:///android_asset/" + mappedUrl;
					}
				}
				catch(IllegalArgumentException ex) {
					// Ignore
				}
			}
		}
		else {
			String filePath = resolveBundlePath("strings.xml");
			if (filePath != null) {
				try {
					String mappedUrl = URI.create(filePath).resolve(relativeContentPath).toString();
					if (mappedUrl.startsWith("https://") || mappedUrl.startsWith("http://")) {
						url = mappedUrl;
					}
					else {
						url = "file://" + mappedUrl;
					}
				}
				catch(IllegalArgumentException ex) {
					// Ignore
				}
			}
		}
		
		return url;
	}
	
	/**
	 * Rewrites each local srcset URL relative to the bundle root with the locale folder removed,
	 * keeping remote URLs and descriptors. Example: strings.xml in "<bundle>/en-gb/" and entry
	 * "img/a.png 2x" canonicalise to "<bundle>/en-gb/img/a.png", lose the bundle directory then
	 * "en-gb/", giving "img/a.png 2x". Any exception yields "".
	 */
	public String getNamedLocalisableSrcSet(String identifier) {
		String srcset = "";
		String source = StringUtils.getNamedLocalisableString(identifier);
		
		if (TextUtils.isEmpty(source)) {
			return "";
		}
		
		try {
		    String bundlePath = getLocalBundlePathForVersion(version);
			String baseDir = new File(bundlePath).getCanonicalPath() + "/";
			String stringsXmlPath;
			if (version == 0) {
				stringsXmlPath = resolveAssetBundlePath("strings.xml");
			}
			else {
				stringsXmlPath = resolveBundlePath("strings.xml");
			}
				
			if (stringsXmlPath != null) {
				// Drops the file name, keeping the directory with its trailing slash.
				String stringsBaseDir = stringsXmlPath.substring(0, stringsXmlPath.length() - "strings.xml".length());
				StringBuilder mappedSrcset = new StringBuilder();
				for(String item : source.split(",")) {
					// Split on single spaces, so a doubled space makes three parts and rejects the
					// whole srcset.
					String[] components = item.trim().split(" ");
					if (components.length != 1 && components.length != 2) {
						throw new IllegalArgumentException("Malformed SrcSet");
					}
					if (mappedSrcset.length() > 0) {
						mappedSrcset.append(',');
					}
										
					String uri = components[0];
					
					if (uri.startsWith("https://") || uri.startsWith("http://")) {
						mappedSrcset.append(uri);
					}
					else {
						uri = stringsBaseDir + uri;
						
						String canonical = new File(uri).getCanonicalPath();
						// Asset paths are relative, so getCanonicalPath resolves them against the
						// working directory; when that is the root they begin with "/bundle/".
						if (canonical.startsWith("/bundle/")) {
							canonical = canonical.substring("/bundle/".length());
						}
						else if (canonical.startsWith(baseDir)) {
							canonical = canonical.substring(baseDir.length());
						}
						
						if (canonical.startsWith(localeTag + "/")) {
							canonical = canonical.substring(localeTag.length() + 1);
						}
						mappedSrcset.append(canonical);				
					}					
					
					if (components.length == 2) {
						mappedSrcset.append(' ');
						mappedSrcset.append(components[1]);
					}
				}
				srcset = mappedSrcset.toString();
			}
		}
		catch(Exception ex) {	
		}
		
		return srcset;		
	}
	
	/**
	 * Checks "<bundle>/<localeTag>/<path>" then "<bundle>/<path>", returning null when neither
	 * exists.
	 */
	private String resolveBundlePath(String relativeContentPath) {
        String resolvedPath = getLocalBundlePathForVersion(version) + localeTag + "/" + relativeContentPath;
        if (FileUtils.fileExistsAtPath(resolvedPath)) {
            return resolvedPath;
        } else {
            resolvedPath = getLocalBundlePathForVersion(version) + relativeContentPath;
		    if (FileUtils.fileExistsAtPath(resolvedPath)) {
			    return resolvedPath;
		    }
		    return null;
        }

	}
	
	private boolean assetExistsAtPath(String relativeContentPath) {
		try {
		    InputStream is = App.getContext().getAssets().open(relativeContentPath);
		    is.close();
		    return true;
		}
		catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Asset counterpart of resolveBundlePath, but returns an empty string rather than null when
	 * nothing matches.
	 */
	private String resolveAssetBundlePath(String relativeContentPath) {
	    String resolvedPath = "bundle/" + localeTag + "/" + relativeContentPath;
        if (assetExistsAtPath(resolvedPath)) {
            return resolvedPath;
        } else {
            resolvedPath = "bundle/" + relativeContentPath;
		    if (assetExistsAtPath(resolvedPath)) {
			    return resolvedPath;
		    }
		    return "";
        }

	}
	
	/**
	 * Keeps top-level names that are all lowercase, have exactly two hyphen parts and a first part
	 * of at most three characters, such as "en-gb"; "en" and "zh-hans-cn" are skipped. Only the
	 * name is checked, not whether it is a folder. With no match it returns {"en-gb"}, so
	 * pickLocaleTag always gets one tag.
	 */
	private String[] getSupportedLocaleTagsForBundle() {
		List<String> supportedLocales = new ArrayList<String>();
		String[] bundleContents = new String[] {};
		if (version == 0) {
			try {
				bundleContents = App.getContext().getAssets().list("bundle");
			} catch (IOException e) { 
			}
		}
		else {
            String bundlePath = getLocalBundlePathForVersion(version);
			bundleContents = new File(bundlePath).list();
		}
			
		if (bundleContents != null) {
			for(String file : bundleContents) {
				if (!file.contains("/") && file.equals(file.toLowerCase())) {
					String[] tags = file.split("-");
					if (tags.length == 2 && tags[0].length() <= 3) {
						supportedLocales.add(file);
					}
				}
			}
		}
		
		if (supportedLocales.size() > 0) {
			App.getLog().d("Bundle detected available locales: %s", TextUtils.join(", ", supportedLocales));
			return supportedLocales.toArray(new String[0]);
		}
		
		App.getLog().d("Bundle detected NO available locales: defaulting to en-gb");
		return new String[] {"en-gb"};		
	}

    /**
     * Example: files dir plus "bundles/3/"; the content itself sits in that folder's "bundle/"
     * child.
     */
    public static String getLocalBundleContainerPathForVersion(int version) {
        return FileUtils.appendPath(App.getContext().getFilesDir().getAbsolutePath(), "bundles/" + version + "/");
    }
	
	private static String getLocalBundlePathForVersion(int version) {
        return getLocalBundleContainerPathForVersion(version) + "bundle/";
	}
	
	
	/**
	 * Maps each resources/string element's name attribute to its text; a repeated name keeps the
	 * last value. Returns null when the query gives no node array.
	 */
	private static Map<String, String> loadLocalizedStringsFromFile(String xml) {
		Map<String, String> strings = null;
		XMLDOMParser doc = new XMLDOMParser();
		doc.initWithData(xml.getBytes());
		
		Node[] nodes = doc.nodesFromQuery("resources/string");
		if (nodes != null) {
			strings = new HashMap<String, String>();
			for(Node node : nodes) {
				strings.put(node.getAttributes().getNamedItem("name").getTextContent(), node.getTextContent());
			}
		}
		
		return strings;
	}
	
	/**
	 * Prefers the first of the user's tags that exactly matches a folder, then the first folder
	 * sharing the language of the best matching user locale, then the first folder. Example: user
	 * "fr-CA,en-US" with folders "en-gb" and "fr-fr" has no exact match, so the language step
	 * picks "fr-fr".
	 */
	private static String pickLocaleTag(String[] availableLocales) {
		LocaleListCompat userLocales = LocaleListCompat.getDefault();
		// Lowercased so tags compare equal to the lowercase folder names.
		String[] userTags = userLocales.toLanguageTags().toLowerCase().split(",");
		List<String> availableTags = Arrays.asList(availableLocales);
		String chosenTag = null;
		
		for(String userTag : userTags) {
			if (availableTags.contains(userTag)) {
				chosenTag = userTag;
				break;
			}			
		}
		
		if (chosenTag == null) {
			// The closest match is the user's own locale whose language has a folder: the first
			// folder of that language is used.
			Locale match = userLocales.getFirstMatch(availableLocales);
			if (match != null) {
				LocaleListCompat matchList = LocaleListCompat.create(match);
				String matchTag = matchList.toLanguageTags().toLowerCase(Locale.ROOT).split("-")[0];
				for (String availableTag : availableTags) {
					if (chosenTag == null && availableTag.split("-")[0].equals(matchTag)) {
						chosenTag = availableTag;
					}
				}
			}
			
			if (chosenTag == null) {
				// Fall back to first available
				chosenTag = availableLocales[0];
			}
		}

		App.getLog().d("Bundle selected locale %s", chosenTag);
		return chosenTag;
	}
}
