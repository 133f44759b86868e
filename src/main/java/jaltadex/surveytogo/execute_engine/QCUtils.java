/*
 * Records a clock-change entry on the current subject and flags it for quality control, but only
 * for surveys whose internal props turn FlagClockChanged on.
 */
package jaltadex.surveytogo.execute_engine;

import jaltadex.surveytogo.android.AndroidSurvey;
import jaltadex.surveytogo.logic.SubjectCustomColumns;
import jaltadex.surveytogo.logic.SurveyInternalProps;

/**
 * Quality-control flags raised on the subject being interviewed.
 */
public final class QCUtils
{
	/** the value of QualityControlFlagNew on a flagged subject */
	private static final long Flagged = 1L;

	/** when the survey asks for it, flags the subject with the entry; true when flagged */
	public static boolean FlagByClockChange(String inLogEntry, AndroidSurvey inSurvey)
	{
		// An unset or non-boolean value, which GetValue returns as null, counts as off here.
		if (!Boolean.TRUE.equals(inSurvey.getSurvey().getInternalProps().GetValue(SurveyInternalProps.eColumns.FlagClockChanged)))
		{
			return false;
		}
		SubjectCustomColumns columns = inSurvey.getCurrentSubject().getCustomColumns();
		columns.SetValue(SubjectCustomColumns.eColumns.FlaggedByClockChangedComment, inLogEntry);
		columns.SetValue(SubjectCustomColumns.eColumns.QualityControlFlagNew, Flagged);
		return true;
	}
}
