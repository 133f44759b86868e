/*
 * Holds a respondent's topic placements on an image and moves them to and from the JSON text of a
 * SubjectAnswer. LoadFromSubjectAnswer parses that text into the display order, one
 * TopicOnImagePositioning per placed topic, and the total time. Save writes the same keys back, so
 * the two methods must keep their key names in step. Loading is all or nothing: any parse failure
 * yields a fresh empty answer.
 */
package jaltadex.surveytogo.logic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a position-topics-on-image question, kept as JSON in the subject answer's text.
 */
public class PositionTopicsOnImageAnswer
{
	/**
	 * Read and written as a JSON array of integers under the key of the same name.
	 */
	public ArrayList<Integer> DisplayedTopicOrder = new ArrayList<Integer>();
	public List<TopicOnImagePositioning> Topics = new ArrayList<TopicOnImagePositioning>();
	public long TotalTimeOnQuestion;

	/** an empty answer when the text is empty or no such answer */
	public static PositionTopicsOnImageAnswer LoadFromSubjectAnswer(SubjectAnswer inAnswer)
	{
		PositionTopicsOnImageAnswer answer = new PositionTopicsOnImageAnswer();
		// Empty text, a missing key or a value of the wrong type all throw JSONException, and the
		// catch then returns a new empty answer rather than the partly filled one.
		try
		{
			JSONObject json = new JSONObject(inAnswer.getAnswerText());
			JSONArray order = json.getJSONArray("DisplayedTopicOrder");
			for (int i = 0; i < order.length(); i++)
			{
				answer.DisplayedTopicOrder.add(order.getInt(i));
			}
			JSONArray topics = json.getJSONArray("Topics");
			for (int i = 0; i < topics.length(); i++)
			{
				JSONObject topic = topics.getJSONObject(i);
				TopicOnImagePositioning position = new TopicOnImagePositioning();
				position.TopicID = topic.getInt("TopicID");
				position.X = topic.getInt("X");
				position.Y = topic.getInt("Y");
				position.PositionColor = topic.getInt("PositionColor");
				position.RIdx = topic.getInt("RIdx");
				position.RTit = topic.getString("RTit");
				position.TimeToAnswer = topic.getLong("TimeToAnswer");
				answer.Topics.add(position);
			}
			answer.TotalTimeOnQuestion = json.getLong("TotalTimeOnQuestion");
		}
		catch (JSONException ex)
		{
			return new PositionTopicsOnImageAnswer();
		}
		return answer;
	}

	public void Save(SubjectAnswer outAnswer)
	{
		try
		{
			JSONArray topics = new JSONArray();
			for (TopicOnImagePositioning position : Topics)
			{
				topics.put(new JSONObject().put("TopicID", position.TopicID).put("X", position.X).put("Y", position.Y)
						.put("PositionColor", position.PositionColor).put("RIdx", position.RIdx).put("RTit", position.RTit)
						.put("TimeToAnswer", position.TimeToAnswer));
			}
			outAnswer.setAnswerText(new JSONObject().put("DisplayedTopicOrder", new JSONArray(DisplayedTopicOrder)).put("Topics", topics)
					.put("TotalTimeOnQuestion", TotalTimeOnQuestion).toString());
		}
		catch (JSONException ex)
		{
			// the values are plain numbers and text
			throw new IllegalStateException(ex);
		}
	}
}
