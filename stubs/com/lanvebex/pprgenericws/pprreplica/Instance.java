// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

import java.util.Hashtable;

/**
 * An instance of a class: one value per attribute, indexed by the attribute's position.
 */
public class Instance {

	private ClassDef _ClassDef;

	private Hashtable _Values = new Hashtable();

	public Instance(ClassDef classDef) {
		_ClassDef = classDef;
	}

	public ClassDef getClassDef() {
		return _ClassDef;
	}

	public void setValue(int index, Object value) {
		_Values.put(new Integer(index), value);
	}
}
