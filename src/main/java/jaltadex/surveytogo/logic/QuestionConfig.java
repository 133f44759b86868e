/*
 * Builds the settings of a position-topics-on-image question from three sources on a Question: its
 * JSON config text, one rendering flag and one internal property. Config text that fails to parse
 * is treated as an empty object, so every setting falls back to its default.
 */
package jaltadex.surveytogo.logic;

import org.json.JSONObject;

/**
 * The configurations of the question kinds, read from a question's JSON config.
 */
public class QuestionConfig
{
	public enum ImageOrigin
	{
		TopLeft, BottomLeft
	}

	public static class PositionTopicsOnImageConfig
	{
		public boolean IgnoreTransparentRegions;
		public boolean UnorderedMode;
		/** the accepted regions as JSON, null for the whole image */
		public String HTMLMap;
		/** the width and height the saved positions are scaled to; null keeps image pixels */
		public Integer NormalizedWidth;
		public Integer NormalizedHeight;
		public ImageOrigin TargetImageOrigin = ImageOrigin.TopLeft;

		public static PositionTopicsOnImageConfig LoadFromQuestion(Question inQuestion)
		{
			PositionTopicsOnImageConfig config = new PositionTopicsOnImageConfig();
			JSONObject json;
			try
			{
				json = new JSONObject(inQuestion.getConfig());
			}
			catch (Exception ex)
			{
				json = new JSONObject();
			}
			config.IgnoreTransparentRegions = json.optBoolean("IgnoreTransparentRegions");
			// has() separates an absent key, which stays null, from a present one; a present value
			// that is not a number reads as 0.
			config.NormalizedWidth = json.has("NormalizedWidth") ? json.optInt("NormalizedWidth") : null;
			config.NormalizedHeight = json.has("NormalizedHeight") ? json.optInt("NormalizedHeight") : null;
			// valueOf throws for any name other than TopLeft and BottomLeft.
			config.TargetImageOrigin = ImageOrigin.valueOf(json.optString("TargetImageOrigin", ImageOrigin.TopLeft.toString()));
			config.UnorderedMode = inQuestion.HasRenderingFlag6(eRenderingFlags6.PositionTopicsOnImageUnorderedMode);
			config.HTMLMap = (String) inQuestion.getInternalProps().GetValue(QuestionInternalProps.eColumns.PoistionTopicsOnImageAreas);
			return config;
		}
	}
}
