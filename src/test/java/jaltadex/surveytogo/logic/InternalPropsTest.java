/*
 * Checks the JSON-backed property bags. Each column has a declared type, and GetValue converts the
 * stored JSON to that type. toString writes JSON that a new instance reads back to equal values.
 * Text that isn't JSON gives an empty bag, which still accepts SetValue.
 */
package jaltadex.surveytogo.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jaltadex.surveytogo.compatability.Guid;

@RunWith(RobolectricTestRunner.class)
public class InternalPropsTest
{
	@Test
	public void valuesAreTypedByColumnAndSurviveText()
	{
		// GridBorderWidth is stored as the string "3" yet reads back as the integer 3, so reads
		// convert by the column's type rather than the JSON type.
		QuestionInternalProps q = new QuestionInternalProps("{\"PoistionTopicsOnImageAreas\":\"{}\",\"ShowSkipVideoButton\":true,"
				+ "\"GridBorderWidth\":\"3\",\"ComboBackColor\":\"red\"}");
		assertEquals("{}", q.GetValue(QuestionInternalProps.eColumns.PoistionTopicsOnImageAreas));
		assertEquals(Boolean.TRUE, q.GetValue(QuestionInternalProps.eColumns.ShowSkipVideoButton));
		assertEquals(3, q.GetValue(QuestionInternalProps.eColumns.GridBorderWidth));
		// a column with no type reads null even when it holds text
		assertNull(q.GetValue(QuestionInternalProps.eColumns.ComboBackColor));
		Guid header = Guid.NewGuid();
		q.SetValue(QuestionInternalProps.eColumns.HeaderAttachment, header);
		// The Guid goes out through toString and comes back through the constructor, and the
		// result equals the original.
		assertEquals(header, new QuestionInternalProps(q.toString()).GetValue(QuestionInternalProps.eColumns.HeaderAttachment));

		// Input that isn't JSON does not throw; the bag starts empty, and its columns read null.
		SurveyInternalProps s = new SurveyInternalProps("not json");
		assertNull(s.GetValue(SurveyInternalProps.eColumns.FlagClockChanged));
		s.SetValue(SurveyInternalProps.eColumns.FlagClockChanged, true);
		// 65L must come back as a Long after the round trip, since assertEquals with 65L fails
		// against an Integer.
		s.SetValue(SurveyInternalProps.eColumns.ShowInReviewer_Flags, 65L);
		s.SetValue(SurveyInternalProps.eColumns.FlagIfConductedAfter, 2.5);
		SurveyInternalProps read = new SurveyInternalProps(s.toString());
		assertEquals(Boolean.TRUE, read.GetValue(SurveyInternalProps.eColumns.FlagClockChanged));
		assertEquals(65L, read.GetValue(SurveyInternalProps.eColumns.ShowInReviewer_Flags));
		assertEquals(2.5, read.GetValue(SurveyInternalProps.eColumns.FlagIfConductedAfter));
		// This column is set and read on the same instance, with no trip through text.
		s.SetValue(SurveyInternalProps.eColumns.DoNotFlagGPSServicesOff, true);
		assertEquals(Boolean.TRUE, s.GetValue(SurveyInternalProps.eColumns.DoNotFlagGPSServicesOff));

		// Both a one-digit and a two-digit numbered column read back their own values.
		SubjectCustomColumns c = new SubjectCustomColumns("{\"CustomDataInt7\":7,\"CustomDataInt12\":12}");
		assertEquals(7, c.GetValue(SubjectCustomColumns.eInterviewExtraField.CustomDataInt7));
		assertEquals(12, c.GetValue(SubjectCustomColumns.eInterviewExtraField.CustomDataInt12));
	}
}
