/*
 * Has no members, so every instance behaves the same as any other.
 */
package jaltadex.surveytogo.userlogic.interfaces;

public class UserSelectionOptions
{
}
