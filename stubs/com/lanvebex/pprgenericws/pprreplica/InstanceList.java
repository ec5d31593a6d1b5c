// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

import java.util.Vector;

/**
 * The instances of one model.
 */
public class InstanceList {

	private Vector _Instances = new Vector();

	void add(Instance instance) {
		_Instances.addElement(instance);
	}

	public int getCount() {
		return _Instances.size();
	}

	public Instance getItem(int index) {
		return (Instance)_Instances.elementAt(index);
	}
}
