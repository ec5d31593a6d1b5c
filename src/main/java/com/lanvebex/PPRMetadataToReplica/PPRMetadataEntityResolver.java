package com.lanvebex.PPRMetadataToReplica;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.xml.sax.EntityResolver;

/**
 * Can be used to resolve includes in a metadata package
 */
public class PPRMetadataEntityResolver implements EntityResolver {

	// List of Runtime Strings
	private Vector Path = null;

	/**
	 * @param thePath : List of Runtime
	 */
	public PPRMetadataEntityResolver(Vector thePath) {
		Path = thePath;
	}
	

	/**
	 * Look for entity named with systemID
	 * @param publicId helper for entity search : not used here
	 * @param systemId Name used to look for an entity
	 * @return An InputSource for this entity if found, null otherwise
	 */
	
	public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
		
		if (systemId.startsWith("file:///")) {
			File sourceFile = null;
			FileInputStream inputStream; 
			
			for (int n=0; sourceFile == null && n < Path.size(); n++) {
				System.out.println("Searching file:"+Path.elementAt(n)+"//code//dictionary//"+systemId.substring(systemId.lastIndexOf('/')));
				sourceFile = new File(Path.elementAt(n)+"//code//dictionary//"+systemId.substring(systemId.lastIndexOf('/')));
				if (!sourceFile.exists())
					sourceFile = null;
			}
			
			
			if (sourceFile != null) {
				try {
					inputStream = new FileInputStream(sourceFile);
		   		} catch (java.io.FileNotFoundException e) {
		   			return null;
		   		}
		   		return new org.xml.sax.InputSource(inputStream);
			}
		}
		
		return null;
	}
}
