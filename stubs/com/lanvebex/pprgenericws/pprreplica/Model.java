// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

/**
 * The model of one class, with the instances made from it.
 */
public class Model {

	private ClassDef _ClassDef;

	// Set by ModelSet.add
	Replica _Replica = null;

	private InstanceList _Instances = new InstanceList();

	public Model(ClassDef classDef) {
		_ClassDef = classDef;
	}

	public ClassDef getClassDef() {
		return _ClassDef;
	}

	public Replica getReplica() {
		return _Replica;
	}

	public Instance createInstance() {
		Instance instance = new Instance(_ClassDef);
		_Instances.add(instance);
		return instance;
	}

	public InstanceList getInstances() {
		return _Instances;
	}
}
