/*
 * Callbacks through which a sync reports its progress; the file download calls carry a slot index
 * so a listener can follow each slot on its own.
 */
package jaltadex.surveytogo.services.helpers;

/**
 * Progress of a sync: blocks fetched, then URL files downloaded in up to four slots.
 */
public interface OnServerSyncProgress
{
	void SetBlockCount(int inBlockCount, boolean inHasURLs);

	void SetBlockDone();

	void SetFileDownloadCount(int inTotalCount);

	void SetFileDownloadStart(int inIndex, long inFileSize);

	void SetFileDownloadInitialize(int inIndex, int inAttachmentIndex);

	void SetFileDownloadEnd(int inIndex);

	void SetFileDownloadProgress(int inIndex, int inAttachmentIndex, long inCurr);

	void SetFileDownloadDone();
}
