/*
 * Holds one region of the target image: its points, shape, index and title. It can be built from a
 * comma-separated coordinate string or parsed from a JSON object with Points, Index, Title and
 * Shape keys.
 */
package jaltadex.surveytogo.android.renderers;

import android.graphics.Point;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionTopicsOnImageRegion {

	public static enum eShape {
		poly,
		rect,
		circle
	}
	private ArrayList<Point> mPoints;
	private eShape mShape;
	private int mIdx;
	private String mTitle;

	/**
	 * inPoints holds x,y pairs such as "10,20,30,40". An odd count throws
	 * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
	 */
	public PositionTopicsOnImageRegion(String inPoints,int inIndex,String inTitle,String inShape) {
		mPoints = new ArrayList<Point>();
		String[] pointsString = inPoints.split(",");
		for (int i=0;i<pointsString.length;i+=2)
		{
			Point p = new Point(Integer.parseInt(pointsString[i]), Integer.parseInt(pointsString[i+1]));
			mPoints.add(p);
		}
		try {
			// An unknown shape name is swallowed and leaves mShape null.
			mShape = eShape.valueOf(inShape);
		}catch(Exception e){};
		mIdx = inIndex;
		mTitle = inTitle;
	}
	
	private PositionTopicsOnImageRegion(ArrayList<Point> inPoints, int inIndex,
			String inTitle, eShape inShape) {
		mPoints = inPoints;
		mIdx = inIndex;
		mTitle = inTitle;
		mShape = inShape;
	}

	public static PositionTopicsOnImageRegion Parse(String inJson)
	{
		PositionTopicsOnImageRegion region = null;
		ArrayList<Point> points = new ArrayList<Point>();
		// Null or empty input returns null.
		if (inJson != null && inJson.length()>0) {
			try {
				JSONObject jRoot = new JSONObject(inJson);
				JSONArray arr = jRoot.getJSONArray("Points");
				for (int i = 0;i<arr.length(); i++){
					JSONObject o = arr.getJSONObject(i);
					points.add(new Point(o.getInt("X"), o.getInt("Y")));
				}
				int idx = jRoot.getInt("Index");
				String title = jRoot.getString("Title");
				// Shape is stored as the enum ordinal (0 poly, 1 rect, 2 circle), so reordering
				// eShape changes the meaning of saved data. An out-of-range value gives no region.
				eShape shape = eShape.values()[jRoot.getInt("Shape")];
				// A region with no points is not created, so the caller gets null.
				if (points.size()>0){
					region = new PositionTopicsOnImageRegion(points, idx, title, shape);
				}
			} catch (JSONException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return region;
	}

	public ArrayList<Point> getPoints() {
		return mPoints;
	}

	public int getIndex() {
		return mIdx;
	}

	public String getTitle() {
		return mTitle;
	}

	public eShape getShape() {
		return mShape;
	}
}
