/*
 * Transfer kinds parsed by name. getValue is the ordinal, so reordering the constants changes
 * every value and index.
 */
package jaltadex.surveytogo.services.proxy;

/**
 * The kinds of files a package's blocks carry. Last only sizes the tables indexed by getValue.
 */
public enum eTransferItemType
{
	SurveyData, SubjectData, SubjectAnswerData, SubjectScoreData, SubjectAnswerDataURL, Attachment, AttachmentURL, BucketData, Last;

	public int getValue()
	{
		return ordinal();
	}
}
