/*
 * Runs full syncs against the shared stub server. It checks what reaches the database and the
 * attachment store, how progress is reported, and that a refused login or a failing block leaves
 * no tasks or users. Progress keeps every primary report but only the secondary reports that don't
 * depend on read sizes, so the list can be compared exactly. Stored folds the synced state into
 * one string, so a second sync can be shown to change nothing. Settings go through StubSync, and
 * the failing block is reset in finally because every test shares the server.
 */
package jaltadex.surveytogo.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaltadex.surveytogo.StubSync;
import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.Task;

@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
	private static class Progress extends DownloadManager.OnServerSyncProgressBase
	{
		/**
		 * Reports in arrival order, as strings such as "P25/100" or "S66/0/-1 ".
		 */
		final List<String> mReports = new ArrayList<String>();

		@Override
		public void ReportPrimary(int inProgress, int inMaxProgress)
		{
			mReports.add("P" + inProgress + "/" + inMaxProgress);
		}

		@Override
		public void ReportSecondary(int inProgress, int inFileIndex, int inFileProgress, String inMessage)
		{
			// byte progress depends on the read sizes; the slot and end reports don't
			if (inFileProgress < 0 || inFileProgress == 100 || inFileProgress == 0)
			{
				mReports.add("S" + inProgress + "/" + inFileIndex + "/" + inFileProgress + " " + inMessage);
			}
		}
	}

	/** what a sync leaves: subject rows, answers, files */
	private static String Stored() throws Exception
	{
		// Index 1 is the second task, whose subject has server ID 900.
		Task task = TaskManager.GetInstance().GetTasks(StubSync.SurveyorID).get(1);
		Subject subject = Database.GetInstance().LoadSubject(TaskManager.GetInstance().GetSubjectIDForTask(task, StubSync.SurveyorID));
		// Subject count, subject data, first answer text, a score and the target file's bytes
		// together, so any change to them alters the string.
		return Database.GetInstance().QueryInt(0, "SELECT COUNT(*) FROM Subjects") + " " + subject.getData() + " " + subject.GetAnswer(1).getAnswerText()
				+ " " + Database.GetInstance().QueryInt(0, "SELECT Score FROM SubjectScores") + " "
				+ Arrays.toString(Files.readAllBytes(new File(AttachmentManager.GetInstance().GetFilePath(StubSync.TargetID)).toPath()));
	}

	/** live threads of thread pools with default names, as the sync's block pool has */
	private static long PoolThreads()
	{
		// Counts threads by name prefix, so another default-named pool alive in the JVM is counted
		// too. The test therefore compares against a count taken before the sync.
		return Thread.getAllStackTraces().keySet().stream().filter(inThread -> inThread.getName().startsWith("pool-")).count();
	}

	@Test
	public void syncStoresThePackage() throws Exception
	{
		long poolThreads = PoolThreads();
		StubSync.Sync(null);
		// the blocks were fetched in parallel, and the pool's threads end with the sync
		for (int i = 0; i < 100 && PoolThreads() > poolThreads; i++)
		{
			Thread.sleep(20);
		}
		assertEquals(poolThreads, PoolThreads());
		assertEquals("Dana Levi", UILogic.GetInstance().GetSurveyor().mName);
		List<Task> tasks = TaskManager.GetInstance().GetTasks(StubSync.SurveyorID);
		assertEquals(3, tasks.size());
		assertEquals("Shelf Placement", SurveyManager.GetInstance().GetSurveyName(StubSync.SurveyID));
		assertEquals(2, BucketManager.GetInstance().GetBuckets(StubSync.SurveyID).size());
		assertEquals("3", ProfileManager.GetInstance().GetVersion());
		int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(tasks.get(1), StubSync.SurveyorID);
		assertEquals(900, TaskManager.GetInstance().GetSubjectServerIDBySubject(StubSync.SurveyID, subjectID));
		Subject subject = Database.GetInstance().LoadSubject(subjectID);
		assertEquals("Shop: Market Hall, stall 4", subject.getData());
		assertTrue(subject.GetAnswer(1).getAnswerText().contains("Top shelf"));
		// The SQL parameter is passed as a string.
		assertEquals(1, Database.GetInstance().QueryInt(0, "SELECT COUNT(*) FROM BucketSubjects WHERE SubjectID = ?", "" + subjectID));
		assertEquals(87, Database.GetInstance().QueryInt(0, "SELECT Score FROM SubjectScores WHERE SubjectID = ?", "" + subjectID));
		byte[] png = Files.readAllBytes(new File(AttachmentManager.GetInstance().GetFilePath(StubSync.TargetID)).toPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/attachments/target.png").toPath()), png);

		// the second sync reports what it holds and gets nothing new
		String first = Stored();
		Progress progress = new Progress();
		StubSync.Sync(progress);
		// A single primary report of 0 out of 0 means there was nothing to fetch.
		assertEquals(Arrays.asList("P0/0"), progress.mReports);
		assertEquals(first, Stored());
	}

	@Test
	public void urlItemsAreDownloadedWithProgress() throws Exception
	{
		// Serial blocks, plus attachments and answers fetched by URL, make the progress sequence
		// fixed.
		StubSync.Settings().putBoolean("settings_get_blocks_async", false).putBoolean("settings_get_attachments_as_url", true)
				.putBoolean("settings_get_subject_answers_as_url", true).commit();
		Progress progress = new Progress();
		StubSync.Sync(progress);
		assertTrue(Stored().contains("Top shelf"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/attachments/target.png").toPath()),
				Files.readAllBytes(new File(AttachmentManager.GetInstance().GetFilePath(StubSync.TargetID)).toPath()));
		// two blocks fill the first half; three files then step the second half by 50/3
		assertEquals(Arrays.asList("P0/100", "P0/100", "P25/100", "S50/0/0 Attachment [1/3] Initializing", "S66/0/-1 ",
				"S66/1/0 Attachment [2/3] Initializing", "S83/1/-1 ", "S83/2/0 Attachment [3/3] Initializing", "S100/2/-1 ",
				"S116/0/100 Finalizing Download Process", "S116/1/-1 ", "S116/2/-1 ", "S116/3/-1 "), progress.mReports);
	}

	@Test
	public void refusedLoginAndFailingBlockStoreNothing() throws Exception
	{
		// A wrong password makes the server refuse the login; the test checks the message, not the
		// exception type.
		StubSync.Settings().putString("settings_password", "wrong").commit();
		try
		{
			StubSync.Sync(null);
			fail();
		}
		catch (Exception ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().contains("Invalid user name, password or organization"));
		}
		StubSync.Settings().remove("settings_password").putBoolean("settings_get_blocks_async", false).commit();
		// FailingBlock = 1 makes the second of the two blocks fail, which the message reports as
		// Block[2/2]. Async blocks are off, so the blocks are requested one after the other.
		StubSync.Server().FailingBlock = 1;
		try
		{
			StubSync.Sync(null);
			fail();
		}
		catch (Exception ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().contains("Could not get Block[2/2]"));
		}
		finally
		{
			// Reset in finally, because the server lives on into the other tests.
			StubSync.Server().FailingBlock = -1;
		}
		// Even though the first block arrived before the failure, no tasks or users are left
		// stored.
		assertEquals(0, Database.GetInstance().QueryInt(-1, "SELECT COUNT(*) FROM Tasks"));
		assertEquals(0, Database.GetInstance().QueryInt(-1, "SELECT COUNT(*) FROM Users"));
	}
}
