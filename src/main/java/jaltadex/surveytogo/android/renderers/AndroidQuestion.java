/*
 * Base of the Android question renderers, linking a logic Question to its on-screen panel and to
 * the current subject's answers. Survey, subject and engine are always looked up through UILogic's
 * current survey, so they follow whichever survey is loaded. Subclasses draw in Render, clear
 * their own state in DetachSpecific and report answering through OnAnswered. mWasAnswered holds
 * that state until ResetSubjectAnswer clears it. Error messages go to the owning QuestionForm.
 */
package jaltadex.surveytogo.android.renderers;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;

import jaltadex.surveytogo.QuestionForm;
import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.android.AndroidSurvey;
import jaltadex.surveytogo.execute_engine.ExecuteQuestion;
import jaltadex.surveytogo.execute_engine.IdxChangeEventArgs;
import jaltadex.surveytogo.logic.Question;
import jaltadex.surveytogo.logic.SubjectAnswer;
import jaltadex.surveytogo.logic.Survey;
import jaltadex.surveytogo.logic.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * A question shown by the question form: it renders into the form's answer panel and keeps its
 * answer in the current subject.
 */
public abstract class AndroidQuestion extends ExecuteQuestion
{
	/**
	 * Never assigned here: it must be set before Render, Detach or getQuestionControlHeight, which
	 * use it without a null check.
	 */
	public LinearLayout mAnswerPanel;
	public Question mLogicQuestion;
	public QuestionForm mQControl;
	private boolean mWasAnswered;

	public AndroidQuestion(Question inQuestion)
	{
		mLogicQuestion = inQuestion;
	}

	public abstract void Render();

	/** called when the respondent leaves the question */
	public void FinishQuestion()
	{
	}

	/** takes the question off its panel */
	public void Detach(boolean inIsResume)
	{
		// Subclass cleanup runs while its views are still on the panel, before they are removed.
		DetachSpecific(inIsResume);
		mAnswerPanel.removeAllViews();
	}

	protected void DetachSpecific(boolean inIsResume)
	{
	}

	protected boolean getSpecificWasAnsweredCorrectly()
	{
		return getWasAnswered();
	}

	public boolean getWasAnswered()
	{
		return mWasAnswered;
	}

	public SubjectAnswer getCurrSubjectAnswer()
	{
		return getAndroidSurvey().getCurrentSubject().GetAnswer(mLogicQuestion.getID());
	}

	public ArrayList<Integer> getInvisibleTopicIndices()
	{
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (Topic topic : getTopics())
		{
			if (!topic.getVisible())
			{
				indices.add(topic.getIndex());
			}
		}
		return indices;
	}

	public List<Topic> getTopics()
	{
		return mLogicQuestion.getTopics();
	}

	public Survey getSurvey()
	{
		return getAndroidSurvey().getSurvey();
	}

	public AndroidSurvey getAndroidSurvey()
	{
		return UILogic.GetInstance().GetCurrSurvey();
	}

	public AndroidSurvey getEngine()
	{
		return getAndroidSurvey();
	}

	/** topic texts with markup are shown as HTML */
	public boolean getUseHTMLInAnswersAndTopics(Topic inTopic)
	{
		// Any opening or closing tag whose name starts with a letter, or a tag starting with '/',
		// counts anywhere in the text, even across lines: "a <b>b</b>" matches, while "3 < 4" does
		// not, because a space follows the '<'.
		return inTopic.getText().matches("(?s).*<[a-zA-Z/][^>]*>.*");
	}

	public CharSequence GetITextAsHTML(Context inContext, Topic inTopic, Html.ImageGetter inImageGetter)
	{
		return Html.fromHtml(inTopic.getText(), Html.FROM_HTML_MODE_LEGACY, inImageGetter, null);
	}

	public CharSequence GetIText(Topic inTopic)
	{
		return inTopic.getText();
	}

	/** the question is left unanswered */
	public void ResetSubjectAnswer()
	{
		// The subject is not marked dirty here; OnAnswerUpdated is what does that.
		getAndroidSurvey().getCurrentSubject().getAnswers().remove(mLogicQuestion.getID());
		mWasAnswered = false;
	}

	public void OnAnswerUpdated()
	{
		getAndroidSurvey().getCurrentSubject().setIsDirty(true);
	}

	public void OnAnswered(IdxChangeEventArgs inArgs)
	{
		mWasAnswered = true;
	}

	/** the most height the question's control may take: what the answer panel offers */
	public int getQuestionControlHeight()
	{
		// Paddings are subtracted, so a 600 px panel with 20 px padding at top and bottom leaves
		// 560; before the panel is laid out its height is 0 and the result can be negative.
		return mAnswerPanel.getHeight() - mAnswerPanel.getPaddingTop() - mAnswerPanel.getPaddingBottom();
	}

	@Override
	public void UpdateErrorMsg(String inErrorMsg)
	{
		mQControl.SetErrorMsg(inErrorMsg);
	}
}
