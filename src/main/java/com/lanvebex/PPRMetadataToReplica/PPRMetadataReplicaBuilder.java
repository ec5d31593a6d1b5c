package com.lanvebex.PPRMetadataToReplica;

import com.lanvebex.pprgenericws.pprreplica.AggregationType;
import com.lanvebex.pprgenericws.pprreplica.AttributeDef;
import com.lanvebex.pprgenericws.pprreplica.AttributeDefList;
import com.lanvebex.pprgenericws.pprreplica.AttributeType;
import com.lanvebex.pprgenericws.pprreplica.ClassDef;
import com.lanvebex.pprgenericws.pprreplica.ClassType;
import com.lanvebex.pprgenericws.pprreplica.Model;
import com.lanvebex.pprgenericws.pprreplica.Replica;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * User class to fill in a replica document, using datas from metadata packages, modified definitions being reported on a nother replica
 */
public class PPRMetadataReplicaBuilder {

	// Hashtable of classes, indexed by uuid
	private Hashtable _classHashtable = new Hashtable();

	// Hashtable of nodes, indexed by uuid. Like the class hashtable, but with the metadata information as well as the class information
	private Hashtable _nodeHashtable = new Hashtable();

	// Package node used as a starting point for the treatment
	private Element _packageNode = null;
	
	// List of the packages scanned by the treatment. The list is followed to avoid scanning a package twice
	private Vector UseScan = null;
  
	// Replica document filled by the treatment
	private Replica _Replica = null;
	
	// Flag to indicate if the implementation has to look for existing xsd files reference in the use/scope definitions
	private boolean _ImportExternalXsd;

	// PPRMetadataReplicaUtil object to use
	private PPRMetadataReplicaUtil _Util = null;
	
	// Replica document to use as a base line, to obtain the initial values of UUID, visibilities, for modified classes
	private Replica _ConciliationReplica = null;
	
	/**
	* Builder
	*/
	public PPRMetadataReplicaBuilder(String PackageName, boolean importExternalXsd, String thePath) throws PPRIncoherentMetadataException, java.io.FileNotFoundException, java.io.IOException {
		// The util's runtime list is static, so this call replaces the roots seen by every util
		// and resolver. It must run before any package is loaded.
		_Util = new PPRMetadataReplicaUtil(thePath);
		_packageNode = _Util.loadPackageNode(PackageName);
		_ImportExternalXsd = importExternalXsd;
		// loadPackageNode returns null when no roots are set or the file fails to parse. When no
		// file is found, it throws instead.
		if (_packageNode == null)
			throw new PPRIncoherentMetadataException("No Package node");
		// The scan fills _nodeHashtable with the Class nodes of this package and of every used or
		// scoped package. handleClass needs them to resolve SuperRef and TargetRef.
		UseScan = new Vector();
		scanParentPackages(_packageNode);
	}
	
	/**
	* Method to set the conciliation replica to use
	*/
	public void setConciliationReplica(Replica replica) {
		_ConciliationReplica = replica;
	}
	
	/**
	* Start point
	* @return Generated replica document
	* @param ClassName Name of the class to treat. All the use and/or scope package names associated with the class name are produced in the replica.
	* All the other classes remain unproduced
	* @see #handleAllClassesFromPackage
	*/
	public Replica handleClassFromPackage(String ClassName) {
		// Each call builds a new replica and a new class cache, so every class it needs gets a model.
		_Replica = new Replica(_packageNode.getAttribute("Name"));
		_classHashtable = new Hashtable();
		
		// Schema location
		if (_ImportExternalXsd) {
			Vector runtime = _Util.getRuntime();
			// Roots are joined with ';', as they are given: "C:\a" and "D:\b" give
			// "C:\a\resources\xsd;D:\b\resources\xsd".
			String schemaLocation = new String();
			for (int i = 0; i < runtime.size(); i++) {
				schemaLocation = schemaLocation.concat((i > 0 ? ";" : "") + runtime.elementAt(i) + "\\resources\\xsd");
			}
			// This is called on the class, so the location is shared by all Replica objects.
			Replica.setSchemaLocation(schemaLocation);
		}
		
		// Loop to pick up the class in the list
		boolean loop = true;
		NodeList listClass = _packageNode.getElementsByTagName("Class");
		// The search covers all descendants in document order and only Class tags, not Extensions.
		// A matching class that throws is printed and skipped, and the next class with the same
		// name is tried.
		// With no match, the replica has no models.
		for (int i = 0; listClass != null && i < listClass.getLength() && loop; i++) {
		    Element classNode = (Element)listClass.item(i);
		    if (!ClassName.equals(classNode.getAttribute("Name")))
		    	continue;
			try {
		    	handleClass(classNode);
		    	loop = false;
		    }
		    catch (PPRUnknownMetadataTypeException e) {  
		    	e.printStackTrace();
		    }
		    catch (PPRIncoherentMetadataException e) {
		    	e.printStackTrace();
		    }
		}
		return _Replica;
	}

	/**
	* Run all datas
	* @return Generated replica document
	* @see #handleClassFromPackage
	*/
	public Replica handleAllClassesFromPackage() {
		_Replica = new Replica(_packageNode.getAttribute("Name"));
		_classHashtable = new Hashtable();
		
		// Schema location
		if (_ImportExternalXsd) {
			Vector runtime = _Util.getRuntime();
			String schemaLocation = new String();
			for (int i = 0; i < runtime.size(); i++) {
				schemaLocation = schemaLocation.concat((i > 0 ? ";" : "") + runtime.elementAt(i) + "\\resources\\xsd");
			}
			Replica.setSchemaLocation(schemaLocation);
		}
		
		// class treatment
		NodeList listClass = _packageNode.getElementsByTagName("Class");
		// Classes are handled before Extensions. The first exception stops the whole run, and the
		// replica keeps the models produced so far.
		NodeList listExtension = _packageNode.getElementsByTagName("Extension");
	    
		try {
			for (int i = 0; listClass != null && i < listClass.getLength(); i++) {
			    Element classNode = (Element)listClass.item(i);
			    handleClass(classNode);
			}
		
			for (int i = 0; listExtension != null && i < listExtension.getLength(); i++) {
			    Element classNode = (Element)listExtension.item(i);
			    handleClass(classNode);
			}
		}
		catch(PPRUnknownMetadataTypeException exc) {
			exc.printStackTrace();
		}
		catch(PPRIncoherentMetadataException ex) {
			ex.printStackTrace();
		}
		return _Replica;
	}
	
	// Look for a class with uuid in the context, and make a ClassDef object from the metadata node
	ClassDef handleClass(Element classNode) throws PPRUnknownMetadataTypeException, PPRIncoherentMetadataException {
		// The cache key is the node's current Uuid, which may be the conciliation uuid written
		// back below.
		ClassDef classDef = (ClassDef)_classHashtable.get(classNode.getAttribute("Uuid"));
		if (classDef == null) {

			classDef = new ClassDef(classNode.getAttribute("Name"));
			
			// Class Type
			if (classNode.getTagName().equals("Class"))
				classDef.setClassType(ClassType.Class);
			else if (classNode.getTagName().equals("Extension")) {
				classDef.setClassType(ClassType.Extension);
				// ScopeNames is kept as one string and is not split: "A B" becomes the single
				// element "A B".
				classDef.setScopeNames(new String[]{classNode.getAttribute("ScopeNames")});
			}
			
   			// Conciliation Datas
   			Model conciliationModel = null;
   			ClassDef conciliationClassDef = null;
 			AttributeDefList conciliationAttributeList = null;
   			if (_ConciliationReplica != null) {
   				// A conciliation class is matched by class name, not by uuid.
   				conciliationModel = _ConciliationReplica.getModels().getItem(classDef.getClassName());
				if (conciliationModel != null) {
	    			conciliationClassDef = conciliationModel.getClassDef();
	   				conciliationAttributeList = conciliationClassDef.getAttributes();
				}
			}
			
			// Extensible defaults to Yes, and Abstract and CAA_Derivable default to No. Any value
			// other than "Yes" counts as false.
			classDef.setExtensibility(getAttributeWithDefault(classNode, "Extensible", "Yes").equals("Yes"));
			classDef.setAbstract(getAttributeWithDefault(classNode, "Abstract", "No").equals("Yes"));
			classDef.setCAADerivability(getAttributeWithDefault(classNode, "CAA_Derivable", "No"));
			// Persistent has no default, so a missing attribute means not persistent.
			classDef.setPersistency(classNode.getAttribute("Persistent").equals("Yes"));
			if (conciliationClassDef != null) {
	    		classDef.setUuid(conciliationClassDef.getUuid());
	    		// Writing the uuid back onto the node makes later handleClass calls for this node
	    		// hit the cache under the key stored below.
	    		classNode.setAttribute("Uuid", conciliationClassDef.getUuid());
			}
			else
    			classDef.setUuid(classNode.getAttribute("Uuid"));
			classDef.setSoftwareVisibility(getSoftwareVisibility(classNode, "Private"));
			// The class is cached before its super and attributes are resolved. A cycle of
			// references, such as A targeting B and B targeting A, then finds the partial ClassDef
			// instead of recursing forever.
			_classHashtable.put(classNode.getAttribute("Uuid"), classDef);
			
			// SuperName
			String SuperRef = classNode.getAttribute("SuperRef");
			// An empty SuperRef means no superclass.
			if (SuperRef.length() != 0) {
				ClassDef superClassDef = (ClassDef)_classHashtable.get(SuperRef);
				if (superClassDef == null) {
					// Only scanned Class nodes are candidates. A super that is an Extension not
					// yet handled, or one from an unscanned package, raises "Inheritance".
					Element superClassNode = (Element)_nodeHashtable.get(SuperRef);
					if (superClassNode == null)
						throw new PPRIncoherentMetadataException("Inheritance");
					classDef.setSuperName(handleClass(superClassNode).getClassName());
				}
				else
					classDef.setSuperName(superClassDef.getClassName());
			}
				
   			
			// Attributes
			NodeList AttributesList = classNode.getChildNodes();
			for (int i = 0; AttributesList != null && i < AttributesList.getLength(); i++) {
				short nodeType = AttributesList.item(i).getNodeType();
				// Node types other than Element and Text, such as XML comments, only print a
				// message and do not stop the class.
				if (nodeType == Node.ELEMENT_NODE) {
					Element attributeNode = (Element)AttributesList.item(i);
					AttributeDef attributeDef;
					if (attributeNode.getTagName().equals("Simple")) {
						attributeDef = handleSimpleAttribute(attributeNode, conciliationAttributeList);
    					classDef.getAttributes().add(attributeDef);
					}
					else if (attributeNode.getTagName().equals("Relationship")) {
						attributeDef = handleRelationAttribute(attributeNode, conciliationAttributeList);
						// A Relationship with no Aggregation, no TargetRef and an External or
						// Vault scope yields null and is left out.
						if (attributeDef != null)
							classDef.getAttributes().add(attributeDef);
					}
					else if (attributeNode.getTagName().equals("Inverse") || attributeNode.getTagName().equals("Unique") || attributeNode.getTagName().equals("Comment") || attributeNode.getTagName().equals("CAAComment")) {
						// Nothing ...
					}
					else
						throw new PPRUnknownMetadataTypeException(attributeNode.getTagName());
				}
				else if (nodeType == Node.TEXT_NODE) {
					// Nothing ...
				}
				else
					System.out.println("UnexpectedNodeType");
			}
			
			// The model is added last, so classes produced by recursion for a super or target come
			// earlier in the models list.
			Model model = new Model(classDef);
			_Replica.getModels().add(model);
			
			return classDef;
		}
		else
			return classDef;

	}


	// Create an attribute definition for the field at the node attributeNode
	AttributeDef handleSimpleAttribute(Element attributeNode, AttributeDefList conciliationAttributeList) throws PPRUnknownMetadataTypeException, PPRIncoherentMetadataException {
		AttributeType type = getAttributeType(attributeNode);
		AttributeDef attributeDef = new AttributeDef(attributeNode.getAttribute("Name"), type);
   		setMultiValuation(attributeNode, attributeDef);
		setAttributeDefStandardAttributes(attributeNode, attributeDef, conciliationAttributeList);
		// Only String and Binary get a length, defaulting to 32. A non-numeric MaxLength throws
		// NumberFormatException, which the catch blocks here do not handle.
		if (type == AttributeType.String || type == AttributeType.Binary)
   			attributeDef.setLength(Integer.valueOf(getAttributeWithDefault(attributeNode, "MaxLength", "32")));
    	return attributeDef;
	}


	// Similar to handleSimpleAttribute() for relations
	AttributeDef handleRelationAttribute(Element thisNode, AttributeDefList conciliationAttributeList) throws PPRUnknownMetadataTypeException, PPRIncoherentMetadataException{
		AttributeDef attributeDef = null;

		String aggregation = thisNode.getAttribute("Aggregation");
		String targetName = thisNode.getAttribute("TargetRef");

		// Setting either Aggregation or TargetRef makes this a relationship, and TargetRef is then
		// required.
		if (aggregation.length() != 0 || targetName.length() != 0) {

			attributeDef = new AttributeDef(thisNode.getAttribute("Name"), AttributeType.Relationship);
			if (targetName.length() == 0)
				throw new PPRIncoherentMetadataException("No Target Ref defined");
			// A missing Aggregation defaults to Shared. Any value other than Composition or Shared
			// is rejected.
			if (aggregation.length() == 0)
				aggregation = "Shared";
			if (aggregation.equals("Composition"))
				attributeDef.setAggregationType(AggregationType.Composition);
			else if (aggregation.equals("Shared"))
				attributeDef.setAggregationType(AggregationType.Shared);
			else
				throw new PPRUnknownMetadataTypeException(aggregation);
			// "AnyObject" maps to the fixed name "VPMTPObjectBase" without any lookup.
			if (targetName.equals("AnyObject"))
				attributeDef.setTargetNames(new String[]{"VPMTPObjectBase"});
			else {
				// The target is resolved the same way as SuperRef. It must be in this package or a
				// scanned use or scope package.
				ClassDef targetClassDef = (ClassDef)_classHashtable.get(targetName);
				if (targetClassDef == null) {
					Element targetNode = (Element)_nodeHashtable.get(targetName);
					if (targetNode == null)
						throw new PPRIncoherentMetadataException("Relationship defined outside of Use Scope");
					else
						attributeDef.setTargetNames(new String[]{handleClass(targetNode).getClassName()});
				}
				else
					attributeDef.setTargetNames(new String[]{targetClassDef.getClassName()});
			}
		}
		else {
			// With neither Aggregation nor TargetRef, only External or Vault scope is accepted,
			// and null is returned.
			String scope = thisNode.getAttribute("Scope");
			if (!scope.equals("External") && !scope.equals("Vault"))
				throw new PPRIncoherentMetadataException("Aggregation");
		}
		if (attributeDef != null) {
    		setMultiValuation(thisNode, attributeDef);
			setAttributeDefStandardAttributes(thisNode, attributeDef, conciliationAttributeList);
		}
		return attributeDef;
	}

	// Visibility value for thisNode. szDefault is the default visibility is no value is defined
	Visibility getSoftwareVisibility(Element thisNode, String szDefault) {
		String szVisibility = getAttributeWithDefault(thisNode, "Visibility", szDefault);
		// szDefault applies only when the attribute is absent. An unrecognised value always gives
		// Private.
		if (szVisibility.equals("Private"))
    		return Visibility.Private;
        else if (szVisibility.equals("Protected"))
        	return Visibility.Protected;
        else if (szVisibility.equals("Public"))
        	return Visibility.Public;
    	else
       		return Visibility.Private;
	}

	// AccessMode value. Same sig as getSoftwareVisibility
	AccessMode getAccessMode(Element thisNode, String szDefault) {
		String szAccessMode = getAttributeWithDefault(thisNode, "AccessMode", szDefault);
		// "Private" and the "ReadWrite" default passed by callers map to ReadWrite, and
		// "Protected" and "Public" to Read and Write. Any other value gives Read.
		if (szAccessMode.equals("Private") || szAccessMode.equals("ReadWrite"))
    		return AccessMode.ReadWrite;
        else if (szAccessMode.equals("Protected"))
        	return AccessMode.Read;
        else if (szAccessMode.equals("Public"))
        	return AccessMode.Write;
    	else
       		return AccessMode.Read;
	}

	// Check the meta data node type value and produce a replica type
	AttributeType getAttributeType(Element thisNode) throws PPRUnknownMetadataTypeException {
		String type = thisNode.getAttribute("Type");
		if (type.equals("String"))
			return AttributeType.String;
		else if (type.equals("Date"))
			return AttributeType.Date;
		else if (type.equals("Binary"))
			return AttributeType.Binary;
		else if (type.equals("Integer"))
			return AttributeType.Integer;
		else if (type.equals("Double"))
			return AttributeType.Double;
		else if (type.equals("Boolean"))
			return AttributeType.Boolean;
		else
			throw new PPRUnknownMetadataTypeException(type);
	}


	// Set the multivalued attributes in the replica
	// Called by handleSimpleAttribute() and handleRelationAttribute()
	void setMultiValuation(Element thisNode, AttributeDef attributeDef) throws PPRUnknownMetadataTypeException, PPRIncoherentMetadataException{
   		// Nothing is set unless MultiValuated is "Yes".
   		if (getAttributeWithDefault(thisNode, "MultiValuated", "No").equals("Yes")) {
    		attributeDef.setMultiValuation(true);
			String cType = thisNode.getAttribute("CollectionType");
			int upper = Integer.valueOf(getAttributeWithDefault(thisNode, "Upper", "-1")).intValue();
			int lower = Integer.valueOf(getAttributeWithDefault(thisNode, "Lower", "0")).intValue();

			// An Upper of -1, its default, requires CollectionType to be List, Set or Bag. A
			// missing CollectionType is incoherent, and any other value is unknown. When Upper is
			// given, CollectionType is not checked.
			if (upper == -1) {
				if (cType.length() == 0)
					throw new PPRIncoherentMetadataException("MultiValuated");
				if (cType.equals("List") || cType.equals("Set") || cType.equals("Bag"))
					return;
				throw new PPRUnknownMetadataTypeException(cType);
			}		
		}
	}

	// Set the uuid and the software properties of the attribute with conciliation datas used where needed
	void setAttributeDefStandardAttributes(Element thisNode, AttributeDef attributeDef, AttributeDefList conciliationAttributeList) {
		AttributeDef conciliationAttribute = null;
		// A conciliation attribute is matched by Name. Its uuid wins and is written back onto the
		// node.
		if (conciliationAttributeList != null)
			conciliationAttribute = conciliationAttributeList.getItem(thisNode.getAttribute("Name"));
		if (conciliationAttribute != null) {
    		attributeDef.setUuid(conciliationAttribute.getUuid());
    		thisNode.setAttribute("Uuid", conciliationAttribute.getUuid());
		}
		else
    		attributeDef.setUuid(thisNode.getAttribute("Uuid"));
		attributeDef.setSoftwareVisibility(getSoftwareVisibility(thisNode, "Private"));
    	// Mandatory defaults to Yes.
    	attributeDef.setMandatory(getAttributeWithDefault(thisNode, "Mandatory", "Yes").equals("Yes"));
		attributeDef.setAccessMode(getAccessMode(thisNode, "ReadWrite"));
	}


	// Look for classes in namespaces used by the start point
	void scanParentPackages(Element startNode) throws java.io.FileNotFoundException, PPRIncoherentMetadataException, java.io.IOException {
		fillHashtableNodes(startNode);
		// The name is recorded before the uses are walked, so packages that use each other do not
		// loop.
		UseScan.addElement(startNode.getAttribute("Name"));
		
		// Loop on use name and scope names values
		String names = startNode.getAttribute("UseNames").concat(" ").concat(startNode.getAttribute("UseScopes")).trim();
		int pos = 0;
		// UseNames and UseScopes are joined and split on spaces: "A B" plus "C" gives A, B, C. The
		// trim drops runs of spaces, and two empty attributes skip the loop.
		while (names.length() > 0 && pos != -1) {
			pos = names.indexOf(" ");
			
			String currentName = null;
			Element parentNode;
			
			if (pos == -1)
				currentName = names;
			else
				currentName = names.substring(0, pos);
				
			// Skip the packages already scanned
			int i = 0;
			boolean scanned = false;
			while (!scanned && i < UseScan.size())
				if (currentName.equals(UseScan.elementAt(i++)))
					scanned = true;
			
			// When external xsd import is on and "<name>.xsd" exists under a root, the schema is
			// inserted instead of the metadata. That package's classes then never reach
			// _nodeHashtable.
			if (!scanned) {

				// Schema file
				if (_ImportExternalXsd && _Util.isDefinedXsd(currentName+".xsd")) {
					try {
						Replica.insertSchemaFile(currentName+".xsd");
					}
					catch (java.io.IOException ioExc) {
						ioExc.printStackTrace();
						throw ioExc;
					}
				}

				// If not, look for the package file and load the node
				else {
					// A missing file throws FileNotFoundException and aborts the whole scan. A
					// file that fails to parse returns null and is skipped.
					parentNode = _Util.loadPackageNode(currentName);
					if (parentNode != null) {
						scanParentPackages(parentNode);
						fillHashtableNodes(parentNode);
					}
				}
			}
			
			if (pos != -1)
			    names = names.substring(pos+1);
			names = names.trim();

		}
	}


	//	 Add class nodes in the hashtable used to find references in uses and scope packages
	// Used by scanParentPackages
	void fillHashtableNodes(Element packageNode) {
		Element classNode;
		// Only Class tags are indexed. A later package overwrites an entry with the same Uuid.
		NodeList listClass = packageNode.getElementsByTagName("Class");
		for (int i = 0; listClass != null && i < listClass.getLength(); i++) {
		    classNode = (Element)listClass.item(i);
			_nodeHashtable.put(classNode.getAttribute("Uuid"), classNode);
		}
	}


	// Look for the attribute szName in thisNode. If not found, return the value szDefault
    // Apply on Class nodes, Attribute nodes, etc.
	String getAttributeWithDefault(Element thisNode, String szName, String szDefault) {
		// DOM getAttribute returns "" when the attribute is absent, so an empty value also gets
		// the default.
		return (thisNode.getAttribute(szName).length() == 0) ?
			szDefault
			: thisNode.getAttribute(szName);
	}
}
