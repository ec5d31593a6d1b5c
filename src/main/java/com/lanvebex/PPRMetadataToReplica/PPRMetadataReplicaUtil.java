package com.lanvebex.PPRMetadataToReplica;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Utilities package using during the replica construction
 */
public class PPRMetadataReplicaUtil {

	// List to store runtime strings
	static Vector Runtime = null;

	/**
	 * Builder
	 * @param runtimeView String containing Runtime paths separated by ';'
	 */
	public PPRMetadataReplicaUtil(String runtimeView) {
		super();
		// Runtime is static, so each new instance replaces the roots used by all instances.
		setRuntimeViewConcatenation(runtimeView);
	}

	public Vector getRuntime() {
		// This returns the shared list itself, so later changes to the roots are visible to every
		// holder.
		return Runtime;
	}

	/**
	 * Loads the package metadata node
	 * @param nodePath String : Name of the metadata file
	 * @return org.w3c.dom.Element : the metadata node
	 */
	public Element loadPackageNode(String nodePath) throws java.io.FileNotFoundException, PPRIncoherentMetadataException {
		Element packageNode = null;
		
		// no runtime view, return
		if (Runtime == null) {	
			System.out.println("No Runtime View defined");
			return null;
		}
		
		// looking for existing file in runtime lists
		File sourceFile = null;
		// nodePath is first tried as a path as given. Only then are the roots searched, and the
		// first match wins: root "C:\r" and name "Core" give
		// "C:\r//code//dictionary//Core.metadata".
		File sourcePath = new File(nodePath);
		if (sourcePath.exists()) {
			sourceFile = sourcePath;	
		}
		else {
			for (int n=0; sourceFile == null && n < Runtime.size(); n++) {
				System.out.println("Searching file:"+Runtime.elementAt(n)+"//code//dictionary//"+nodePath+".metadata");
				sourceFile = new File(Runtime.elementAt(n)+"//code//dictionary//"+nodePath+".metadata");
				if (!sourceFile.exists())
					sourceFile = null;
			}
		}
		
		// no -> error
		if (sourceFile == null) {
			System.out.println("File not found:"+nodePath+".metadata");
			throw new java.io.FileNotFoundException();
		}
		
		// yes -> extract metadata node
		InputSource is = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(sourceFile);
   			is = new InputSource(fin);
   			
   			Document document = null;
   			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance(); 
			// Includes are resolved through the runtime roots by the entity resolver set below.
			f.setNamespaceAware(true); 
			f.setValidating(false);
			DocumentBuilder b = f.newDocumentBuilder();

			if(b != null){
				b.setEntityResolver(new PPRMetadataEntityResolver(Runtime));
				document = b.parse(is);
				if(document != null){
					Element root = document.getDocumentElement(); 
					// The root may be the Package itself, or it must contain exactly one Package.
					// Zero or several Package elements are invalid.
					if(root.getTagName().equals("Package")){
						packageNode = root;
					}
					else {
						NodeList packages = root.getElementsByTagName("Package");
						if(packages != null && packages.getLength() == 1){
							packageNode = (Element)packages.item(0);
						}
						else
							throw new PPRIncoherentMetadataException("Invalid Package tag");
					}
				}
			}
   			// fin is cleared after closing so the catch block does not close it again.
   			fin.close();
			fin = null;
		}
		catch (Exception exc) {
			// This catch also takes the "Invalid Package tag" exception, so that case returns null
			// rather than throwing.
			if (fin != null)
				try {
					fin.close();
				}
				catch (java.io.IOException ex) {
	        	}
	       	exc.printStackTrace();
			return null;
		}
   			
		return packageNode;
	}

	/**
	 * Verify if the physical file exist in root directories
	 * @param xsd String : file name
	 * @return boolean
	 */
	public boolean isDefinedXsd(String xsd) {
		File sourceFile = null;
		// The result is true when any root has "<root>//resources//xsd//<xsd>".
		for (int n=0; sourceFile == null && n < Runtime.size(); n++) {
			System.out.println("Searching file:"+Runtime.elementAt(n)+"//resources//xsd//"+xsd);
			sourceFile = new File(Runtime.elementAt(n)+"//resources//xsd//"+xsd);
			if (!sourceFile.exists())
				sourceFile = null;
		}
		return (sourceFile != null);	
	}

	/**
	 * Set Runtime Strings from Runtime View
	 * @param RuntimeView : String containing the list of Runtime path separated by ; char
	 */
	private void setRuntimeViewConcatenation(String RuntimeView) {
		String currentRoot = RuntimeView.trim();
		// The existing vector is cleared rather than replaced, so resolvers holding it see the new
		// roots.
		if (Runtime == null)
			Runtime = new Vector();
		else
			Runtime.removeAllElements();
		int pos = 0;
		while (currentRoot.length() > 0 && pos != -1) {
			// Only the whole string and each remainder are trimmed, not the pieces: " C:\a ;D:\b;"
			// gives "C:\a " and "D:\b". A trailing ';' adds no empty entry, but ";;" does.
			pos = currentRoot.indexOf(";");
			if (pos != -1)
				Runtime.addElement(currentRoot.substring(0, pos));
			else
				Runtime.addElement(currentRoot);
			if (pos != -1)
			    currentRoot = currentRoot.substring(pos+1);
			else
				currentRoot = "";
			currentRoot = currentRoot.trim();
		}
		
	}

}
