// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

import java.util.Vector;

/**
 * The models of one replica, in the order they were added.
 */
public class ModelSet {

	private Replica _Replica;

	private Vector _Models = new Vector();

	ModelSet(Replica replica) {
		_Replica = replica;
	}

	public void add(Model model) {
		model._Replica = _Replica;
		_Models.addElement(model);
	}

	public int getCount() {
		return _Models.size();
	}

	public Model getItem(int index) {
		return (Model)_Models.elementAt(index);
	}

	// The model of the class named className, or null
	public Model getItem(String className) {
		for (int i = 0; i < _Models.size(); i++)
			if (getItem(i).getClassDef().getClassName().equals(className))
				return getItem(i);
		return null;
	}
}
