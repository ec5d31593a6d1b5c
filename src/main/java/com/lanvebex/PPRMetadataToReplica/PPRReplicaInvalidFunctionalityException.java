/*
 * Checked exception raised when replica metadata behaves unexpectedly. Its message identifies the
 * call or case involved.
 */
package com.lanvebex.PPRMetadataToReplica;

public class PPRReplicaInvalidFunctionalityException extends Exception
{
public PPRReplicaInvalidFunctionalityException()
{
	super();
}
public PPRReplicaInvalidFunctionalityException (String message)
{
	super(message);
}
}
