/*
 * Enum without constants; nothing of this type can be created except null.
 */
package jaltadex.surveytogo.userlogic.interfaces;

public enum eUploadOfStoppedInterviewStatus
{
}
