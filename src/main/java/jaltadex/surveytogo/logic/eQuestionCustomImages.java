/*
 * Two name constants, one for the target picture and one for the pin.
 */
package jaltadex.surveytogo.logic;

/**
 * The names of a question's own images among its attachments.
 */
public enum eQuestionCustomImages
{
	dblTopicsOnImage_Target, dblTopicsOnImage_Pin
}
