/*
 * Parses a JSON object whose "Regions" array holds region objects. Each element is re-serialized
 * and passed to PositionTopicsOnImageRegion.Parse, and elements that come back null are dropped.
 * The result is never null: null, empty or malformed input gives an empty array.
 */
package jaltadex.surveytogo.android.renderers;

import jaltadex.surveytogo.compatability.DotNetToJavaStringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionTopicsOnImageRegions {
	PositionTopicsOnImageRegion[] mRegions;

	public PositionTopicsOnImageRegion[] getRegions() {
		return mRegions;

	}

	public PositionTopicsOnImageRegions(PositionTopicsOnImageRegion[] inRegions) {
		mRegions = inRegions;
	}

	public static PositionTopicsOnImageRegions Parse(String inJson) {
		ArrayList<PositionTopicsOnImageRegion> regions = new ArrayList<PositionTopicsOnImageRegion>();
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inJson)) {
			try {
				JSONObject jRoot = new JSONObject(inJson);

				// If the JSON breaks partway through, the regions parsed so far are kept.
				JSONArray arr = jRoot.getJSONArray("Regions");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					PositionTopicsOnImageRegion reg = PositionTopicsOnImageRegion
							.Parse(o.toString());
					if (reg != null) {
						regions.add(reg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		PositionTopicsOnImageRegions retVal = new PositionTopicsOnImageRegions(
				regions.toArray(new PositionTopicsOnImageRegion[regions
						.size()]));
		return retVal;
	}
}
