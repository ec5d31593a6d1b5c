// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

public enum ClassType { Class, Extension }
