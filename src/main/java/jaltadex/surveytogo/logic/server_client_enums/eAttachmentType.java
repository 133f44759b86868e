/*
 * The three media kinds an attachment can have: image, audio or video.
 */
package jaltadex.surveytogo.logic.server_client_enums;

public enum eAttachmentType
{
	Image, Audio, Video
}
