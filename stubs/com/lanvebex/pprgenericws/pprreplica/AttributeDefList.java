// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

import java.util.Vector;

/**
 * The attributes of one class, in the order they were added.
 */
public class AttributeDefList {

	private ClassDef _ClassDef;

	private Vector _Attributes = new Vector();

	AttributeDefList(ClassDef classDef) {
		_ClassDef = classDef;
	}

	public void add(AttributeDef attributeDef) {
		attributeDef._ClassDef = _ClassDef;
		_Attributes.addElement(attributeDef);
	}

	public int getCount() {
		return _Attributes.size();
	}

	public AttributeDef getItem(int index) {
		return (AttributeDef)_Attributes.elementAt(index);
	}

	// The attribute named name, or null
	public AttributeDef getItem(String name) {
		for (int i = 0; i < _Attributes.size(); i++)
			if (getItem(i).getAttributeName().equals(name))
				return getItem(i);
		return null;
	}
}
