// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

import java.util.Vector;

/**
 * A replica document: its models, one per class. The schema location and the inserted schema
 * files belong to the class, shared by every replica.
 */
public class Replica {

	private static String SchemaLocation = null;

	private static Vector SchemaFiles = new Vector();

	private String _Name;

	private ModelSet _Models = new ModelSet(this);

	public Replica(String name) {
		_Name = name;
	}

	public ModelSet getModels() {
		return _Models;
	}

	public static void setSchemaLocation(String location) {
		SchemaLocation = location;
	}

	public static String getSchemaLocation() {
		return SchemaLocation;
	}

	public static void insertSchemaFile(String fileName) throws java.io.IOException {
		SchemaFiles.addElement(fileName);
	}

	public static Vector getSchemaFiles() {
		return SchemaFiles;
	}
}
