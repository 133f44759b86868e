/*
 * Class with no fields, so an instance of it carries no data.
 */
package jaltadex.surveytogo.userlogic.interfaces;

public class OnAnswerChangedParams
{
}
