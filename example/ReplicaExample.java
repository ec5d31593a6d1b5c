import com.lanvebex.PPRMetadataToReplica.PPRMetadataReplicaBuilder;
import com.lanvebex.PPRMetadataToReplica.PPRReplicaInstanceBuilder;
import com.lanvebex.pprgenericws.pprreplica.AttributeDef;
import com.lanvebex.pprgenericws.pprreplica.ClassDef;
import com.lanvebex.pprgenericws.pprreplica.Model;
import com.lanvebex.pprgenericws.pprreplica.Replica;

/**
 * Builds the replica of a package (or of one class of it), gives each model a sample instance and
 * prints the models. Arguments: runtime roots ("rootA;rootB"), package name, optional class name.
 */
public class ReplicaExample {

	public static void main(String[] args) throws Exception {
		PPRMetadataReplicaBuilder builder = new PPRMetadataReplicaBuilder(args[1], false, args[0]);
		Replica replica = (args.length > 2) ? builder.handleClassFromPackage(args[2]) : builder.handleAllClassesFromPackage();
		new PPRReplicaInstanceBuilder(replica).populateReplica();

		for (int i = 0; i < replica.getModels().getCount(); i++) {
			Model model = replica.getModels().getItem(i);
			ClassDef classDef = model.getClassDef();
			System.out.println("Class " + classDef.getClassName() + " super=" + classDef.getSuperName() + " uuid=" + classDef.getUuid() + " instances=" + model.getInstances().getCount());
			for (int j = 0; j < classDef.getAttributes().getCount(); j++) {
				AttributeDef attributeDef = classDef.getAttributes().getItem(j);
				String targets = (attributeDef.getTargetNames() == null) ? "" : " targets=" + String.join(",", attributeDef.getTargetNames());
				System.out.println("    " + attributeDef.getAttributeName() + " " + attributeDef.getAttributeType() + " length=" + attributeDef.getLength() + targets);
			}
		}
	}
}
