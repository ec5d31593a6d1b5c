// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

/**
 * The definition of one attribute of a class.
 */
public class AttributeDef {

	private String _AttributeName;
	private AttributeType _AttributeType;
	// Set by AttributeDefList.add
	ClassDef _ClassDef = null;
	private String _Uuid;
	private Visibility _SoftwareVisibility;
	private AccessMode _AccessMode;
	private AggregationType _AggregationType;
	private String[] _TargetNames = null;
	private int _Length = 0;
	private boolean _MultiValuation = false;
	private boolean _Mandatory;

	public AttributeDef(String name, AttributeType type) {
		_AttributeName = name;
		_AttributeType = type;
	}

	public String getAttributeName() {
		return _AttributeName;
	}

	public AttributeType getAttributeType() {
		return _AttributeType;
	}

	public ClassDef getClassDef() {
		return _ClassDef;
	}

	public String getUuid() {
		return _Uuid;
	}

	public void setUuid(String uuid) {
		_Uuid = uuid;
	}

	public Visibility getSoftwareVisibility() {
		return _SoftwareVisibility;
	}

	public void setSoftwareVisibility(Visibility visibility) {
		_SoftwareVisibility = visibility;
	}

	public AccessMode getAccessMode() {
		return _AccessMode;
	}

	public void setAccessMode(AccessMode accessMode) {
		_AccessMode = accessMode;
	}

	public AggregationType getAggregationType() {
		return _AggregationType;
	}

	public void setAggregationType(AggregationType aggregationType) {
		_AggregationType = aggregationType;
	}

	// null until set
	public String[] getTargetNames() {
		return _TargetNames;
	}

	public void setTargetNames(String[] targetNames) {
		_TargetNames = targetNames;
	}

	public int getLength() {
		return _Length;
	}

	public void setLength(int length) {
		_Length = length;
	}

	public boolean isMultiValuated() {
		return _MultiValuation;
	}

	public void setMultiValuation(boolean multiValuation) {
		_MultiValuation = multiValuation;
	}

	public void setMandatory(boolean mandatory) {
		_Mandatory = mandatory;
	}
}
