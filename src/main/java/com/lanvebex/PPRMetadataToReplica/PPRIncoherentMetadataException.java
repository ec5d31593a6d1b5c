package com.lanvebex.PPRMetadataToReplica;

/**
 * Exception that can be thrown by the PPRMetadataReplicaBuilder
 */
public class PPRIncoherentMetadataException extends Exception {

	public PPRIncoherentMetadataException() {}

	/**
	 * The message names the check that failed, such as "Inheritance", "Aggregation",
	 * "MultiValuated" or "Invalid Package tag".
	 */
	public PPRIncoherentMetadataException(String message) {
		super(message);
	}
}
