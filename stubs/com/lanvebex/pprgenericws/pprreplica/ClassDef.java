// Replacement of the replica model of another component, which no registry serves: only the
// members that PPRMetadataToReplica calls.
package com.lanvebex.pprgenericws.pprreplica;

import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

/**
 * The definition of a class: its properties and its own attributes.
 */
public class ClassDef {

	private String _ClassName;
	private ClassType _ClassType;
	private String[] _ScopeNames;
	private String _Uuid;
	private Visibility _SoftwareVisibility;
	private String _SuperName = "";
	private boolean _Extensibility;
	private boolean _Abstract;
	private String _CAADerivability;
	private boolean _Persistency;
	private AttributeDefList _Attributes = new AttributeDefList(this);

	public ClassDef(String className) {
		_ClassName = className;
	}

	public String getClassName() {
		return _ClassName;
	}

	public ClassType getClassType() {
		return _ClassType;
	}

	public void setClassType(ClassType classType) {
		_ClassType = classType;
	}

	public String[] getScopeNames() {
		return _ScopeNames;
	}

	public void setScopeNames(String[] scopeNames) {
		_ScopeNames = scopeNames;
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

	// "" when the class has no super
	public String getSuperName() {
		return _SuperName;
	}

	public void setSuperName(String superName) {
		_SuperName = superName;
	}

	public void setExtensibility(boolean extensibility) {
		_Extensibility = extensibility;
	}

	public void setAbstract(boolean isAbstract) {
		_Abstract = isAbstract;
	}

	public void setCAADerivability(String derivability) {
		_CAADerivability = derivability;
	}

	public void setPersistency(boolean persistency) {
		_Persistency = persistency;
	}

	public AttributeDefList getAttributes() {
		return _Attributes;
	}
}
