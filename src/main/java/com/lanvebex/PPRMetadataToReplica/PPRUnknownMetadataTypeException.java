/*
 * Checked exception that carries an optional detail message given through either constructor.
 */
package com.lanvebex.PPRMetadataToReplica;

public class PPRUnknownMetadataTypeException extends Exception
{
   public PPRUnknownMetadataTypeException()
   {
      super();
   }

   public PPRUnknownMetadataTypeException(String message)
   {
      super(message);
   }
}
