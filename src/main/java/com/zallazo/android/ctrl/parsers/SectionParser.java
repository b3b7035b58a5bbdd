package com.zallazo.android.ctrl.parsers;

import com.zallazo.android.model.ListData;
import com.zallazo.android.model.SectionData;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one page of a section's feed:
 * {"items":[{"title","description","thumbnailURL","url"}], "hasMoreResults": bool}.
 * An item's "url" is its post page or its deeper section's feed.
 */
public class SectionParser {

	/**
	 * Parses a feed page.
	 * 
	 * @param text the page as served
	 * @param fetchedAt when the page was fetched, in milliseconds
	 * @return the page's data, or null when the text is not a feed page
	 */
	public static SectionData parse(String text, long fetchedAt) {
		try {
			final JSONObject json = new JSONObject(text);
			// A missing or non-array "items" makes the whole page null. An empty array gives a
			// page with no rows.
			final JSONArray items = json.getJSONArray("items");
			final List<ListData> list = new ArrayList<ListData>();
			for (int i = 0; i < items.length(); i++) {
				// A single non-object item also makes the whole page null.
				final JSONObject item = items.getJSONObject(i);
				final ListData data = new ListData();
				// optString gives "" for a missing field, never null.
				data.title = item.optString("title");
				data.description = item.optString("description");
				data.thumbnailURL = item.optString("thumbnailURL");
				data.configURL = item.optString("url");
				list.add(data);
			}
			
			final SectionData section = new SectionData(fetchedAt);
			// An absent "hasMoreResults" reads as false.
			section.hasMoreResults = json.optBoolean("hasMoreResults");
			section.addListItems(list);
			return section;
		} catch (JSONException e) {
			return null;
		}
	}

	public static interface OnSectionParsedListener extends EventListener {
		/**
		 * A fetched page, or null when it could not be fetched or read.
		 * 
		 * @param isPagination true for a page after the first
		 */
		void onSectionParseFinished(SectionData data, boolean isPagination);
	}
}
