/*
 * Holds a typed list of XML-serializable items and loads or saves them as XML. Subclasses supply
 * the collection element name, a factory for empty items and an array view; each item supplies its
 * own element name and reads and writes its own fields.
 */
package jaltadex.surveytogo.services.helpers;

import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.compatability.XmlWriter;

import java.util.ArrayList;
import java.util.List;

public abstract class XMLSerializableCollection<T extends XMLSerializable> extends ArrayList<T> {

    // //////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    // //////////////////////////////////////////////////////////////////////////////////
    public XMLSerializableCollection() {

    }

    public XMLSerializableCollection(List<T> inItems)
    {
    	this.addAll(inItems);
    }
    /**
     * Appends to any items already present rather than replacing them, as do the other load
     * methods.
     */
    public final void LoadFromXML(String inXML) throws Exception 
    {
    	XmlReader reader = new XmlReader(inXML);
    	LoadFromXML(reader);
    }
    
    public final void LoadFromXMLNoCollection(String inXML) throws Exception 
    {
    	XmlReader reader = new XmlReader(inXML);
    	LoadFromXMLNoCollection(reader);
    }

    /**
     * Reads every element named by the item's object name after the current position, with no
     * surrounding collection element needed.
     */
    public final void LoadFromXMLNoCollection(XmlReader inReader) throws Exception 
    {
    	
		XmlReader objReader;

        // This first object only provides the element name to search for; a fresh object is
        // created for each match, so added items are never shared.
        T obj = CreateNewObject();
        while (inReader.ReadToFollowing(obj.GetObjectName()))
        {
			obj = CreateNewObject();
			objReader = inReader.ReadSubtree();	                
            obj.LoadFromXML(objReader);
            this.add(obj);
        }
    	
    }
    
    public final void LoadFromXML(XmlReader inReader) throws Exception 
    {
		XmlReader collRdr;
		XmlReader objReader;

        T obj = CreateNewObject();
        // If no collection element is found, nothing is loaded and no error is raised.
        if (inReader.ReadToFollowing(GetCollectionName()))
        {
			collRdr = inReader.ReadSubtree();
			boolean hasColl = false; 
            while (collRdr.ReadToFollowing(obj.GetObjectName()))
            {
                hasColl = true;
                obj = CreateNewObject();
				objReader = collRdr.ReadSubtree();	                
                obj.LoadFromXML(objReader);
                this.add(obj);
            }
            // An empty collection element yields no items, and the outer reader is moved on by one
            // node.
            if (!hasColl){
            	inReader.next();
            }
        }
    	
    }
    
    
    /**
     * Builds a standalone document: the collection element wrapping each item's XML, in list
     * order.
     */
    public final String SaveToXML() throws Exception
    {
        XmlWriter Serializer = new XmlWriter(); 

        Serializer.startTag("", GetCollectionName());
        for (T item : this)
        {
            item.SaveToXML(Serializer);                
        }
        Serializer.endTag("", GetCollectionName());
        Serializer.endDocument();
        return Serializer.toString();
    }


	/**
	 * Writes into a caller's writer without ending the document; passing true emits only the
	 * items, the shape LoadFromXMLNoCollection reads.
	 */
	public final void SaveToXML(XmlWriter inSerializer, boolean inIgnoreCollectionName) throws Exception
	{
	    if (!inIgnoreCollectionName){
	        inSerializer.startTag("", this.GetCollectionName());
	    }
	
	    for (T item : this) {
	        item.SaveToXML(inSerializer);
	    }
	    if (!inIgnoreCollectionName) {
	        inSerializer.endTag("", this.GetCollectionName());
	    }
	}

    // //////////////////////////////////////////////////////////////////////////////////
    // Abstract Members
    // //////////////////////////////////////////////////////////////////////////////////
    protected abstract T CreateNewObject();

    public abstract String GetCollectionName(); 

	public abstract T[] GetArray();
    
}
