/*
 * Item kinds known by their constant names, since ItemInfo parses them with valueOf and writes
 * them with toString.
 */
package jaltadex.surveytogo.services.proxy;

/**
 * The kinds of versioned items the client reports and the server may remove. Surveys,
 * attachments and synced subjects are known by a Guid, tasks and returned subjects by an int.
 */
public enum eItemType
{
	Survey, SyncedSubject, Subject, Task, Attachment
}
