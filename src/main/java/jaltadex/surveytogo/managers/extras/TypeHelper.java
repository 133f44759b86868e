/*
 * Adapts stored misc-data records to a typed handler: DoCallback turns each record's DataXML into
 * a T through the handler's CreateObject, in input order, then hands the full list to the
 * handler's CallBack.
 */
package jaltadex.surveytogo.managers.extras;

import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

import java.util.ArrayList;
import java.util.List;

public final class TypeHelper<T extends XMLSerializable, E extends MiscDataUploadHandler<T>> extends TypeHelperBase 
{

	
	public TypeHelper(E inCallback) {
		mCallBack = inCallback;
	}
	
	private E mCallBack;

	@Override
	public boolean DoCallback(List<BaseMiscData> inData) {
		// Stays false if any record fails to parse or the callback throws, since the exception is
		// swallowed.
		boolean retVal = false;
        try{
			ArrayList<T> data = new ArrayList<T>();
			for (BaseMiscData item : inData){
				data.add(mCallBack.CreateObject(item.DataXML));
			}
			retVal = mCallBack.CallBack(data);
        } catch (Exception e) {
        }
		return retVal;
	}

	public boolean GetAsString(T inData,RefObject<String> outXML)
	{
		return inData.SaveToXML(outXML);
		
	}
}
