/*
 * Exercises the local data layer without the server. It covers streaming subjects from an XML
 * file, replacing returned server results and their answers in the database, and replacing a
 * stored survey file with a newer version. Write puts text at the file manager's cache temp path,
 * which the subject, answer and survey readers take as input. NewTask and SubjectXML build the
 * minimal XML the loaders accept. Inside the replace loop, the order matters: old server results
 * are deleted, then subjects are added to fill the server-to-local ID map, and that map then
 * routes the answers.
 */
package jaltadex.surveytogo.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.Subjects;
import jaltadex.surveytogo.logic.SurveyObjectCollection;
import jaltadex.surveytogo.logic.Task;
import jaltadex.surveytogo.services.proxy.ItemVerInfo;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest
{
	/**
	 * The same surveyor and survey IDs as StubSync.
	 */
	private static final Guid Surveyor = new Guid("3f2a6c1e-8b4d-4e2a-9c7f-1a2b3c4d5e6f");
	private static final Guid Survey = new Guid("7d9e2f10-4c3b-4a5d-8e6f-0a1b2c3d4e5f");

	private static File Write(String inText) throws Exception
	{
		// Each file is read before the next Write call, so the tests never need two files at once.
		File file = new File(FileManager.GetInstance().GetCacheTempFilePath());
		FileWriter writer = new FileWriter(file);
		writer.write(inText);
		writer.close();
		return file;
	}

	private static Task NewTask(int inID) throws Exception
	{
		Task task = new Task();
		// Only the task ID, survey, surveyor and start date are set.
		task.LoadFromXML(new XmlReader("<Task><Tasks_TaskID>" + inID + "</Tasks_TaskID><Tasks_SurveyID>" + Survey + "</Tasks_SurveyID><Tasks_SurveyorID>"
				+ Surveyor + "</Tasks_SurveyorID><Tasks_StartDate>2026-01-02T03:04:05Z</Tasks_StartDate></Task>"));
		return task;
	}

	private static String SubjectXML(int inServerID)
	{
		// Every subject points at task 2, the task NewTask(2) builds, so each one can be found for
		// that task.
		return "<Subject><Subjects_SubjectID>" + inServerID + "</Subjects_SubjectID><Subjects_SurveyID>" + Survey
				+ "</Subjects_SurveyID><Subjects_TaskID>2</Subjects_TaskID></Subject>";
	}

	@Test
	public void subjectsAreReadOneByOneAndReturnedOnesReplaced() throws Exception
	{
		final List<Integer> seen = new ArrayList<Integer>();
		new Subjects().IterXml(Write("<Subjects>" + SubjectXML(900) + SubjectXML(901) + SubjectXML(902) + "</Subjects>"),
				new SurveyObjectCollection.ObjectHandler<Subject>()
				{
					@Override
					public boolean ObjectReady(Subject inObj)
					{
						// Returning false after the second subject stops the iteration, so 902 is
						// never handed over.
						seen.add(inObj.getID());
						return seen.size() < 2;
					}
				});
		assertEquals(2, seen.size());
		assertEquals(901, (int) seen.get(1));

		Task task = NewTask(2);
		// Before any server result is stored, the lookup returns -1.
		assertEquals(-1, TaskManager.GetInstance().GetSubjectIDForTask(task, Surveyor));
		Hashtable<Integer, Integer> map = new Hashtable<Integer, Integer>();
		// Both rounds store the same server subject 900, so the second round must replace the
		// first rather than add a row.
		for (int round = 0; round < 2; round++)
		{
			Subjects subjects = new Subjects();
			subjects.LoadFromXML("<Subjects>" + SubjectXML(900) + "</Subjects>");
			subjects.get(0).setServerID(900);
			subjects.get(0).SetSurveyorID(Surveyor);
			// Old rows for server ID 900 are deleted first. AddServerResults then fills map with
			// 900 → the new local ID.
			Database.GetInstance().DeleteServerResults(new int[] { 900 });
			map.clear();
			Database.GetInstance().AddServerResults(subjects, null, map, new Hashtable<Integer, Integer>(), new Hashtable<Guid, Guid>(), true);
			HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
			// The answer names subject 900 by server ID. map turns that into the local ID, and
			// counts is keyed by local ID, as counts.get(map.get(900)) shows.
			Database.GetInstance().InsertSubjectAnswersFromFile(Write("<A><SubjectAnswer><SubjectID>900</SubjectID><QuestionID>1</QuestionID>"
					+ "<TopicScaleID>1</TopicScaleID><TopicsOrder>1</TopicsOrder><AnswerText>round " + round + "</AnswerText></SubjectAnswer></A>"),
					counts, map, round == 0);
			assertEquals(1, (int) counts.get(map.get(900)));
		}
		// One subject row remains after the two rounds, and its answer text is the second round's.
		assertEquals(1, Database.GetInstance().QueryInt(0, "SELECT COUNT(*) FROM Subjects"));
		int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(task, Surveyor);
		assertEquals((int) map.get(900), subjectID);
		assertEquals(900, TaskManager.GetInstance().GetSubjectServerIDBySubject(Survey, subjectID));
		assertEquals("round 1", Database.GetInstance().LoadSubject(subjectID).GetAnswer(1).getAnswerText());

		// A subject saved only locally has no server ID, so the lookup gives -1.
		Subject local = new Subject(Survey, Surveyor, 7);
		Database.GetInstance().SaveSubject(local);
		assertEquals(-1, TaskManager.GetInstance().GetSubjectServerIDBySubject(Survey, local.getID()));
	}

	@Test
	public void surveyFileIsReplacedByNewerVersion() throws Exception
	{
		for (int version = 1; version <= 2; version++)
		{
			// Each version is deleted and then added. Afterwards a single version info remains,
			// and both the name lookup and the stored file show v2.
			SurveyManager.GetInstance().DeleteSurvey(Survey);
			SurveyManager.GetInstance().AddSurvey(Survey, Write("<Survey><ID>" + Survey + "</ID><Name>Shelf v" + version + "</Name><Version>" + version
					+ "</Version></Survey>").getPath());
		}
		List<ItemVerInfo> infos = Database.GetInstance().GetSurveyVerInfos();
		assertEquals(1, infos.size());
		assertEquals("Shelf v2", SurveyManager.GetInstance().GetSurveyName(Survey));
		assertTrue(FileManager.GetInstance().ReadText(SurveyManager.GetInstance().GetSurveyPath(Survey)).contains("Shelf v2"));
	}
}
