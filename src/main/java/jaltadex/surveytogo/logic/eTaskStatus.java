/*
 * Six task states, running from assignment through completion to cancellation.
 */
package jaltadex.surveytogo.logic;

/**
 * Task states; the order matches the array of status texts.
 */
public enum eTaskStatus
{
	Assigned, InProgress, Completed, ReturnToSurveyor, CanceledBySubject, CancelRequest
}
