/*
 * Empty interface: no callback methods are declared for implementers to supply.
 */
package jaltadex.surveytogo.userlogic.interfaces;

public interface IMapCallback
{
}
