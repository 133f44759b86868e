/*
 * A plain record of one topic's placement on a question image, filled in field by field by whoever
 * uses it.
 */
package jaltadex.surveytogo.logic;

/**
 * Where a topic was placed on the image: normalized X and Y, the pixel colour there, the region
 * (-1 and "" outside any) and the time since the question was first shown.
 */
public class TopicOnImagePositioning
{
	public int TopicID;
	public int X;
	public int Y;
	public int PositionColor;
	public int RIdx = -1;
	public String RTit = "";
	public long TimeToAnswer;
}
