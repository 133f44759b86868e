/*
 * Lets rows be handed to a typed upload handler without knowing its T; each subclass supplies the
 * call.
 */
package jaltadex.surveytogo.managers.extras;

import java.util.List;

/**
 * Hands misc-data rows to an upload handler without its object type.
 */
public abstract class TypeHelperBase
{
	public abstract boolean DoCallback(List<BaseMiscData> inData);
}
