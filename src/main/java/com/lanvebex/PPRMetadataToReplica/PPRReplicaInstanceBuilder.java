/*
 * Fills a Replica with one generated instance per model while checking that the replica's metadata
 * API answers consistently. populateReplica walks the model set and calls createInstanceForModel
 * for each model. For each attribute, that method checks the definition, stores a fixed sample
 * value from createObjectForAttribute at the attribute's index, and recurses into related models
 * for relationships. _Depth counts active nesting so that non-shared relationship targets are
 * built only one level down, while shared targets go through getInstanceForModel. Any
 * inconsistency raises PPRReplicaInvalidFunctionalityException naming the call that misbehaved.
 */
package com.lanvebex.PPRMetadataToReplica;

import com.lanvebex.pprgenericws.pprreplica.AggregationType;
import com.lanvebex.pprgenericws.pprreplica.AttributeDef;
import com.lanvebex.pprgenericws.pprreplica.AttributeDefList;
import com.lanvebex.pprgenericws.pprreplica.AttributeType;
import com.lanvebex.pprgenericws.pprreplica.ClassDef;
import com.lanvebex.pprgenericws.pprreplica.Instance;
import com.lanvebex.pprgenericws.pprreplica.Model;
import com.lanvebex.pprgenericws.pprreplica.ModelSet;
import com.lanvebex.pprgenericws.pprreplica.Replica;

import java.util.Date;
import java.util.Vector;

public class PPRReplicaInstanceBuilder
{
   private Replica _Replica = null;
   /**
    * Number of createInstanceForModel calls currently active: 1 while building a top-level
    * instance, 2 inside an instance nested under it.
    */
   private int _Depth = 0;
   
   public PPRReplicaInstanceBuilder(Replica replica) throws PPRIncoherentMetadataException
   {
      _Replica = replica;
   }
   
   public Replica populateReplica() throws PPRReplicaInvalidFunctionalityException
   {
      // A null replica is handed back unchanged, with nothing populated.
      if (_Replica == null)
         return _Replica;
      ModelSet ms = _Replica.getModels();

      int count = ms.getCount();
      for (int i = 0; i < count; i++)
      {
         Model model = ms.getItem(i);
         // Identity comparison: the model must return the very same Replica object that owns it,
         // not an equal copy.
         if (model.getReplica() != _Replica)
            throw new PPRReplicaInvalidFunctionalityException("Model.getReplica");
         createInstanceForModel(model);
      }

      return _Replica;
   }

   public Instance createInstanceForModel(Model model) throws PPRReplicaInvalidFunctionalityException
   {
      _Depth++;
      Instance instance = model.createInstance();
      ClassDef cd = model.getClassDef();
      cd.getClass();
      cd.getUuid();
      cd.getSoftwareVisibility();
      cd.getClassType();
      cd.getScopeNames();

      AttributeDefList adefs = cd.getAttributes();
      int count = adefs.getCount();
      for (int i = 0; i < count; i++)
      {
         AttributeDef adef = adefs.getItem(i);
         // Lookup by name must yield the same object as lookup by index, or the list's name index
         // disagrees with its contents.
         AttributeDef adef2 = adefs.getItem(adef.getAttributeName());
         if (adef2 != adef)
            throw new PPRReplicaInvalidFunctionalityException("AttributeDefList.getItem(String)");

         adef.getAccessMode();
         adef.getAttributeType();

         ClassDef cd2 = adef.getClassDef();
         // Make sure that cd2 is ancestor of cd ..
         boolean test = false;
         // Walks from cd up through its superclasses until cd2 is found or the chain ends.
         // Example: for class C with super B, and B with an empty super name, an attribute
         // declared on B is found on the second pass.
         ClassDef cdtest = cd;
         while (test == false)
         {
            if (cdtest == null)
               break;
            if (cdtest == cd2)
            {
               test = true;
               break;
            }
            // An empty super name marks a root class. A super name with no matching model also
            // ends the chain, so the check then fails.
            String superName = cdtest.getSuperName();
            if (superName.length() == 0)
            {
               cdtest = null;
            } else
            {
               Model superModel = _Replica.getModels().getItem(superName);
               cdtest = (superModel == null) ? null : superModel.getClassDef();
            }

         }
         if (test == false)
            throw new PPRReplicaInvalidFunctionalityException("AttributeDef.getClassDef()");

         adef.getSoftwareVisibility();
         adef.getUuid();

         // Verify Instance Functionnalities
         ClassDef cd3 = instance.getClassDef();
         if (cd3 != cd)
            throw new PPRReplicaInvalidFunctionalityException("Instance.getClassDef()");
         // The value index matches the attribute's position in the list. A null value (unhandled
         // type, or a nested non-shared relationship below the first level) leaves the slot unset.
         Object value = createObjectForAttribute(adef);
         if (value != null)
            instance.setValue(i, value);
      }
      // Restoring the depth gives sibling relationships at the same level the same nesting limit.
      _Depth--;

      return instance;
   }

   /**
    * Returns the model's first existing instance when it has one, and otherwise builds a new
    * instance through createInstanceForModel.
    */
   public Instance getInstanceForModel(Model model) throws PPRReplicaInvalidFunctionalityException
   {
      Instance instance = null;
      if (model.getInstances().getCount() > 0){
               instance = model.getInstances().getItem(0);
      }else{
         instance = createInstanceForModel(model);
      }
      if (instance == null) System.out.println("Null Instance in getInstance");
      return instance;
   }

   /**
    * Produces a fixed sample value for the attribute's type. Multi-valued attributes get a
    * three-element array of the matching primitive or object type, and relationship attributes may
    * recurse into createInstanceForModel.
    */
   private Object createObjectForAttribute(AttributeDef adef) throws PPRReplicaInvalidFunctionalityException
   {
      AttributeType type = adef.getAttributeType();
      boolean isMv = adef.isMultiValuated();
      if (type == AttributeType.Binary)
      {
         if (isMv)
         {
            byte[][] test = new byte[3][3];
            for (int i = 0; i < 3; i++)
            {
               test[i][0] = 1;
               test[i][1] = 2;
               test[i][2] = 127;
            }
            return test;
         }
         else
         {
            byte[] test = new byte[3];
            test[0] = 1;
            test[1] = 2;
            test[2] = 127;
            return test;
         }
      }
      else if (type == AttributeType.Boolean)
      {
         if (isMv)
         {
            boolean[] test = new boolean[3];
            test[0] = true;
            test[1] = false;
            test[2] = true;
            return test;
         }
         else
         {
            return new Boolean(true);
         }
      }
      else if (type == AttributeType.Date)
      {
         if (isMv)
         {
            Date[] test = new Date[3];
            // Date values are milliseconds since the epoch.
            test[0] = new Date(2300);
            test[1] = new Date(2300);
            test[2] = new Date(34000);
            return test;
         }
         else
         {
            return new Date(1500);
         }
      }
      else if (type == AttributeType.Double)
      {
         if (isMv)
         {
            double[] test = new double[3];
            test[0] = 1500.0;
            test[1] = 2500.0;
            test[2] = -1400.0;
            return test;
         }
         else
         {
            return new Double(1500.0);
         }
      }
      else if (type == AttributeType.Integer)
      {
         if (isMv)
         {
            int[] test = new int[3];
            test[0] = 15;
            test[1] = -25;
            test[2] = -14;
            return test;
         }
         else
         {
            return new Integer(25);
         }
      }
      else if (type == AttributeType.String)
      {
         // Builds a string of getLength repetitions of "a", so length 4 gives "aaaa", and zero or
         // a negative length gives an empty string.
         int len = adef.getLength();
         String test = new String();
         for (int i = 0; i < len; i++){
            test = test.concat("a");         
         }
         if (isMv)
         {
            String[] tests = new String[3];
            tests[0] = test;
            tests[1] = test;
            tests[2] = test;
            return tests;
         }
         else
         {
            return test;
         }
      }
      else if (type == AttributeType.Relationship)
      {
         // Without target names, a single-valued attribute gets a two-element Vector of strings.
         String[] targs = adef.getTargetNames();
         if (targs == null){
            if (isMv){                           
               throw new PPRReplicaInvalidFunctionalityException("Dont know how to handle arrays of binaries");
            }else{
               Vector v = new Vector();
               v.addElement("vector value1");
               v.addElement("vector value2");
               return v;
            }
         }else if(targs != null){
            // Exactly one target class is supported, and it must resolve to a model in this
            // replica.
            if (targs.length != 1) throw new PPRReplicaInvalidFunctionalityException("Dont know how to handle multiple targets for a relationship");
            Model model = _Replica.getModels().getItem(targs[0]);
            if (model == null)
               throw new PPRReplicaInvalidFunctionalityException("Cant find pointed class definition:" + targs[0]);
            AggregationType aggr = adef.getAggregationType();            
            if (isMv){
               // Shared aggregation reuses an existing instance. Otherwise a new nested instance
               // is built, but only inside a first-level instance.
               if (aggr == AggregationType.Shared){
                  return new Instance[]{getInstanceForModel(model)};
               }else{
                  // Worked example: a top-level instance runs at depth 1, so its non-shared
                  // relationship builds a nested instance at depth 2. Inside that nested instance
                  // the test fails, so the result is an empty array here or null below.
                  if (_Depth < 2)
                     return new Instance[]{createInstanceForModel(model)};
                  return new Instance[0];
               }
            }else{
               if (aggr == AggregationType.Shared){
                  return getInstanceForModel(model);
               }else{
                  if (_Depth < 2)
                     return createInstanceForModel(model);
                  return null;
               }
            }
         }
      }
      // Reached only for attribute types not matched above.
      return null;
   }

}
