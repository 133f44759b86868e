/*
 * Shows the current survey's questions one by one for the subject UILogic holds. Each question is
 * rendered into the answer panel by a PositionTopicsOnImageQuestion. The question form also serves
 * as its control, so the renderer can show errors and read how long the page has been up. Leaving
 * a question, by Next or by Back, first finishes and detaches the renderer, and only then moves on
 * or ends. The index survives recreation through the saved state; the question list is read again
 * from UILogic each time.
 */
package jaltadex.surveytogo;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaltadex.surveytogo.android.renderers.AndroidQuestion;
import jaltadex.surveytogo.android.renderers.PositionTopicsOnImageQuestion;
import jaltadex.surveytogo.logic.Question;

import java.util.List;

/**
 * Runs the current survey's interview for the current subject, one question at a time. Back
 * stops the interview, Finish on the last question completes it; the result code is the
 * UILogic.eQuestionFormFinishStatus value.
 */
public class QuestionForm extends JaltadexActivity
{
	/**
	 * Bundle key under which the shown question's index is kept across recreation, for example on
	 * rotation.
	 */
	private static final String KEY_QUESTION_INDEX = "question_index";

	private LinearLayout mAnswerPanel;
	private TextView mQuestionText;
	private TextView mErrorText;
	private Button mNextButton;
	private List<Question> mQuestions;
	private int mQuestionIndex;
	private AndroidQuestion mQuestion;
	private long mPageStart;

	@Override
	public void onCreated(Bundle savedInstanceState)
	{
		setContentView(R.layout.frm_questionform);
		mAnswerPanel = findViewById(R.id.questionform_panel_answer);
		mQuestionText = findViewById(R.id.questionform_tv_question);
		mErrorText = findViewById(R.id.questionform_tv_error);
		mNextButton = findViewById(R.id.questionform_btn_next);
		mNextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LeaveQuestion();
				// On the last index the button reads Finish, so a press completes the interview.
				// Otherwise the next question is shown; with 3 questions, index 2 completes.
				if (mQuestionIndex == mQuestions.size() - 1)
				{
					End(UILogic.eQuestionFormFinishStatus.Completed);
				}
				else
				{
					ShowQuestion(mQuestionIndex + 1);
				}
			}
		});
		mQuestions = UILogic.GetInstance().GetCurrSurvey().getSurvey().getQuestions();
		// A recreated form resumes at its saved index. This assumes UILogic still holds the same
		// current survey, since the list is read again above.
		mQuestionIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_QUESTION_INDEX);
		// shown once the answer panel is laid out, as its height is the most the question may take
		mAnswerPanel.post(new Runnable()
		{
			@Override
			public void run()
			{
				ShowQuestion(mQuestionIndex);
			}
		});
	}

	private void ShowQuestion(int inIndex)
	{
		mQuestionIndex = inIndex;
		Question question = mQuestions.get(inIndex);
		mQuestionText.setText(question.getText());
		mErrorText.setText("");
		// the only kind of question there is
		mQuestion = new PositionTopicsOnImageQuestion(question);
		// The panel and the control are set before Render, which draws into the panel and may call
		// back into this form.
		mQuestion.mAnswerPanel = mAnswerPanel;
		mQuestion.mQControl = this;
		mQuestion.Render();
		// The page timer starts only after rendering, so GetTimeOnPage leaves out the time spent
		// drawing.
		mPageStart = SystemClock.elapsedRealtime();
		mNextButton.setText(inIndex == mQuestions.size() - 1 ? R.string.questionform_btn_finish : R.string.questionform_btn_next);
	}

	private void LeaveQuestion()
	{
		// The answer is finished before the renderer is detached from the panel, while it is still
		// attached.
		mQuestion.FinishQuestion();
		mQuestion.Detach(false);
	}

	private void End(UILogic.eQuestionFormFinishStatus inStatus)
	{
		// The enum's code becomes the Activity result. Stopped's 0 equals RESULT_CANCELED, so a
		// form closed without End also reads as Stopped.
		setResult(inStatus.getValue());
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// super is not called; End both sets the Stopped result and finishes, so Back never leaves
		// without a result code.
		LeaveQuestion();
		End(UILogic.eQuestionFormFinishStatus.Stopped);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(KEY_QUESTION_INDEX, mQuestionIndex);
		super.onSaveInstanceState(outState);
	}

	/** how long the current question has been shown, in milliseconds */
	public long GetTimeOnPage()
	{
		// elapsedRealtime counts from boot and ignores wall-clock changes, so a clock change made
		// by the user cannot skew the measured time.
		return SystemClock.elapsedRealtime() - mPageStart;
	}

	public void SetErrorMsg(String inErrorMsg)
	{
		mErrorText.setText(inErrorMsg);
	}
}
