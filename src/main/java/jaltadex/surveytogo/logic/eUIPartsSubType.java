/*
 * Identifiers for UI text slots that a survey can override. They cover none, the interview-stop
 * comment, the message shown when no more topics can be placed, and numbered reviewer slots for
 * custom data.
 */
package jaltadex.surveytogo.logic;

/**
 * The parts of a survey's UI that the survey may give its own text for.
 */
public enum eUIPartsSubType
{
	None,
	InterviewStopComment,
	QuestionPositionTopicsOnImageNoMoreTopics,
	/**
	 * Twelve text slots come first, then twelve integer slots, then three PII text slots and three
	 * PII integer slots. Their ordinals continue on from 3.
	 */
	ShowInReviewer_CustomData1, ShowInReviewer_CustomData2, ShowInReviewer_CustomData3, ShowInReviewer_CustomData4,
	ShowInReviewer_CustomData5, ShowInReviewer_CustomData6, ShowInReviewer_CustomData7, ShowInReviewer_CustomData8,
	ShowInReviewer_CustomData9, ShowInReviewer_CustomData10, ShowInReviewer_CustomData11, ShowInReviewer_CustomData12,
	ShowInReviewer_CustomDataInt1, ShowInReviewer_CustomDataInt2, ShowInReviewer_CustomDataInt3, ShowInReviewer_CustomDataInt4,
	ShowInReviewer_CustomDataInt5, ShowInReviewer_CustomDataInt6, ShowInReviewer_CustomDataInt7, ShowInReviewer_CustomDataInt8,
	ShowInReviewer_CustomDataInt9, ShowInReviewer_CustomDataInt10, ShowInReviewer_CustomDataInt11, ShowInReviewer_CustomDataInt12,
	ShowInReviewer_CustomDataPII1, ShowInReviewer_CustomDataPII2, ShowInReviewer_CustomDataPII3,
	ShowInReviewer_CustomDataPIIInt1, ShowInReviewer_CustomDataPIIInt2, ShowInReviewer_CustomDataPIIInt3
}
