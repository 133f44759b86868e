/*
 * Holds one question's answer within a subject: the fixed question ID, the topic scale, the topic
 * order string and the answer text, which kind-specific classes such as
 * PositionTopicsOnImageAnswer parse and write.
 */
package jaltadex.surveytogo.logic;

/**
 * A subject's answer to one question; the question's own answer class writes its text.
 */
public class SubjectAnswer
{
	private final int mQuestionID;
	private int mTopicScaleID;
	/**
	 * Starts as an empty string rather than null, as does the answer text.
	 */
	private String mTopicsOrder = "";
	private String mAnswerText = "";

	public SubjectAnswer(int inQuestionID)
	{
		mQuestionID = inQuestionID;
	}

	public int getQuestionID()
	{
		return mQuestionID;
	}

	public int getTopicScaleID()
	{
		return mTopicScaleID;
	}

	public void setTopicScaleID(int inTopicScaleID)
	{
		mTopicScaleID = inTopicScaleID;
	}

	public String getTopicsOrder()
	{
		return mTopicsOrder;
	}

	public void setTopicsOrder(String inTopicsOrder)
	{
		mTopicsOrder = inTopicsOrder;
	}

	public String getAnswerText()
	{
		return mAnswerText;
	}

	public void setAnswerText(String inAnswerText)
	{
		mAnswerText = inAnswerText;
	}
}
