/*
 * Runs PPRMetadataReplicaBuilder and PPRReplicaInstanceBuilder against small metadata packages
 * written into a JUnit temporary folder laid out as a runtime root, with packages and entity files
 * under code/dictionary and schemas under resources/xsd. Each test writes its files with write or
 * writePackage, builds a replica, and then checks either the model names in order through
 * classNames or an exception message through failure. Several tests rewrite Main.metadata under
 * the same root and create a new builder after each rewrite. Replica keeps its schema location and
 * schema file list in static fields, so values set in one test are still there in later tests.
 */
package com.lanvebex.PPRMetadataToReplica;

import static org.junit.Assert.*;

import com.lanvebex.pprgenericws.pprreplica.AggregationType;
import com.lanvebex.pprgenericws.pprreplica.AttributeDef;
import com.lanvebex.pprgenericws.pprreplica.AttributeType;
import com.lanvebex.pprgenericws.pprreplica.ClassDef;
import com.lanvebex.pprgenericws.pprreplica.ClassType;
import com.lanvebex.pprgenericws.pprreplica.ModelSet;
import com.lanvebex.pprgenericws.pprreplica.Replica;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.AccessMode;
import com.lanvebex.pprgenericws.pprreplica.dsattributes.Visibility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class PPRMetadataToReplicaTest {

	/**
	 * JUnit creates a new empty folder for each test and deletes it afterwards, so files written
	 * by one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Writes <root>/<dir>/<file> and returns the root
	private String write(String dir, String file, String text) throws Exception {
		// dir may contain slashes, for example "code/dictionary", and mkdirs creates any folders
		// that are missing.
		File target = new File(folder.getRoot(), dir + "/" + file);
		target.getParentFile().mkdirs();
		Files.writeString(target.toPath(), text);
		return folder.getRoot().getPath();
	}

	private String writePackage(String name, String uses, String body) throws Exception {
		// The package is always named after its file, so writePackage("Main", ...) overwrites the
		// same Main.metadata each time it is called under one root.
		return write("code/dictionary", name + ".metadata", "<Package Name=\"" + name + "\" UseNames=\"" + uses + "\">" + body + "</Package>");
	}

	/**
	 * Joins the class names with single spaces in model order, giving "" for a replica with no
	 * models; the tests use this order to check that dependencies come first.
	 */
	private String classNames(Replica replica) {
		ModelSet models = replica.getModels();
		String names = "";
		for (int i = 0; i < models.getCount(); i++)
			names = names.concat(models.getItem(i).getClassDef().getClassName() + " ");
		return names.trim();
	}

	// The message of the exception thrown by handleClass for the first class of package Main
	private String failure(PPRMetadataReplicaBuilder builder) throws Exception {
		// This loads the Main package from the folder root itself, not through the builder, so it
		// only makes sense when the builder was also given that root. It then passes the first
		// Class element straight to handleClass.
		Element classNode = (Element)new PPRMetadataReplicaUtil(folder.getRoot().getPath()).loadPackageNode("Main").getElementsByTagName("Class").item(0);
		try {
			builder.handleClass(classNode);
		}
		catch (PPRIncoherentMetadataException | PPRUnknownMetadataTypeException e) {
			return e.getMessage();
		}
		// A null result means handleClass accepted the class.
		return null;
	}

	@Test
	public void loadsPackageByNameFromAnyRootOrByPath() throws Exception {
		String root = writePackage("Main", "", "<Class Name=\"A\" Uuid=\"a\"/>");
		// Roots are separated by ';'. The first root does not exist and is passed over, so the
		// package is found in the second root.
		assertEquals("A", classNames(new PPRMetadataReplicaBuilder("Main", false, "/nowhere;" + root).handleAllClassesFromPackage()));
		String wrapped = write("other", "Wrapped.xml", "<Root><Package Name=\"W\"><Class Name=\"B\" Uuid=\"b\"/></Package></Root>");
		// When a path to a file is passed instead of a package name, the Package element may sit
		// inside another root element.
		assertEquals("B", classNames(new PPRMetadataReplicaBuilder(wrapped + "/other/Wrapped.xml", false, root).handleAllClassesFromPackage()));
	}

	@Test
	public void missingFileOrPackageFails() throws Exception {
		// This file holds two Package elements, and neither of them is named Two.
		String root = write("code/dictionary", "Two.metadata", "<Root><Package Name=\"A\"/><Package Name=\"B\"/></Root>");
		try {
			// No Absent.metadata exists under any root, so the constructor itself throws.
			new PPRMetadataReplicaBuilder("Absent", false, root);
			fail();
		}
		catch (FileNotFoundException e) {
		}
		try {
			new PPRMetadataReplicaBuilder("Two", false, root);
			fail();
		}
		catch (PPRIncoherentMetadataException e) {
			assertEquals("No Package node", e.getMessage());
		}
	}

	@Test
	public void usedAndScopedPackagesAreLoadedRecursively() throws Exception {
		writePackage("Core", "", "<Class Name=\"Owner\" Uuid=\"owner\"/>");
		writePackage("Base", "Core", "<Class Name=\"Item\" Uuid=\"item\"/>");
		// Main reaches Base only through UseScopes, and Core only through Base's UseNames. Owner
		// is therefore found one level deeper, and it still appears in the replica.
		String root = write("code/dictionary", "Main.metadata", "<Package Name=\"Main\" UseScopes=\"Base\"><Class Name=\"Part\" Uuid=\"part\" SuperRef=\"item\">"
			+ "<Relationship Name=\"owner\" TargetRef=\"owner\"/></Class></Package>");
		// Part comes last because it needs Item as its super and Owner as its relationship target,
		// so both are added before it.
		assertEquals("Item Owner Part", classNames(new PPRMetadataReplicaBuilder("Main", false, root).handleAllClassesFromPackage()));
	}

	@Test
	public void referencesOutsideUsedPackagesFail() throws Exception {
		writePackage("Base", "", "<Class Name=\"Item\" Uuid=\"item\"/>");
		// Main does not list Base, so the SuperRef to "item" cannot be resolved.
		String root = writePackage("Main", "", "<Class Name=\"Part\" Uuid=\"part\" SuperRef=\"item\"/>");
		assertEquals("Inheritance", failure(new PPRMetadataReplicaBuilder("Main", false, root)));
		// This rewrites Main over the same file, so the builder created on the next line reads the
		// relationship version.
		writePackage("Main", "", "<Class Name=\"Part\" Uuid=\"part\"><Relationship Name=\"r\" TargetRef=\"item\"/></Class>");
		assertEquals("Relationship defined outside of Use Scope", failure(new PPRMetadataReplicaBuilder("Main", false, root)));
	}

	@Test
	public void includesAreFoundInTheDictionaryFolders() throws Exception {
		write("code/dictionary", "More.ent", "<Class Name=\"Included\" Uuid=\"inc\"/>");
		// The external entity More.ent is named relative to the package file.
		String root = write("code/dictionary", "Main.metadata", "<!DOCTYPE Package [<!ENTITY more SYSTEM \"More.ent\">]><Package Name=\"Main\">&more;</Package>");
		// Guards the test: if the working directory were the dictionary folder, the include could
		// resolve for that reason alone and prove nothing.
		assertNotEquals(new File(root, "code/dictionary").getCanonicalPath(), new File("").getCanonicalPath());
		assertEquals("Included", classNames(new PPRMetadataReplicaBuilder("Main", false, root).handleAllClassesFromPackage()));
	}

	@Test
	public void externalSchemaReplacesUsedPackage() throws Exception {
		write("resources/xsd", "Base.xsd", "<schema/>");
		String root = writePackage("Main", "Base", "<Class Name=\"A\" Uuid=\"a\"/>");
		// With the flag set to true, Base.xsd under resources/xsd stands in for Base. No
		// Base.metadata exists at all.
		PPRMetadataReplicaBuilder builder = new PPRMetadataReplicaBuilder("Main", true, root);
		// contains rather than equality, because the static schema list may still hold entries
		// added by earlier tests.
		assertTrue(Replica.getSchemaFiles().contains("Base.xsd"));
		assertEquals("A", classNames(builder.handleAllClassesFromPackage()));
		// The expected path joins root and folders with backslashes.
		assertEquals(root + "\\resources\\xsd", Replica.getSchemaLocation());
		try {
			// With the flag set to false, the builder needs Base.metadata, which was never
			// written.
			new PPRMetadataReplicaBuilder("Main", false, root);
			fail();
		}
		catch (FileNotFoundException e) {
		}
	}

	@Test
	public void oneClassComesWithWhatItNeeds() throws Exception {
		String root = writePackage("Main", "", "<Class Name=\"Other\" Uuid=\"o\"/><Class Name=\"Part\" Uuid=\"p\" SuperRef=\"i\"><Relationship Name=\"r\" TargetRef=\"t\"/></Class>"
			+ "<Class Name=\"Item\" Uuid=\"i\"/><Class Name=\"Target\" Uuid=\"t\"/><Class Name=\"Bad\" Uuid=\"b\"><Simple Name=\"x\" Type=\"Float\"/></Class>");
		PPRMetadataReplicaBuilder builder = new PPRMetadataReplicaBuilder("Main", false, root);
		// Part brings in its super Item and its target Target, and leaves out Other and Bad, which
		// it does not reference.
		assertEquals("Item Target Part", classNames(builder.handleClassFromPackage("Part")));
		// A second call on the same builder gives the same three models with no duplicates.
		assertEquals("Item Target Part", classNames(builder.handleClassFromPackage("Part")));
		// An unknown class name gives an empty replica rather than an exception.
		assertEquals("", classNames(new PPRMetadataReplicaBuilder("Main", false, root).handleClassFromPackage("Unknown")));
		// A class that fails is left out, and its error is printed
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is captured so the test can check what the builder printed. The finally block
		// puts the old stream back even if the assertion fails.
		System.setErr(new PrintStream(printed));
		try {
			assertEquals("", classNames(builder.handleClassFromPackage("Bad")));
		}
		finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("PPRUnknownMetadataTypeException: Float"));
	}

	@Test
	public void allClassesThenExtensionsWithTheirAttributes() throws Exception {
		String root = writePackage("Main", "", "<Extension Name=\"Ext\" Uuid=\"e\" ScopeNames=\"Part\"/>"
			+ "<Class Name=\"Part\" Uuid=\"p\" Visibility=\"Public\">"
			+ "<Simple Name=\"s\" Type=\"String\"/><Simple Name=\"b\" Type=\"Binary\" MaxLength=\"8\"/><Simple Name=\"d\" Type=\"Double\" AccessMode=\"Protected\"/>"
			+ "<Simple Name=\"m\" Type=\"Integer\" MultiValuated=\"Yes\" CollectionType=\"Set\" Visibility=\"Protected\"/>"
			+ "<Relationship Name=\"r\" TargetRef=\"o\" Aggregation=\"Composition\"/></Class><Class Name=\"Other\" Uuid=\"o\"/>");
		Replica replica = new PPRMetadataReplicaBuilder("Main", false, root).handleAllClassesFromPackage();
		// Extensions come after every class. Other precedes Part even though it is declared later,
		// because Part targets Other.
		assertEquals("Other Part Ext", classNames(replica));
		ClassDef part = replica.getModels().getItem("Part").getClassDef();
		assertEquals(Visibility.Public, part.getSoftwareVisibility());
		assertEquals(ClassType.Extension, replica.getModels().getItem("Ext").getClassDef().getClassType());
		// A String with no MaxLength gets length 32, Binary takes MaxLength 8, and Double stays at
		// 0. AccessMode is ReadWrite when absent, while "Protected" becomes Read.
		assertEquals(32, part.getAttributes().getItem("s").getLength());
		assertEquals(AccessMode.ReadWrite, part.getAttributes().getItem("s").getAccessMode());
		assertEquals(8, part.getAttributes().getItem("b").getLength());
		AttributeDef d = part.getAttributes().getItem("d");
		assertEquals(AttributeType.Double, d.getAttributeType());
		assertEquals(0, d.getLength());
		assertEquals(AccessMode.Read, d.getAccessMode());
		assertTrue(part.getAttributes().getItem("m").isMultiValuated());
		assertEquals(Visibility.Protected, part.getAttributes().getItem("m").getSoftwareVisibility());
		AttributeDef r = part.getAttributes().getItem("r");
		assertEquals(AggregationType.Composition, r.getAggregationType());
		assertArrayEquals(new String[]{"Other"}, r.getTargetNames());
		// Populating adds exactly one sample instance to Part.
		new PPRReplicaInstanceBuilder(replica).populateReplica();
		assertEquals(1, replica.getModels().getItem("Part").getInstances().getCount());
	}

	@Test
	public void unknownTypeOrIncoherentDefinitionStopsTheRun() throws Exception {
		String root = writePackage("Main", "", "<Class Name=\"Bad\" Uuid=\"b\"><Simple Name=\"x\" Type=\"Float\"/></Class>");
		// An unknown Simple type fails, and the message is the type name itself.
		assertEquals("Float", failure(new PPRMetadataReplicaBuilder("Main", false, root)));
		writePackage("Main", "", "<Class Name=\"Bad\" Uuid=\"b\"><Simple Name=\"x\" Type=\"String\" MultiValuated=\"Yes\"/></Class>");
		// MultiValuated on a String attribute is rejected.
		assertEquals("MultiValuated", failure(new PPRMetadataReplicaBuilder("Main", false, root)));
		writePackage("Main", "", "<Class Name=\"A\" Uuid=\"a\"/><Class Name=\"Bad\" Uuid=\"b\"><Unknown/></Class><Class Name=\"C\" Uuid=\"c\"/>");
		// Unlike handleClassFromPackage, which drops a failing class and prints its error, this
		// run stops at Bad. So only A is built and C is never reached.
		assertEquals("A", classNames(new PPRMetadataReplicaBuilder("Main", false, root).handleAllClassesFromPackage()));
	}

	@Test
	public void conciliationKeepsBaselineUuids() throws Exception {
		String root = writePackage("Old", "", "<Class Name=\"A\" Uuid=\"old-a\"><Simple Name=\"x\" Uuid=\"old-x\" Type=\"Integer\"/></Class>");
		Replica baseline = new PPRMetadataReplicaBuilder("Old", false, root).handleAllClassesFromPackage();
		writePackage("New", "", "<Class Name=\"A\" Uuid=\"new-a\"><Simple Name=\"x\" Uuid=\"new-x\" Type=\"Integer\"/><Simple Name=\"y\" Uuid=\"new-y\" Type=\"Integer\"/></Class>");
		PPRMetadataReplicaBuilder builder = new PPRMetadataReplicaBuilder("New", false, root);
		// The baseline must be set before the build. Classes and attributes whose names match the
		// baseline then take the baseline Uuid, while y, which is new, keeps its own.
		builder.setConciliationReplica(baseline);
		ClassDef a = builder.handleAllClassesFromPackage().getModels().getItem("A").getClassDef();
		assertEquals("old-a", a.getUuid());
		assertEquals("old-x", a.getAttributes().getItem("x").getUuid());
		assertEquals("new-y", a.getAttributes().getItem("y").getUuid());
	}

	@Test
	public void sampleInstancesShareSharedTargets() throws Exception {
		String root = writePackage("Main", "", "<Class Name=\"Owner\" Uuid=\"o\"><Relationship Name=\"next\" TargetRef=\"o\" Aggregation=\"Composition\"/></Class><Class Name=\"Item\" Uuid=\"i\"/>"
			+ "<Class Name=\"Part\" Uuid=\"p\" SuperRef=\"i\"><Relationship Name=\"owners\" TargetRef=\"o\" MultiValuated=\"Yes\" CollectionType=\"List\"/></Class>");
		Replica replica = new PPRMetadataReplicaBuilder("Main", false, root).handleAllClassesFromPackage();
		// populateReplica fills the replica passed to the constructor and returns that same
		// object.
		assertSame(replica, new PPRReplicaInstanceBuilder(replica).populateReplica());
		// Owner composes an Owner: its own instance holds one nested Owner, and that one holds none
		int[] counts = {2, 1, 1};
		// Models are in the order Owner, Item, Part, matching counts. Part's shared List of owners
		// adds no Owner instance.
		for (int i = 0; i < replica.getModels().getCount(); i++)
			assertEquals(counts[i], replica.getModels().getItem(i).getInstances().getCount());
	}

	@Test
	public void relationshipToClassWithNoModelFails() throws Exception {
		// AnyObject is not a class in any loaded package, so the replica builds but the
		// relationship has no model to point to.
		String root = writePackage("Main", "", "<Class Name=\"Part\" Uuid=\"p\"><Relationship Name=\"any\" TargetRef=\"AnyObject\"/></Class>");
		Replica replica = new PPRMetadataReplicaBuilder("Main", false, root).handleAllClassesFromPackage();
		try {
			new PPRReplicaInstanceBuilder(replica).populateReplica();
			fail();
		}
		catch (PPRReplicaInvalidFunctionalityException e) {
			// The failure only appears when instances are populated, and the message carries the
			// name the builder looked for.
			assertEquals("Cant find pointed class definition:VPMTPObjectBase", e.getMessage());
		}
	}
}
