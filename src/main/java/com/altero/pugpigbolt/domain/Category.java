/*
 * Holds a category's scheme, term and label from a JSON object, and reads term as
 * "name:value;name:value" pairs into a map built on the first fields() call and cached after.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category {
	private static final Pattern colonSplit = Pattern.compile(":");
	
	private Map<String, String> mappedFields = null;


	public Category(JSONObject json) {
		this.scheme = json.optString("scheme", null);
		this.term = json.optString("term", null);
		this.label = json.optString("label", null);
	}


	/**
	 * Example: term "Color: 'red'; size:10;flag" gives {color=red, size=10, flag=""}; names are
	 * trimmed and lowercased, and a repeated name keeps the last value. Changing term after the
	 * first call leaves the cached map unchanged.
	 */
	public Map<String, String> fields() {
		if (this.mappedFields == null) {
			
			this.mappedFields = new HashMap<String, String>();
			
			if (!TextUtils.isEmpty(this.term)) {
				String[] assignments = this.term.split(";");
				for(String nv : assignments) {
					String[] nvparts = colonSplit.split(nv, 2);
					if (nvparts.length > 0 && nvparts[0].length() > 0) {
						String name = nvparts[0].trim().toLowerCase(Locale.ROOT);
						String value = (nvparts.length == 1 ? "" : stripWrappingQuotes(nvparts[1].trim()));
						
						this.mappedFields.put(name, value);						
					}
				}
			}
		}
		
		return this.mappedFields;
	}


	/**
	 * Null arrays give an empty list; entries that are not objects are skipped.
	 */
	static List<Category> fromJSONArray(JSONArray jsonArray) {
		ArrayList<Category> list = new ArrayList<Category>();
		
		if (jsonArray != null) {
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (json != null) {
					list.add(new Category(json));
				}
			}			
		}
		
		return list;
	}


	private static String stripWrappingQuotes(String wrapped) {
		String result = wrapped;
		
		if (result != null && result.length() >= 2) {
			if (result.startsWith("'") && result.endsWith("'")) {
				result = result.substring(1, result.length() - 1);
			}
			else if (result.startsWith("\"") && result.endsWith("\"")) {
				result = result.substring(1, result.length() - 1);
			}
		}

		return result;
	}
	
	public String term;
	public String label;
	public String scheme;
}
