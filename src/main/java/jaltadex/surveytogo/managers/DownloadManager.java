/*
 * Runs one download sync. PollServerBlocks asks the web service for a package built from the local
 * version lists, then fetches the package's blocks through GetBlock, either on this thread or on a
 * three-thread pool of BlockRunnable tasks. It appends consecutive parts of each item into one
 * temp file per item ID and type, then hands the package and those files to the managers and the
 * database in a fixed order. CallPollServerBlocks adds one extra run after a survey-load failure.
 * Temp files are tracked in a list that is cleared on each retry and at the end, and the current
 * subject is flagged at the start of every attempt and when the sync ends.
 * OnServerSyncProgressBase turns block and file events into primary and secondary progress values.
 */
package jaltadex.surveytogo.managers;

import android.content.Context;
import android.text.format.DateUtils;

import jaltadex.surveytogo.R;
import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.android.GenInfo;
import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.compatability.STGObjectsHashmap;
import jaltadex.surveytogo.logic.BucketSubjects;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.Subjects;
import jaltadex.surveytogo.logic.SurveyObjectCollection;
import jaltadex.surveytogo.logic.Utils;
import jaltadex.surveytogo.logic.eDeviceSetting;
import jaltadex.surveytogo.logic.eClientTypes;
import jaltadex.surveytogo.services.WebService;
import jaltadex.surveytogo.services.helpers.AuthInfoHeader;
import jaltadex.surveytogo.services.helpers.OnServerSyncProgress;
import jaltadex.surveytogo.services.proxy.ItemRemovingInfo;
import jaltadex.surveytogo.services.proxy.ItemRemovingInfos;
import jaltadex.surveytogo.services.proxy.ItemVerInfo;
import jaltadex.surveytogo.services.proxy.ItemVerInfos;
import jaltadex.surveytogo.services.proxy.TransferBlock;
import jaltadex.surveytogo.services.proxy.TransferItemInfo;
import jaltadex.surveytogo.services.proxy.TransferItemPart;
import jaltadex.surveytogo.services.proxy.eItemType;
import jaltadex.surveytogo.services.proxy.eTransferItemType;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** 
 * Download Manager
 * fetches the sync package and its blocks from the server and stores the data in the local database.
 * also controls the download process and notifies any listeners of download progress. 
 */
public class DownloadManager {
	/**
	 * Returns the numeric value of the platform enum; PollServerBlocks sends it to the server as
	 * the client type in the package request.
	 */
	public static int GetPlatformInt() {
		return GetPlatform().getValue();
	}

	public static eClientTypes GetPlatform() {
		// what kind of client are we?
		return eClientTypes.Android;
	}

	/** polls the server blocks, retrying once if a survey could not be loaded */ 
	public static boolean CallPollServerBlocks(Context inContext,
			OnServerSyncProgress inProgress,
			RefObject<AuthInfoHeader> outAuthInfoHeader) throws Exception {
		// PollServerBlocks either returns true or throws, so any normal return records the sync
		// user as the last online sync user.
		boolean retVal = false;
		try {
			retVal = PollServerBlocks(inContext, inProgress, outAuthInfoHeader);
			if (retVal) {
				// mark sync user name 
				Database.GetInstance().InsDeviceSetting(eDeviceSetting.LastOnlineSyncUser, "", LoginManager.getUserID());
			}
		} catch (Exception ex) {
			// Only an exception whose message starts with "Could not load survey" is logged and
			// followed by one more run. Any other exception, including one with a null message, is
			// rethrown unchanged. The second run sits inside the catch, so an exception from it
			// leaves this method.
			if (ex.getMessage() != null && ex.getMessage().startsWith("Could not load survey")) {
				Logger.LogError(R.string.ERROR_DM013E, new Object[]{Utils.GetException(ex)});
			} else {
				Logger.LogError(R.string.ERROR_DM014E);
				throw ex;
			}
			// for this specific exception, execute sync again.
			retVal = PollServerBlocks(inContext, inProgress, outAuthInfoHeader);
			if (retVal) {
				// mark sync user name 
				Database.GetInstance().InsDeviceSetting(eDeviceSetting.LastOnlineSyncUser, "", LoginManager.getUserID());
			}
		}
		return retVal;
	}

	/** mark that a sync is in progress on the current subject */
	private static void MarkSubjectDuringSync(String inExtraInfo) {
		// Every failure here, including one from the survey lookup, is swallowed so that marking
		// the subject can never stop a sync. It is called at the start of every attempt and again
		// from the finally block of PollServerBlocks.
		try {
			if (UILogic.GetInstance().GetCurrSurvey() != null) {
				if (UILogic.GetInstance().GetCurrSurvey().getCurrentSubject() != null) {
					// The flag and the emulator message carrying inExtraInfo are set only when
					// both a current survey and a current subject exist.
					UILogic.GetInstance().GetCurrSurvey().getCurrentSubject().setSurveySyncedWhileSubjectInProgress(true);
					UILogic.GetInstance().GetCurrSurvey().DoEmulatorMessage(String.format("Survey Synchronization in progress. ExtraInfo[%1$s]", inExtraInfo));
				}
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Get data blocks from the server. From each block, we will collect items and unify them into collections
	 * that contain 1 file per object (survey , subject content & so on)
	 * @param inContext ui context
	 * @param inProgress callback to inform progress bars
	 * @param outAuthInfoHeader return authentication state
	 * @return whether the operation was successful 
	 * @throws Exception
	 */
	public static boolean PollServerBlocks(Context inContext, OnServerSyncProgress inProgress, RefObject<AuthInfoHeader> outAuthInfoHeader) throws Exception {

		// The logic version is passed in by reference. The cookie, block count, item count and
		// server profile version are outputs of the package request; they then drive the block
		// fetch, the item count check and the profile update.
		RefObject<String> refLogicVer = new RefObject<String>(Utils.getLogicVersionNoRevision());
		RefObject<String> outCookie = new RefObject<String>(null);
		RefObject<Integer> outBlockCount = new RefObject<Integer>(null);
		RefObject<Integer> outItemCount = new RefObject<Integer>(null);
		RefObject<String> refServerProfileVersion = new RefObject<String>(null);
		// retVal is never changed after this line, so the method returns true or throws.
		boolean retVal = true;
		STGObjectsHashmap packageDS = null;
		boolean done = false;
		int retries = 0;
		RefObject<ItemRemovingInfos> outRemovingInfos;
		boolean DBError = false;
		// Cleared at the start so a header left from an earlier call is not read as this call's
		// authentication result.
		outAuthInfoHeader.argvalue = null;
		// Start time in milliseconds, used for elapsed-time reporting both in GetBlock and in the
		// final summary.
		long startDate = java.util.Calendar.getInstance().getTime().getTime();
		// Records every temp file created, so all of them can be deleted on a retry and in the
		// outer finally block.
		List<String> listOfFiles = new ArrayList<String>() ;
		// table to hold the files (temp names) for each ID and each item Type. Each table maps an item ID
		// to its transfer info (temp file name).
		List<HashMap<Guid, TransferItemInfo>> filesTable = new ArrayList<HashMap<Guid, TransferItemInfo>>(
				eTransferItemType.Last.getValue());
		try {
			// create the file structure for the receiving blocks
			for (int i = 0; i < eTransferItemType.Last.ordinal(); i++) {
				// One map per transfer item type, created up to Last's ordinal. Later lookups
				// index the list by getValue(), so each used type's value has to fall below that
				// ordinal.
				filesTable.add(new HashMap<Guid, TransferItemInfo>());
			}

			// retry up to 3 times
			while (!done && retries < 3) {
				// Up to three attempts. A pass leaves the loop by setting done, either after a
				// full unpack or on a null package. A local database read failure also leaves the
				// loop, through break with DBError set. An item count mismatch or a failed unpack
				// step leaves done false, and the next pass sends the higher retries value to the
				// server.
				MarkSubjectDuringSync("Starting Sync");
				// status update
				Logger.LogMessage(R.string.ERROR_DM015I, retries + 1,
						GenInfo.GetInstance().getGetBlocksASync(),
						GenInfo.GetInstance().getGetAttachmentsAsURL(),
						GenInfo.GetInstance().getGetSubjectAnswersAsURL());
				// Counts item parts across all blocks. It must equal the server's item count
				// before anything is unpacked.
				int readItemCount = 0;
				// Sums block sizes and is updated from pool threads, hence atomic. downloadedSize
				// is filled by the URL downloader and is only used for the summary log.
				AtomicLong ioTotalDownloaded = new AtomicLong(0);
				RefObject<AtomicLong> downloadedSize = new RefObject<AtomicLong>(new AtomicLong(0));
				RefObject<Boolean> refGetAttachmentsAsURL;
				RefObject<Boolean> refGetSubjectAnswersAsURL;
				RefObject<Boolean> refGetBlocksASync;
				String profileVersion;

				int client = GetPlatformInt();
				ItemVerInfos verInfos = Database.GetInstance()
						.GetSurveyVerInfos();
				List<ItemVerInfo> batchInfos = TaskManager.GetInstance()
						.GetBatchInfos();
				List<ItemVerInfo> attachmentInfo = AttachmentManager.GetInstance().GetCurrentAttachmentInfo();
				// If any of the three local version lists cannot be read, the loop ends with
				// DBError set. On the first pass packageDS is still null, which leads to the
				// database exception after the loop.
				if (verInfos == null || batchInfos == null || attachmentInfo == null) {
					DBError = true;
					break;
				}
				// Surveys, batches and attachments go to the server as one version list, and the
				// package is built against it.
				verInfos.addAll(batchInfos);
				verInfos.addAll(attachmentInfo);
				RefObject<Guid> surveyorID = new RefObject<Guid>(null);
				// Subject versions are added only when a surveyor ID is known. A failure of either
				// read ends the loop as a database error.
				if (UILogic.GetInstance().GetSurveyorID(surveyorID))
				{
					// read subjects versions of the server results managed by this user
					if (!Database.GetInstance().ReadServerResultsVersions(surveyorID.argvalue, verInfos)
							|| !Database.GetInstance().GetSyncedSubjectInfos(surveyorID.argvalue, verInfos))
					{
						DBError = true;
						break;
					}
				}
				verInfos.PrintDebug();
				outRemovingInfos = new RefObject<ItemRemovingInfos>(null);
				refGetAttachmentsAsURL = new RefObject<Boolean>(GenInfo.GetInstance().getGetAttachmentsAsURL());
				refGetSubjectAnswersAsURL = new RefObject<Boolean>(GenInfo.GetInstance().getGetSubjectAnswersAsURL());
				refGetBlocksASync = new RefObject<Boolean>(GenInfo.GetInstance().getGetBlocksASync());
				profileVersion = ProfileManager.GetInstance().GetVersion();
				// One request returns the package data set plus several outputs. The server may
				// change the URL and async flags through the ref objects, and it reports removals,
				// the cookie that names this transfer, the block and item counts, and its profile
				// version.
				packageDS = WebService.GetInstance().GetSurveyorPackageByVerBlocks(verInfos,
						refLogicVer,
						retries,
						client,
						GenInfo.GetInstance().getCutScales(),
						GenInfo.GetInstance().getPartialQuotas(),
						GenInfo.GetInstance().getQuotasInFile(),
						GenInfo.GetInstance().getBreakServerSubjectsToFiles(),
						profileVersion,
						refGetAttachmentsAsURL,
						refGetSubjectAnswersAsURL,
						refGetBlocksASync,
						outRemovingInfos,
						outCookie,
						outBlockCount,
						outItemCount,
						refServerProfileVersion,
						outAuthInfoHeader);
				if (packageDS != null) {
					Logger.LogMessage(R.string.ERROR_DM021I, outBlockCount.argvalue,
								outItemCount.argvalue,
								refGetBlocksASync.argvalue,
								refGetAttachmentsAsURL.argvalue,
								refGetSubjectAnswersAsURL.argvalue);
					// dump package to local database
					TransferBlock[] ioBlocks;
					int i;
					boolean useURLs;
					RandomAccessFile currFile = null;
					try {
						// When either URL flag is set, block progress is scaled to share the bar
						// with file downloads, and the server later receives a completion notice.
						useURLs = refGetAttachmentsAsURL.argvalue
								|| refGetSubjectAnswersAsURL.argvalue;
						if (outRemovingInfos != null && outRemovingInfos.argvalue != null) {
							outRemovingInfos.argvalue.PrintDebug();
						} else {
							Logger.AddDebugTrace("outRemovingInfos is null");
						}
						Logger.AddDebugTrace("Clearing old data");
						// Removals are applied before any new data is written, so items the server
						// dropped are gone before the package is merged. The two local removal
						// helpers log and swallow their own exceptions and accept a null removal
						// list.
						RemoveSyncedSubjects(outRemovingInfos.argvalue);
						RemoveSurveyItems(outRemovingInfos.argvalue);
						AttachmentManager.GetInstance().RemoveFiles(outRemovingInfos.argvalue);
						
						// clear old temp files
						DeleteFileList(listOfFiles);
						listOfFiles.clear();
						// clear blocks for each retry
						for (i = 0; i < eTransferItemType.Last.ordinal(); i++) {
							filesTable.get(i).clear();
						}
						// A failing progress callback is ignored, so the UI cannot stop the
						// download.
						try {
							if (inProgress != null) {
								inProgress.SetBlockCount(outBlockCount.argvalue, useURLs);
							}
						} catch (Exception ignore) {
						}
						// fetch the blocks and write them to temp files; when no (or not all) blocks
						// were received, go straight to the item count check
						fetchBlocks: {
							// With zero or fewer blocks nothing is fetched and readItemCount stays
							// 0. The count check then passes only if the server also reported zero
							// items.
							if (outBlockCount.argvalue <= 0)
								break fetchBlocks;

							Logger.LogMessage(R.string.ERROR_DM022I, outBlockCount.argvalue, outCookie.argvalue);

							// Fixed pool of three threads. The latch starts at the block count;
							// each successful BlockRunnable counts it down once, while a failing
							// one drains it to zero.
							ThreadPoolExecutor runner = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
									new LinkedBlockingQueue<Runnable>());
							final CountDownLatch latch = new CountDownLatch(outBlockCount.argvalue);
							AtomicInteger ioDownloadedBlockCount = new AtomicInteger(0);
							ioBlocks = new TransferBlock[outBlockCount.argvalue];
							// In serial mode the loop stops as soon as GetBlock reports that the
							// server has no unit for the cookie. Pool tasks use their own flag, so
							// submission to the pool is not stopped by it.
							RefObject<Boolean> outNoUnit = new RefObject<Boolean>(false);
							for (i = 0; i < outBlockCount.argvalue && !outNoUnit.argvalue; i++) {
								// The pool is used only when async is enabled and there are at
								// least two blocks. A single block is always fetched on this
								// thread, where an exception from GetBlock propagates to the catch
								// below.
								if (refGetBlocksASync.argvalue && outBlockCount.argvalue > 1) {
									// Run Async 
									runner.execute(new BlockRunnable(runner, latch, ioBlocks, inProgress, i, outBlockCount.argvalue, retries, startDate, outCookie.argvalue, refGetAttachmentsAsURL.argvalue,
											refGetSubjectAnswersAsURL.argvalue, refGetBlocksASync.argvalue, ioTotalDownloaded, ioDownloadedBlockCount, outAuthInfoHeader));
								} else {
									// run sync
									GetBlock(ioBlocks, inProgress, i, outBlockCount.argvalue, retries, startDate, outCookie.argvalue, refGetAttachmentsAsURL.argvalue,
											refGetSubjectAnswersAsURL.argvalue, refGetBlocksASync.argvalue, ioTotalDownloaded, ioDownloadedBlockCount, outNoUnit, outAuthInfoHeader);
								}
							}
							// Wait for all Blocks to download asynchronously 
							if (refGetBlocksASync.argvalue && outBlockCount.argvalue > 1) {
								// If the wait is interrupted, queued tasks are dropped while
								// running tasks continue. The block count check that follows then
								// fails.
								try {
									latch.await();
								} catch (InterruptedException ignore) {
									runner.getQueue().clear();
								}
							}
							// lets the pool's threads end once their blocks are done
							runner.shutdown();
							Logger.LogMessage(R.string.ERROR_DM023I);
							// Each successful GetBlock increments the counter, so any missing
							// block skips merging. A block can be missing through a failed fetch,
							// a missing unit or an interrupted wait. Example: 5 blocks with 4
							// downloaded logs DM019E and leaves readItemCount at 0. The item count
							// check then fails and the loop tries again, unless the server
							// reported zero items.
							if (outBlockCount.argvalue != ioDownloadedBlockCount.get()) {
								Logger.LogMessage(R.string.ERROR_DM019E, outBlockCount.argvalue, ioDownloadedBlockCount.get());
								break fetchBlocks;
							}

							// Merge all Blocks into the file table 
							Logger.AddDebugTrace("Start Writing Blocks");
							// Parts of one item arrive consecutively, possibly across block
							// boundaries, and are appended to the same temp file. A change of item
							// ID closes the current file and opens a new one. Example: blocks
							// holding parts A,A and A,B give two files: A with three parts and B
							// with one.
							Guid lastPartID = Guid.Empty;
							for (TransferBlock blk : ioBlocks) {
								for (TransferItemPart item : blk.GetParts()) {
									readItemCount++;
									if (!item.GetItemID().equals(lastPartID)) {
										// another part - close the previous and
										// start a new one
										if (currFile != null) {
											currFile.close();
											currFile = null;
										}
										// A part whose ID already has a file for its type is
										// counted but not written. Because lastPartID is not
										// updated, each following part of that ID also takes this
										// branch and is skipped.
										if (filesTable.get(item.GetType().getValue()).containsKey(item.GetItemID())) {
											// entry with same ID - skip
											continue;
										}
										lastPartID = item.GetItemID();
										// Each item gets a fresh cache temp path. The path is
										// stored both in the type's map and in listOfFiles, so the
										// file is deleted at the end.
										String cacheTmpFileName = FileManager.GetInstance().GetCacheTempFilePath();
										filesTable.get(item.GetType().getValue()).put(lastPartID,
												new TransferItemInfo(lastPartID, cacheTmpFileName,
														item.GetVersion(),
														item.GetType(),
														true));
										currFile = new RandomAccessFile(cacheTmpFileName, "rw");
										listOfFiles.add(cacheTmpFileName);
									}
									currFile.write(item.GetPartData(), 0,
											item.GetPartData().length);
								}
							}

							// Closes the file of the last item, which no later ID change would
							// close.
							if (currFile != null) {
								currFile.close();
								currFile = null;
							}
							Logger.LogMessage(R.string.ERROR_DM024I);
						}

						// URL items are downloaded and the package applied only when every part
						// the server announced was read. Otherwise DM018E is logged, done stays
						// false and the loop tries again.
						if (outItemCount.argvalue == readItemCount) {

							// get URL content into files
							done = URLDownloader
									.GetInstance()
									.HandleTransferItems(
											filesTable,
											inProgress,
											downloadedSize);
							if (done) {
								// tell the server that the blocks were collected
								if (useURLs || refGetBlocksASync.argvalue) {
									WebService
											.GetInstance()
											.UpdateSurveyorsSyncCompleted(
													outCookie.argvalue,
													outAuthInfoHeader);
								}
								Logger.LogMessage(R.string.ERROR_DM027I);
								
								// Update all synchronized data from the package before handling external files (attachments & answers, bucket files data, subject's data)
								LoginManager.GetInstance().Update(packageDS);
								LocationPropsManager.GetInstance().Update(packageDS);
								WebInstancePropsMgr.GetInstance().Update(packageDS);
								AssigningMgr.GetInstance().Update(packageDS);
								BucketManager.GetInstance().UpdateBucketsFromServerDS(Guid.Empty, filesTable.get(eTransferItemType.BucketData.getValue()), null, null, packageDS);
								TaskManager.GetInstance().Update(packageDS, outRemovingInfos.argvalue);
								ProfileManager.GetInstance().Update(packageDS, refServerProfileVersion.argvalue);

								// clear state before completing the files operation
								done = false;
								// handle the files:
								if (!AttachmentManager.GetInstance().ClearAndInsert(packageDS, filesTable))
								{
									Logger.LogMessage(R.string.ERROR_DM020E);
								} else if (!ExtractSurveysFromPackage(
										packageDS,
										filesTable
												.get(eTransferItemType.SurveyData
														.getValue()))) {
									Logger.LogMessage(R.string.ERROR_DM007E);
								} else if (!AttachmentManager.GetInstance().HandleFiles(filesTable
												.get(eTransferItemType.Attachment
														.getValue()))) {
									Logger.LogMessage(R.string.ERROR_DM008E,  eTransferItemType.Attachment);
								} else if (!AttachmentManager.GetInstance().HandleFiles(filesTable
												.get(eTransferItemType.AttachmentURL
														.getValue()))) {
									Logger.LogMessage(R.string.ERROR_DM008E,  eTransferItemType.AttachmentURL);
								} else if (!ExtractServerSubjectFromPackage(
										packageDS, outRemovingInfos.argvalue,
										filesTable)) {
									Logger.LogMessage(R.string.ERROR_DM009E);
								} else {
									// The summary reports block bytes, URL-downloaded bytes and
									// the seconds elapsed since startDate.
									long endDate = new Date().getTime();
									Logger.LogMessage(R.string.ERROR_DM010I,
											Utils.GetFileSizeString(ioTotalDownloaded.get()),
											Utils.GetFileSizeString(downloadedSize.argvalue.get()),
											DateUtils.formatElapsedTime((endDate - startDate) / 1000));
									done = true;
								}
							} else {
								Logger.LogMessage(R.string.ERROR_DM017E);
							}
						} else {
							Logger.LogMessage(R.string.ERROR_DM018E, outItemCount.argvalue, readItemCount);
						}
					} catch (Exception ex) {
						// Any exception during unpacking is logged and rethrown, which ends all
						// remaining attempts. The finally block still closes an open temp file.
						Logger.LogError(R.string.ERROR_DM006E);
						throw ex;
					} finally {
						if (currFile != null) {
							currFile.close();
							currFile = null;
						}
					}
				} else {
					// print error message
					Logger.LogMessage(R.string.ERROR_DM005W,
							outAuthInfoHeader.argvalue != null ? outAuthInfoHeader.argvalue.GetErrorMessage() : null);
					done = true;
				}
				// retries counts attempts and is also sent in the next package request and passed
				// to each block fetch.
				retries++;
			}
			// After the loop, a null package means either a local database read failure or a
			// failed server request. A non-null package with done false means no attempt finished
			// unpacking. packageDS holds the package of the last attempt that ran.
			if (packageDS == null) {
				// current package is null, there was an error
				if (DBError) {
					Logger.LogError(R.string.ERROR_DM016E);
					throw (new Exception("Could not read syncing information from database"));
				} else {
					Logger.LogError(R.string.ERROR_DM004E,
							new Object[]{outAuthInfoHeader.argvalue != null ? outAuthInfoHeader.argvalue.GetErrorMessage() : null});
					throw (new Exception(String.format("Could not retrieve package from server %s",
							outAuthInfoHeader.argvalue != null ? outAuthInfoHeader.argvalue.GetErrorMessage() : null)));
				}
			} else {
				if (!done) {
					Logger.LogError(R.string.ERROR_DM003E);
					throw new Exception("could not unpack package");
				}
			}
		} catch (Exception ex) {
			// Every failure is logged here once more before being rethrown. The finally block then
			// deletes all recorded temp files and flags the current subject with "Sync Finished".
			Logger.LogError(R.string.ERROR_DM002E, new Object[]{Utils.GetException(ex)});
			throw ex;
		} finally {

			// clear leftovers holding temp files 
			DeleteFileList(listOfFiles);
			MarkSubjectDuringSync("Sync Finished");
		}
		return retVal;
	}

	/**
	 * Fetches block inIndex into ioBlocks[inIndex]. It is called directly in serial mode and from
	 * BlockRunnable on pool threads, so it touches only its own array slot plus the atomic
	 * counters and the progress callback.
	 */
	private static boolean GetBlock(TransferBlock[] ioBlocks, OnServerSyncProgress inProgress, int inIndex, int inTotalBlockCount, int inRetry, long inStartDate, String inCookie,
			boolean inGetAttachmentsAsURL, boolean inGetSubjectAnswersAsURL, boolean inGetBlocksASync,
			AtomicLong ioTotalDownloaded, AtomicInteger ioDownloadedBlockCount, RefObject<Boolean> outNoUnit, RefObject<AuthInfoHeader> outAuthInfoHeader) throws Exception {
		TransferBlock block = null;
		boolean retVal = false;
		// bRetry counts tries. The loop also ends, with block still null, once the server sets
		// outNoUnit.
		int bRetry = 0;
		long threadID = Thread.currentThread().getId();
		outNoUnit.argvalue = false;
		while (block == null && !outNoUnit.argvalue && bRetry < 3) {
			try {
				Logger.AddDebugTrace("Thread[%1$s] Fetching Block[%2$s/%3$s]", threadID, inIndex + 1, inTotalBlockCount);
				block = WebService.GetInstance().GetBlock(inCookie,
						inIndex,
						inGetAttachmentsAsURL,
						inGetSubjectAnswersAsURL,
						inGetBlocksASync, outNoUnit,
						outAuthInfoHeader);
				// A null block without the no-unit flag is turned into an exception, so it is
				// retried like a network failure.
				if (block == null && !outNoUnit.argvalue) {
					throw new Exception("Block is NULL!");
				}
			} catch (Exception ex) {
				Logger.LogException(String.format("Thread[%5$s], While getting Block[%1$s/%2$s], Unit[%3$s], Retry[%4$s]",
										inIndex + 1, inTotalBlockCount, inCookie, bRetry, threadID), ex);
				// wait for a second and try again
				if (bRetry == 2) {
					throw new Exception(String.format("Thread[%4$s] Could not get Block[%1$s/%2$s], Unit[%3$s]",
							inIndex + 1, inTotalBlockCount, inCookie, threadID), ex);
				} else {
					Thread.sleep(1000);
				}
			}
			bRetry++;
		}
		// Only a received block fills its slot and increments the shared counter, which the caller
		// compares with the block count. The total size and the progress callback are also shared
		// across threads, which is why atomics and a synchronized SetBlockDone are used.
		if (block != null) {
			ioBlocks[inIndex] = block;
			ioDownloadedBlockCount.incrementAndGet();
			if (inProgress != null) {
				inProgress.SetBlockDone();
			}
			ioTotalDownloaded.addAndGet(block.GetSize());
			if (GenInfo.IsDebug()) {
				Logger.AddDebugTrace("Thread[%1$s] Got Block[%2$s/%3$s], Downloaded[%4$s], Elapsed time[%5$s], Block Info:[%6$s]",
						threadID, inIndex + 1, inTotalBlockCount, Utils.GetFileSizeString(ioTotalDownloaded.get()),
						DateUtils.formatElapsedTime((new Date().getTime() - inStartDate) / 1000), block.toString());
			}
			retVal = true;
		} else {
			// Didn't get the block(s)
			if (outNoUnit.argvalue) {
				Logger.LogMessage(R.string.ERROR_DM012W, inRetry, inCookie, inIndex + 1, inTotalBlockCount);
			} else {
				Logger.LogMessage(R.string.ERROR_DM011E, inRetry, inCookie, inIndex + 1, inTotalBlockCount);
			}
		}
		return retVal;
	}

	/**
	 * Stores subjects returned from the server. Each subject is marked through HandleSubject, and
	 * the old server results for those IDs and for removed subjects are deleted. The new subjects
	 * are then inserted, and answers and scores are loaded from temp files using the new ID
	 * mapping. Last, the parent IDs of returned subjects are fixed.
	 */
	private static boolean ExtractServerSubjectFromPackage(STGObjectsHashmap inPackageDS, ItemRemovingInfos inRemovingInfos, List<HashMap<Guid, TransferItemInfo>> inFilesTable) {
		// subjects come either from the transferred files or inline in the package;
		// each one is marked as returned to the surveyor
		Subjects subjects = null;
		List<Integer> subjectsToDelete = new ArrayList<Integer>();
		List<Integer> serverIDs = new ArrayList<Integer>();
		Guid surveyorID;
		// Guid.Empty stands as the surveyor ID when no surveyor is set.
		if (UILogic.GetInstance().GetSurveyor() != null)
		{
			// Get Surveyor ID
			surveyorID = UILogic.GetInstance().GetSurveyor().getID();
		} else
		{
			surveyorID = Guid.Empty;
		}
		BucketSubjects bucketSubjects = null;
		boolean loadError = false;
		// Subject removals from the server join the delete list alongside the IDs of returned
		// subjects.
		if (inRemovingInfos != null)
		{
			for (ItemRemovingInfo removInf : inRemovingInfos)
			{
				if (removInf.GetType() == eItemType.Subject)
				{
					subjectsToDelete.add(removInf.GetItemIDInt());
				}
			}
		}
		// extract the Subjects
		HashMap<Guid, TransferItemInfo> subjectFiles = inFilesTable.get(eTransferItemType.SubjectData.getValue());
		// The two sources are exclusive. When any subject files arrived, the package's "Subjects"
		// table is not read.
		if (subjectFiles != null && subjectFiles.size() > 0) {
			// get subjects from the files
			subjects = new Subjects();
			for (TransferItemInfo transItem : subjectFiles.values()) {
				if (transItem != null) {
					File xmlFile = new File(transItem.FileName);
					try {
						// Each subject is passed to HandleSubject as it is parsed. A file that
						// fails to parse sets loadError, but the remaining files are still read.
						subjects.IterXml(xmlFile, new SurveyObjectCollection.ObjectHandler<Subject>() {
							@Override
							public boolean ObjectReady(Subject inObj) {
								HandleSubject(inObj, subjectsToDelete, serverIDs, surveyorID);
								return true;
							}
						});
					} catch (Exception e) {
						Logger.LogException("ExtractServerSubjectFromPackage error loading subjects", e);
						loadError = true;
					}
					// Each subject file is deleted after reading, whether or not parsing
					// succeeded.
					xmlFile.delete();
				}
			}
		} else {
			if (inPackageDS.containsKey("Subjects")) {
				// first handle the subject object, so the corresponding answers could be reviewed
				subjects = (Subjects) inPackageDS.get("Subjects");
				for (Subject subj : subjects) {
					HandleSubject(subj, subjectsToDelete, serverIDs, surveyorID);
				}
			}
		}
		if (inPackageDS.containsKey("BucketSubjects"))
		{
			bucketSubjects = (BucketSubjects) inPackageDS.get("BucketSubjects");
		}
		// first, delete results associated with these subjects' server ID - 
		// their information will be replaced with the new one
		Database.GetInstance().DeleteServerResults(Utils.ToIntArray(subjectsToDelete));
		// insert subjects, store the mapping between the orig subj ID & the
		// inserted
		Hashtable<Integer, Integer> ioServerIDtoSubjectID = new Hashtable<Integer, Integer>();
		// The insert fills these maps. The answer and score loaders use the server-ID map to
		// attach their rows to the newly inserted subjects.
		Hashtable<Integer, Integer> ioOriginalIDtoSubjectID = new Hashtable<Integer, Integer>();
		Hashtable<Guid, Guid> ioExistingSurveyorIDs = new Hashtable<Guid, Guid>();
		if (subjects != null && subjects.size() > 0) {
			Database.GetInstance().AddServerResults(subjects, bucketSubjects, ioServerIDtoSubjectID, ioOriginalIDtoSubjectID, ioExistingSurveyorIDs,
					true);
		}
		// Answers and scores are loaded only when subjects came as files.
		if (subjectFiles != null && subjectFiles.size() > 0) {
			File temp;
			HashMap<Guid, TransferItemInfo> subjectAnswersFiles = inFilesTable.get(eTransferItemType.SubjectAnswerData.getValue());
			HashMap<Guid, TransferItemInfo> subjectScoresFiles = inFilesTable.get(eTransferItemType.SubjectScoreData.getValue());
			HashMap<Guid, TransferItemInfo> subjectAnswersUrls = inFilesTable.get(eTransferItemType.SubjectAnswerDataURL.getValue());
			HashMap<Integer, Integer> subjectIdsToAnswerDataCount = new HashMap<Integer, Integer>();
			// insert answer data by subject - 
			HandleTransferItemsSubjectAnswers(subjectAnswersFiles, subjectIdsToAnswerDataCount, ioServerIDtoSubjectID, true);
			HandleTransferItemsSubjectAnswers(subjectAnswersUrls, subjectIdsToAnswerDataCount, ioServerIDtoSubjectID, false);
			// One log entry is added per counted subject that can be found. A failure while
			// logging is ignored, so it cannot stop the import.
			if (subjects != null && subjects.size() > 0 && subjectIdsToAnswerDataCount != null) {
				for (Map.Entry<Integer, Integer> item : subjectIdsToAnswerDataCount.entrySet()) {
					try {
						Subject s = subjects.GetBySubjectID(item.getKey());
						if (s != null)
						{
							SubjectLogManager.GetInstance().AddLog(SubjectLogManager.eSubjectLogAction.ReturnedToSurveyorSubjectAnswers, s.getSurveyID(),
										s.GetDisplayDeviceIndex(),
										String.format("SubjectAnswerCount[%3$s]", s.getServerID(), s.getID(), item.getValue()));
						}
					} catch (Exception ex) {
						// swallow this
					}
				}
				Logger.LogMessage(R.string.ERROR_DM028I, subjects.size());
			}
			// and now insert the scores
			for (TransferItemInfo scoreItemInfo : subjectScoresFiles.values()) {
				if (scoreItemInfo != null) {
					temp = new File(scoreItemInfo.FileName);
					Database.GetInstance().InsertSubjectScoresFromFile(temp, ioServerIDtoSubjectID);
					temp.delete();
				}
			}
		}
		// fix the parent IDs of the returned subjects
		if (serverIDs.size() > 0) {
			FixParentIDs(Utils.ToIntArray(serverIDs));
		}
		// False when a subject file could not be read; the subjects read are still stored.
		return !loadError;
	}

	/**
	 * Loads each non-null answer temp file into the database and then deletes it. A null or empty
	 * map does nothing.
	 */
	private static void HandleTransferItemsSubjectAnswers(HashMap<Guid, TransferItemInfo> inTransferItems, HashMap<Integer, Integer> ioSubjectIdsToAnswerDataCount,
			Hashtable<Integer, Integer> ioServerIDtoSubjectID, boolean inUseNames) {

		if (inTransferItems != null && inTransferItems.size() > 0) {
			for (TransferItemInfo answerItemInfo : inTransferItems.values()) {
				if (answerItemInfo != null) {
					File temp = new File(answerItemInfo.FileName);
					Database.GetInstance().InsertSubjectAnswersFromFile(temp, ioSubjectIdsToAnswerDataCount, ioServerIDtoSubjectID, inUseNames);
					temp.delete();
				}
			}
		}
	}

	/**
	 * Marks a subject as returned to the surveyor. Its current ID becomes its server ID, its
	 * completed state moves into the first-open-after-return flag and completed is cleared, the
	 * surveyor is set, and dirty is cleared. The ID is added to both the delete list and the
	 * parent-fix list.
	 */
	private static void HandleSubject(Subject inSubject, List<Integer> ioSubjectsToDelete, List<Integer> ioServerIDs, Guid inSurveyorID) {
		int subjectID = inSubject.getID();
		ioSubjectsToDelete.add(subjectID);
		inSubject.setFirstTimeOpenedAfterReturnedWasCompleted(inSubject.getCompleted());
		inSubject.SetSurveyorID(inSurveyorID);
		inSubject.setCompleted(false);
		inSubject.setFirstTimeOpenedAfterReturned(true);
		inSubject.setIsReturned(true);
		inSubject.setServerID(subjectID);
		inSubject.setIsDirty(false);
		ioServerIDs.add(subjectID);
	}

	/**
	 * Reads the local subject ID for each server ID, then passes the two ID lists, built in
	 * matching order from one map, to the parent update. If the read fails, nothing is changed and
	 * false is returned.
	 */
	private static boolean FixParentIDs(int[] inServerIDs) {
		boolean retVal = false;
		HashMap<Integer, Integer> dicSubjectIDServerID = new HashMap<Integer, Integer>();
		if (Database.GetInstance().SelSubjectIDServerID(inServerIDs,
				dicSubjectIDServerID)) {
			ArrayList<Integer> subjIDs = new ArrayList<Integer>();
			ArrayList<Integer> serverIDs = new ArrayList<Integer>();
			for (Map.Entry<Integer, Integer> e : dicSubjectIDServerID.entrySet()) {
				subjIDs.add(e.getKey());
				serverIDs.add(e.getValue());
			}
			Database.GetInstance().UpdateChildSubjectsParentID(
					Utils.ToIntArray(serverIDs),
					Utils.ToIntArray(subjIDs));
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Calls the private version with a null table, which does no work there and returns true.
	 */
	public static boolean ExtractSurveysFromPackage(STGObjectsHashmap inPackageDS) throws Exception {
		return ExtractSurveysFromPackage(inPackageDS, null);
	}


	/**
	 * Deletes each survey the server marked for removal. An exception stops the remaining
	 * deletions and is logged, not thrown.
	 */
	private static void RemoveSurveyItems(ItemRemovingInfos inRemoveInfos) {
		try
		{
			if (inRemoveInfos != null && inRemoveInfos.size() > 0)
			{
					for (ItemRemovingInfo removeInfo : inRemoveInfos)
					{
						if (removeInfo.GetType() == eItemType.Survey)
						{
								SurveyManager.GetInstance().DeleteSurvey(removeInfo.GetItemID());
						}
					}
			}
		} catch (Exception ex)
		{
			Logger.LogException("RemoveSurveyItems", ex);
		}
	}

	/**
	 * Deletes each synced subject the server marked for removal. An exception stops the remaining
	 * deletions and is logged, not thrown.
	 */
	private static void RemoveSyncedSubjects(ItemRemovingInfos inRemoveInfos) {
		try {
			if (inRemoveInfos != null && inRemoveInfos.size() > 0) {
				for (ItemRemovingInfo removeInfo : inRemoveInfos) {
					if (removeInfo.GetType() == eItemType.SyncedSubject) {
						// delete the subject previously syncronized (supervisor
						// in some cases)
						Database.GetInstance().DeleteSyncedBySupervisor(removeInfo.GetItemID());
					}
				}
			}
		} catch (Exception ex) {
			Logger.LogException("RemoveSyncedSubjects", ex);
		}
	}

	/**
	 * Each received survey is deleted and then added again from its temp file. The first exception
	 * stops the loop and makes the result false; surveys handled before it stay replaced.
	 */
	private static boolean ExtractSurveysFromPackage(STGObjectsHashmap inPackageDS, HashMap<Guid, TransferItemInfo> inSurveyTable) {
		boolean programException = false;
		if (inSurveyTable != null) {

			try {
				for (Guid srvID : inSurveyTable.keySet()) {
					// delete the survey and then add it
					SurveyManager.GetInstance().DeleteSurvey(srvID);
					String srvTempPath = inSurveyTable.get(srvID).toString();
					SurveyManager.GetInstance().AddSurvey(srvID, srvTempPath);
				}
			} catch (Exception ex) {
				Logger.LogError(R.string.ERROR_DM001E, new Object[]{Utils.GetException(ex)});
				programException = true;
			}

		}
		return !programException;
	}

	/** deletes the given files if they exist */
	private static void DeleteFileList(List<String> inList) {
		// Files already gone are skipped, so the same list can be passed here more than once, as
		// on a retry and again in the finally block.
		for (String s : inList) {
			if (FileManager.GetInstance().FileExists(s)) {
				FileManager.GetInstance().DeleteFile(s);
			}
		}
	}

	/**
	 * Maps sync events to two progress bars. The primary bar tracks blocks. When URLs are in use,
	 * blocks fill the first kFileParts (50) of a 100-point scale and file downloads fill the rest.
	 * Secondary reports go to file slots 0 to 3. Subclasses implement only the two Report methods.
	 */
	public abstract static class OnServerSyncProgressBase implements OnServerSyncProgress {

		private int mBlockCount;
		private float mBlockFactor;
		private int mCurrBlock;
		/**
		 * Half of the 100-point primary scale; also the starting point for file progress.
		 */
		private final int kFileParts = 50; 
		private float mFileFactor;
		/**
		 * Per-slot sizes. The arrays are created with length 4 in SetBlockCount, so inIndex must
		 * be 0 to 3 and SetBlockCount must run before any file event.
		 */
		private long[] mCurrFileTotalSize;
		private int mCompletedFileCount;
		private int mTotalFileDownloadProgress;
		private String[] mCurrFileTotalSizeString;
		private int mTotalFilesCount;

		public OnServerSyncProgressBase() {
			mBlockFactor = 1;
			mFileFactor = 1;
		}

		@Override
		public void SetBlockCount(int inBlockCount, boolean inHasURLs) {
			mCurrBlock = 0;
			mCompletedFileCount = 0;
			mTotalFilesCount = 0;
			mCurrFileTotalSize = new long[4];
			mCurrFileTotalSizeString = new String[4];
			mTotalFileDownloadProgress = kFileParts;
			if (inHasURLs) {
				// Example: 10 blocks with URLs give a factor of 5.0 on a 0 to 100 scale. Without
				// URLs the factor is left unchanged (1 from the constructor) and the maximum is
				// the block count.
				mBlockFactor = (float) kFileParts / inBlockCount;
				mBlockCount = 100;
				ReportPrimary(0, 100);
			} else {
				mBlockCount = inBlockCount;
				// Without URLs the maximum is the block count, as each finished block reports.
				ReportPrimary(0, inBlockCount);
			}
		}

		@Override
		public synchronized void SetBlockDone() {
			// Synchronized because pool threads call it. The post-increment means the n-th call
			// reports (n-1) times the factor; with factor 5 the ten calls report 0, 5, ..., 45.
			ReportPrimary((int) ((mCurrBlock++) * mBlockFactor), mBlockCount);
		}

		@Override
		public void SetFileDownloadCount(int inTotalCount) {
			// Example: 20 files give 2.5 points each, spreading file completion from 50 toward
			// 100.
			mFileFactor = (float) kFileParts / inTotalCount;
			mTotalFilesCount = inTotalCount;
			mCompletedFileCount = 0;
		}

		@Override
		public void SetFileDownloadStart(int inIndex, long inFileSize) {
			mCurrFileTotalSizeString[inIndex] = Utils.GetFileSizeString(inFileSize);
			mCurrFileTotalSize[inIndex] = inFileSize;
		}

		@Override
		public void SetFileDownloadInitialize(int inIndex, int inAttachmentIndex) {
			ReportSecondary(mTotalFileDownloadProgress, inIndex, 0, String.format("Attachment [%1$s/%2$s] Initializing", inAttachmentIndex + 1,
					mTotalFilesCount));
		}

		@Override
		public synchronized void SetFileDownloadEnd(int inIndex) {
			// Example: with 20 files, the 4th to end sets progress to 4*2.5+50 = 60. A report is
			// sent, with slot progress -1, only while fewer than 4 files remain; after the 17th,
			// 20-17 = 3, so it reports.
			mTotalFileDownloadProgress = (int) ((++mCompletedFileCount) * mFileFactor) + kFileParts;
			if (mTotalFilesCount - mCompletedFileCount < 4) {
				ReportSecondary(mTotalFileDownloadProgress, inIndex, -1, "");
			}
		}

		@Override
		public void SetFileDownloadProgress(int inIndex, int inAttachmentIndex, long inCurr) {
			// Calculate percent within single file
			float percent = (float) inCurr / mCurrFileTotalSize[inIndex];
			ReportSecondary(mTotalFileDownloadProgress, inIndex, (int) (99 * percent), String.format(Locale.US, "Attachment [%1$s/%2$s] %3$2.2f%% [%4$4s/%5$4s] ",
					inAttachmentIndex + 1, mTotalFilesCount, 100 * percent, Utils.GetFileSizeString(inCurr), mCurrFileTotalSizeString[inIndex]));
		}

		@Override
		public void SetFileDownloadDone() {
			// Reports one more file step with the finalizing message on slot 0, then sends -1 to
			// slots 1 to 3.
			ReportSecondary((int) (mTotalFileDownloadProgress + mFileFactor), 0, 100, "Finalizing Download Process");
			for (int i = 1; i < 4; i++) {
				ReportSecondary((int) (mTotalFileDownloadProgress + mFileFactor), i, -1, "");
			}
		}

		public abstract void ReportPrimary(int inProgress, int inMaxProgress);

		public abstract void ReportSecondary(int inProgress, int inFileIndex, int inFileProgress, String inMessage);
	}

	/**
	 * Pool task for one block. It shares the block array, counters, latch and executor with
	 * PollServerBlocks.
	 */
	private static class BlockRunnable implements Runnable
	{
		private final ThreadPoolExecutor mRunner;
		private CountDownLatch mLatch;
		private TransferBlock[] mIoBlocks;
		private OnServerSyncProgress mProgress;
		private int mIndex;
		private int mTotalBlockCount;
		private int mRetry;
		private long mStartDate;
		private String mCookie;
		private boolean mGetAttachmentsAsURL;
		private boolean mGetSubjectAnswersAsURL;
		private boolean mGetBlocksASync;
		private AtomicLong mTotalDownloaded;
		private AtomicInteger mDownloadedBlockCount;
		private RefObject<AuthInfoHeader> mOutAuthInfoHeader;

		BlockRunnable(ThreadPoolExecutor inRunner, CountDownLatch inLatch, TransferBlock[] ioBlocks, OnServerSyncProgress inProgress, int inIndex, int inTotalBlockCount, int inRetry, long inStartDate,
				String inCookie, boolean inGetAttachmentsAsURL, boolean inGetSubjectAnswersAsURL, boolean inGetBlocksASync, AtomicLong inTotalDownloaded, AtomicInteger ioDownloadedBlockCount,
				RefObject<AuthInfoHeader> outAuthInfoHeader)
		{
			mRunner = inRunner;
			mLatch = inLatch;
			mIoBlocks = ioBlocks;
			mProgress = inProgress;
			mIndex = inIndex;
			mTotalBlockCount = inTotalBlockCount;
			mStartDate = inStartDate;
			mCookie = inCookie;
			mGetAttachmentsAsURL = inGetAttachmentsAsURL;
			mGetSubjectAnswersAsURL = inGetSubjectAnswersAsURL;
			mGetBlocksASync = inGetBlocksASync;
			mTotalDownloaded = inTotalDownloaded;
			mDownloadedBlockCount = ioDownloadedBlockCount;
			mOutAuthInfoHeader = outAuthInfoHeader;
			mRetry = inRetry;
		}

		@Override
		public void run()
		{
			boolean retVal = false;
			try
			{
				RefObject<Boolean> outNoUnit = new RefObject<Boolean>(false);
				// Exceptions from GetBlock are caught here, so a block that failed all three tries
				// is handled like one with no unit.
				retVal = DownloadManager.GetBlock(mIoBlocks, mProgress, mIndex, mTotalBlockCount, mRetry, mStartDate, mCookie, mGetAttachmentsAsURL, mGetSubjectAnswersAsURL, mGetBlocksASync,
						mTotalDownloaded, mDownloadedBlockCount, outNoUnit, mOutAuthInfoHeader);
			} catch (Exception ex)
			{

			}
			if (retVal)
			{
				mLatch.countDown();
			} else
			{
				// a failed block aborts the remaining downloads and releases the waiting thread
				mRunner.getQueue().clear();
				// Counting the latch down to zero lets the waiting thread return at once. The
				// block counter then shows the shortfall to PollServerBlocks.
				while (mLatch.getCount() > 0)
				{
					mLatch.countDown();
				}
			}
		}

	}
}
