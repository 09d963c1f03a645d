package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.ApplicationServer;
import com.norlabex.common.bpd.base.ApplicationServerReference;
import com.norlabex.common.bpd.base.ApplicationServersDescriptor;
import com.norlabex.common.bpd.base.BinaryResourceDescriptor;
import com.norlabex.common.bpd.base.ClassFinder;
import com.norlabex.common.bpd.base.ClassProcedures;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.EJBDeploymentDescriptor;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.ExceptionDefinitionReference;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.FormatDefinitionReference;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.ImportPackageDeclaration;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.LocatorException;
import com.norlabex.common.bpd.base.LocatorImpl;
import com.norlabex.common.bpd.base.MatchActionProcedure;
import com.norlabex.common.bpd.base.MatchActionProcedureList;
import com.norlabex.common.bpd.base.Module;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PackageEntryReference;
import com.norlabex.common.bpd.base.PackageName;
import com.norlabex.common.bpd.base.PackageSpecifier;
import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.ReferenceByScope;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.RepresentationReference;
import com.norlabex.common.bpd.base.TestScript;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.base.UIEvent;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Extends the Locator interface to support editor/debugger requirements.
 */
public class EditDebugLocator extends LocatorImpl
{
   //  Specifies the rep folder from which dialogue representations should be located
   private final static String DIALOGUE_REPRESENTATIONS_PATH = "Resources.DialogueResources.Representations";
   //  Specifies the gt_vxml rep folder for default dialogue representations
   private final static String GT_VXML = "GT_VXML";
   //  Specifies the rep folder from which representations should be located
   private final static String REPRESENTATIONS_PATH = "Resources.Representations";
   /**
    * Message key for this class's log entries. resolveSubPackage's missing-type warning uses
    * "RI100" instead.
    */
   private static final String EDL_LOG_KEY = "EDL000";
    /** last allocated id */
   private int lastAllocatedId;
   //  Name of the form used when no form is found for a FormReference
   private static final String defaultFormString = "DefaultForm";
   private BusinessProcess getBusinessProcess()
   {
      return BusinessProcess.getBusinessProcess();
   }
   /**
    * Returns a type which is used as a qualified reference to a type definition
    * specified by an unqualified reference.
    * @return A type matching the unqualified type reference.
    * @param unqualifiedDef The unqualified type reference
    */
   public TypeDefinition findQualified(TypeDefinition unqualifiedDef)
   {
      TypeDefinition qualifiedDef = null;
      if (unqualifiedDef != null)
      {
         if (unqualifiedDef.isValidated())
         {
            qualifiedDef = unqualifiedDef;
         }
         else
         {
            // An unvalidated type is looked up again by its address. Only a TypeDefinition, or a
            // UseCase (which keeps the original), counts as a match; anything else gives null.
            Object candDef = findQualifiedObject(getTypeDefinitionAddress(unqualifiedDef));
            if (candDef instanceof TypeDefinition)
            {
               qualifiedDef = (TypeDefinition)candDef;
            }
            else
            {
               if (candDef instanceof UseCase)
               {
                  qualifiedDef = unqualifiedDef;
               }
            }
         }
      }
      return qualifiedDef;
   }

   /**
    * Returns a type definition instance given a qualified type name
    * @param typename Qualified type name, of the format pkg-name.pkg-name...pkg-name.type-name
    * @return A type definition instance, or null if not found
    */
   public TypeDefinition findQualifiedTypeDefinition(String typename)
   {
      Object candType = findQualifiedObject(typename);
      if ( candType instanceof TypeDefinition )
      {
         return (TypeDefinition) candType;
      }
      else if ( candType instanceof KernelPackage )
      {
         // A package at a type address is logged, and null is returned.
         ShipsLog.kernel.asError(EDL_LOG_KEY, typename, "Typename [{0}] is a package" );
      }

      return null ;
   }

   /**
    * Returns a kernel package instance given a qualified package name
    * @param packageSpecifier Qualified Name, of the format pkg-name.pkg-name...pkg-name
    * @return A Kernel Package instance, or null if not found
    */
   public KernelPackage findPackage(PackageSpecifier packageSpecifier)
   {
      PackageName[] packageNames = packageSpecifier.getPackageNames();
      // Package names are joined with dots, e.g. ["GT", "Runtime", "Events"] gives
      // "GT.Runtime.Events". An empty specifier looks up the empty address.
      String currentPackage = "";
      for (int i=0; i<packageNames.length; i++)
      {
		  if (i == 0)
		  {
		 	 currentPackage = packageNames[i].getName();
		  }
		  else
		  {
			  currentPackage = currentPackage + "." + packageNames[i].getName();
		  }
      }
      Object candPackage = findQualifiedObject(currentPackage);
      if ((candPackage != null) && (!(candPackage instanceof KernelPackage)))
      {
    	  // A non-package object at the joined address is an error. A missing one returns null.
    	  throw new ClassCastException(currentPackage+" is not a KernelPackage.");
      }
      return (KernelPackage)candPackage;
   }

    /**
	 * Finds and returns the object at the specified address.
	 * @param theObjectAddress Address of the object
	 * @return The object at the specified address
	 */
    @Override
    public synchronized Object findQualifiedObject(String theObjectAddress)
    {
        Object retval = null ;
        BusinessProcess businessProcess = getBusinessProcess();
        // Both this locator (the method is synchronized) and the shared business process are
        // locked, in that order. Lookup, loading and registration of one address therefore cannot
        // interleave with another caller's. validateUnvalidatedDefinition also locks this locator,
        // so keep the same lock order when adding callers.
        synchronized (businessProcess) {
			//  If hot updates are not in effect,
			//  do not incur the overhead of calling getObjectAtAddress
			if (!allowHotUpdates() && businessProcess.isObjectMissing(theObjectAddress)) {
				// With hot updates off, an address that failed before is never looked up again.
				// This also skips the business process lookup.
				return null;
			}

			// Any exception from the business process lookup is logged inside getObjectAtAddress
			// and turns into null. The code then falls back to a repository load.
			Object objectAtAddress = getObjectAtAddress(theObjectAddress,
					businessProcess);
			if (objectAtAddress != null) {
				//  The definition is in the business process .
				//  If the definition is a kernel package which is not loaded yet, load it
				if (objectAtAddress instanceof KernelPackage) {
					KernelPackage kp = (KernelPackage) objectAtAddress;
					if (!kp.getLoaded()) {
						// A known but unloaded package is replaced by the instance the incremental
						// loader returns, so callers never receive the unloaded placeholder.
						objectAtAddress = IncrementalLoader.loadPackage(theObjectAddress) ;
					}
				}
				retval = objectAtAddress;
			}
			else
			{
				//  If the definition is not known in the business process , it is loaded now.
				Object object = IncrementalLoader.loadRepositoryObject(theObjectAddress);
				if (object == null) {
					ShipsLog.kernel.asError(EDL_LOG_KEY, theObjectAddress,
							"Failed to convert type at address [{0}]");
					//  If hot updates are not in effect, add this object to the
					//  list of missing objects so we don't repeat the attempt
					//  to load it later
					if (!allowHotUpdates()) {
						// A failed address is recorded only with hot updates off. With hot updates
						// on, every later call tries the repository again and logs the failure
						// again.
						businessProcess.addMissingObject(theObjectAddress);
					}
					return null;
				}
				if (object instanceof TypeDefinition) {
					TypeDefinition typeDefinition = (TypeDefinition) object;
					//
					//  Find this type definition's parent, and recursively
					//  invoke findQualifiedObject()
					//
					String parentAddress = theObjectAddress.substring(0,
							theObjectAddress.lastIndexOf('.'));
					// The parent address is everything before the last dot, e.g. "A.B.C" gives
					// "A.B". Precondition: a type address has at least one dot, since substring(0,
					// -1) throws. The parent is resolved first, recursively, so outer types are
					// attached before inner ones.
					Object qualifiedObject = findQualifiedObject(parentAddress);
					// If the parent is missing or is not an ObjectDefinition (for example a
					// package), the type is not attached and null is returned after the error
					// below.
					if (qualifiedObject != null
							&& qualifiedObject instanceof ObjectDefinition) {
						ObjectDefinition parentObject = (ObjectDefinition) qualifiedObject;
						// The type is linked both ways, to its parent and from its parent, before
						// it is marked loaded.
						typeDefinition.setContainingObject(parentObject);
						parentObject.addInnerType(typeDefinition);
						typeDefinition.setLoaded(true);
						retval = typeDefinition;
					}
					else	{
						ShipsLog.kernel
								.asError(
										EDL_LOG_KEY,
										parentAddress,
										theObjectAddress,
										"Failed to find ancestor [{0}] for [{1}]");
					}
				}
				else if (object instanceof PackageEntry) {
					PackageEntry packageEntry = (PackageEntry) object;
					int lastDotIndex = theObjectAddress.lastIndexOf('.');
					// "A.B.Entry" gives package "A.B". An address with no dot is used whole as the
					// package address.
					String packageAddress = lastDotIndex != -1? theObjectAddress.substring(
							0, lastDotIndex)
							: theObjectAddress;
					KernelPackage kernelPackage = IncrementalLoader
							.loadPackage(packageAddress);
					// The entry is registered in its package before its type is returned, so later
					// package lookups find it without a repository load.
					kernelPackage.addPackageEntry(packageEntry);
					TypeDefinition peTypeDefinition = packageEntry
							.getTypeDefinition();
					if (peTypeDefinition != null) {
						peTypeDefinition.setContainingEntry(packageEntry);
						peTypeDefinition.setLoaded(true);
						// Where the entry carries a type definition, the type is returned rather
						// than the entry.
						retval = peTypeDefinition;
					}
					else {
						//  It is possible to have only an package
						//  entry available and not a type definition.
						retval = packageEntry;
					}
				}
				else if (object instanceof KernelPackage) {
					retval = IncrementalLoader.loadPackage(theObjectAddress);
				}						
				else
				{
					ShipsLog.kernel.asError(EDL_LOG_KEY, theObjectAddress, "Unknown type at address [{0}]" );
				}
			}	//  end else
                
			//  If a Definition was found, validate it
			if (retval instanceof Definition) {
				// Every branch that yields a Definition is validated here. Validation can return
				// null when loading fails.
				retval = validateDefinition((Definition)retval);
			}
			return retval;
        }  //  end synchronized
    }

    /** Returns the object at the specified address from the business process, if it is there */
    private Object getObjectAtAddress(String theObjectAddress, BusinessProcess businessProcess)
    {
        Object objectAtAddress = null ;

        /**  If the definition is in the ships files
         *  which have already been loaded into the BusinessProcess  
         */
        try
        {
            objectAtAddress = businessProcess.getObjectAtAddress(theObjectAddress) ;
            
        }
        catch( Exception e )
        {
            ShipsLog.kernel.asError( EDL_LOG_KEY, theObjectAddress,
                                    "Exception during getObjectAtAddress for [{0}]: [{1}]" );
            ShipsLog.kernel.asError( e );
        }

        return objectAtAddress ;
    }
   
    /**
	 * Finds and returns the test script at the specified address.
	 * @param theScriptAddress Address of the test script 
	 * @return The test script at the specified address
	 */
   public TestScript findQualifiedScriptProcedure(String theScriptAddress)
   {
      TestScript retval = null;
      BusinessProcess businessProcess = getBusinessProcess();
      synchronized (businessProcess) {
			Object objectAtAddress = getObjectAtAddress(theScriptAddress, businessProcess) ;
			// An object already in the business process is used only if it is a TestScript.
			// Otherwise the repository is read, with no use of the missing-object list and no
			// registration of the result.
			if( objectAtAddress != null && objectAtAddress instanceof TestScript) {
				retval = (TestScript) objectAtAddress;
			} else {
				Object object = IncrementalLoader.loadRepositoryObject(theScriptAddress);
				if (object == null) {
					ShipsLog.kernel.asError( EDL_LOG_KEY, theScriptAddress, "Failed to convert type at address [{0}]" );
					return null;
				}
				// A repository object of any other type gives null without a log entry.
				if (object instanceof TestScript) {
					retval = (TestScript)object;
				}
			}
			return retval;
      }
   }

   /**
    * Returns the first unvalidated type definition that matches the type name, in the specified scope,
    * The attributes and parent types of this definition are not resolved
    * @param typeName Name of the type to find
    * @param scopingObject The type definition, part of which specifies the searching scope to be used
    * @return The first type matching the name <b>typeName</b> in the scope of the type <b>scopingObject</b>
    */
   public TypeDefinition findScopedType(TypeDefinition scopingObject, String typeName)
   {
      TypeDefinition typeDefinition = null;
      // Dotted names are resolved head first. "Outer.Inner" finds "Outer" in this scope, then
      // "Inner" nested inside it; a non-object head gives null.
      int dotIndex = typeName.indexOf('.');
      if (dotIndex != -1)
      {
         String topName = typeName.substring(0, dotIndex);
         TypeDefinition topType = (TypeDefinition)validateDefinition(findScopedType(scopingObject, topName));
         if (topType != null && topType instanceof ObjectDefinition)
         {
            return findNested((ObjectDefinition) topType, typeName.substring(dotIndex + 1));
         }
         else
         {
            return null;
         }
      }
      //  Search for the type definition within the scoping object (if this is an ObjectDefinition),
      //  and then within its container, its package and the imports of its containing entry
      if (scopingObject instanceof ObjectDefinition)
      {
         // Nested types of the scoping object are searched before its container, so an inner type
         // shadows an outer one of the same name.
         typeDefinition = findNested((ObjectDefinition) scopingObject, typeName);
      }
      if (typeDefinition != null)
      {
         return typeDefinition;
      }
      // scopingObject must not be null here; the container search dereferences it.
      return findScopedTypeInContainer(scopingObject, typeName);
   }

   /** 
    * Returns the Referenceable that matches the references name in the
    * scope(Package Specifier and/or TypeDefinition and/or ObjectDefinition) of the
    * scopingObject.
    * @param scopingObject Specifies the scope(Package Specifier and/or TypeDefinition 
    * and/or ObjectDefinition) in which the search will take place.
    * @param reference Specifies the object name, package name and the type of the 
    * Referenceable that is required. 
    * @return Referenceable object matching the specified criteria
    */
   public Referenceable findReferenceable(TypeDefinition scopingObject , ReferenceByScope reference)
                                                                         throws LocatorException
   {
      Referenceable referenceable = null;
      boolean isInternalType = false;

      if (scopingObject != null)
      {
         // The scope search runs first. The kind-specific overloads below search their system
         // package only when it found nothing, and otherwise pass the scoped hit through. The
         // format overload also checks the hit and may return null.
         referenceable = findScopedType(scopingObject, reference.getName());
      }

      if (reference instanceof EventDefinitionReference)
      {
         referenceable = findReferenceable(referenceable, (EventDefinitionReference) reference);
      }
      else if (reference instanceof FormatDefinitionReference)
      {
         referenceable = findReferenceable(referenceable, (FormatDefinitionReference) reference);
	  }
      else if (reference instanceof ExceptionDefinitionReference)
      {
          referenceable = findReferenceable(referenceable, (ExceptionDefinitionReference) reference);
	  }
      else if (reference instanceof RepresentationReference)
      {
    	  referenceable = findReferenceable(referenceable, (RepresentationReference) reference);
      }
      else if (reference instanceof ApplicationServerReference)
      {
    	  referenceable = findReferenceable(referenceable, (ApplicationServerReference) reference);
      }
      else if(reference instanceof FormReference)
      {
      	  referenceable = findReferenceable(referenceable, (FormReference) reference);
      }
      
      if (referenceable == null)
      {
         // Nothing found in the scope yet, so look at the top level
         if (ClassFinder.getInstance().isInternalType(reference.getName()))
         {
            // For internal types the not-found log below is skipped.
            isInternalType = true ;
            ShipsLog.kernel.asDebug(EDL_LOG_KEY, reference, "Reference [{0}] is an internal type" );
            // Internal types are looked up in the default documents package. This cast requires
            // the reference to be a TypeDefinitionReference.
            referenceable = findReferenceable(referenceable, (TypeDefinitionReference) reference);         
         }
         else
         {	// Search all the other build in packages for a reference
            KernelPackage [] builtInPackages = new KernelPackage [] {
                  getBusinessProcess().getEventsPackage(),
                  getBusinessProcess().getFormatsPackage(),
                  getBusinessProcess().getExceptionsPackage(),
                  getBusinessProcess().getTopicsPackage(),
                  getBusinessProcess().getProcessesPackage(),
                  getBusinessProcess().getLayoutManagersPackage(),
                  getBusinessProcess().getInterfacesPackage()};

            // Array order is search priority; the first package holding the name wins.
            for (int i = 0; i < builtInPackages.length && referenceable == null; i++ )
            {
               referenceable = findInPackage(builtInPackages[i], reference.getName() ) ;
            }
            // Try find a package entry within the process package
            // that has this name
            if (referenceable == null)
            {
               // Sub-packages of the processes package are searched last.
               referenceable = findInProcessPackage(reference.getName());
            }
         }
      }

      if (referenceable == null && !isInternalType)
      {
         // If we got to here, then no type has been found!    
    	  // Construct params and message
		  String referenceableType = reference.getReferenceableType();
		  String logicalUrl = scopingObject != null ? scopingObject.getLogicalUrl() : "null";
      	  Object []objects = new Object []{reference, referenceableType, logicalUrl};
		  String message = "Reference [{0}] not found! Type [{1}] ScopingType [{2}]";
    	  
		  // Log
		  if (reference instanceof RepresentationReference)
		  {
			  // Missed representation references are logged at debug level, every other kind as a
			  // warning.
			  ShipsLog.kernel.asDebug(EDL_LOG_KEY, objects, message);
		  }
		  else
		  {
			  ShipsLog.kernel.asWarning(EDL_LOG_KEY, objects, message);
		  }
      }
      else
      {
    	 
         // Make sure we have a validated definition.
         referenceable = (Referenceable)validateDefinition(referenceable);
         // Check that it is a valid one to reference, this will only generate a warning
         // for any type mis match 
         if (referenceable != null && 
             ! reference.canReference(referenceable))
         {
            // A kind mismatch is only warned about; the referenceable is still returned.
            ShipsLog.kernel.asWarning(EDL_LOG_KEY, reference,
                  referenceable.getName(),  "Reference[{0}] cannot reference Type [{1}]" );
         }
         
      }

      return referenceable;
   }

   /** 
    * Returns the system processes package, loading it if necessary, or null if there is none
    * @see #findReferenceable
    */
   KernelPackage getLoadedProcessesPackage()
   {
      // Find the Process package and load it.
      KernelPackage processPackage = getBusinessProcess().getProcessesPackage();
      if (processPackage == null)
      {
         return null ;
      }
      if (!processPackage.getLoaded())
      {
         // The package is looked up by its own address and the loaded instance returned.
         processPackage = IncrementalLoader.loadPackage(processPackage.toString()) ;
      }
      return processPackage ;
   }


    /** 
     * Returns the system PackageEntry that matches the reference name,   
     * @see #findReferenceable
     */
    private Referenceable findInProcessPackage(String theTypeName)
    {

       Referenceable referenceable = null;
       KernelPackage processPackage = getLoadedProcessesPackage();
       if (processPackage == null)
       {
          return referenceable;
       }
       	// We know this package is loaded so we can iterate over the packages
       List subPackageNames = processPackage.getSubPackageNames();
       Iterator iter = subPackageNames.iterator() ;
       // Sub-packages are searched in the order of getSubPackageNames, stopping at the first
       // match. Names with no sub-package are skipped.
       while (iter.hasNext() && referenceable == null)
       {
          String subPackageName = (String)iter.next() ;
          KernelPackage subPackage = processPackage.getSubPackage(subPackageName) ;
          // Now check that it exists
          if (subPackage != null)
          {
             // now find in the package.
             referenceable = findInPackage( subPackage, theTypeName );
          }
       }

       return referenceable ;
    }


   /**
    * If the parameter found was not resolved to another Referencable then a 
    * default form is used if it exists and if specified kernel.tpl.generatedefaultform property is set to true
    * @param found Referencable to be used as a form. May itself be null, if the default form is to be.
    * @param reference the FormReference class
    * @return The found Referenceable, or the default form if none was found
    */
	private Referenceable findReferenceable(Referenceable found, FormReference reference)
	{
        if( found == null ) {
        	// The default form is used only when kernel.tpl.generatedefaultform is true. It may
        	// itself be absent, leaving null.
        	if( SystemProperties.getInstance().getValueAsBoolean("kernel.tpl.generatedefaultform") ) {
        		// try to find the default form if it exists
        		ShipsLog.out.asInfo(EDL_LOG_KEY,reference,"No form found for {0} using default form");
        	    KernelPackage defaultDocumentsPackage = getBusinessProcess().getDefaultDocumentsPackage();
        	    found = findInPackage(defaultDocumentsPackage,defaultFormString) ;
        	}
        }
    	return found;
	}
	/** 
     * Returns the system PackageEntry that matches the reference name, searching in the system
     * created Events package, or null if not found
     * @see #findReferenceable
     */
    private Referenceable findReferenceable(Referenceable referenceable, EventDefinitionReference reference)
    {
        if(referenceable == null)
        {
            KernelPackage eventsPackage = getBusinessProcess().getEventsPackage();
            referenceable = findInPackage(eventsPackage, reference.getName() );
        }

        //  If the event was not found in the top-level package, search for it
        //  as a qualified name within the internal objects package.
        if (referenceable == null)
        {
        	// When the events package has no match, the name is tried as "Object.Event" inside the
        	// internal objects package.
        	referenceable = findEventInInternalObject(reference.getName());
        }

        return referenceable;
    }
    
	/**
	 * Attempts to find the specified reference name as a qualified name within the
	 * internal objects package.
	 * @param referenceName The potentially qualified name of the event to be located
	 * @return The EventDefintion specified by <code>referenceName</code> or null if not found.
	 */
	public EventDefinition findEventInInternalObject(String referenceName)
	{
		EventDefinition eventDef = null;
        KernelPackage internalObjects = getBusinessProcess().getInternalObjects();
        
		// Only dotted names can match, e.g. "Obj.Evt" looks for object "Obj" then nested "Evt". A
		// name without a dot gives null.
		int firstDot = referenceName.indexOf(".");
        if (firstDot != -1)
        {
        	//  Locate the object which defines the event
        	String topLevelObjectName = referenceName.substring(0, firstDot);
            // The entry found must be an ObjectDefinition and the nested result an
            // EventDefinition, or these casts throw. A missing top-level object gives null,
            // because findNested stops on a null parent.
            ObjectDefinition topLevelObject = (ObjectDefinition)validateDefinition(findInPackage( internalObjects, topLevelObjectName));
            //  Find the nested event definition
            String subObjectName = referenceName.substring(firstDot + 1);
            eventDef = (EventDefinition) findNested(topLevelObject, subObjectName);
        }
        return eventDef;
	}

	/** 
     * Returns the system PackageEntry that matches the reference name, searching in the system
     * created Exceptions package, or null if not found
     * @see #findReferenceable
     */
    private Referenceable findReferenceable(Referenceable referenceable, ExceptionDefinitionReference reference)
    {
        if(referenceable == null)
        {
            KernelPackage exceptionsPackage = getBusinessProcess().getExceptionsPackage();
            referenceable = findInPackage(exceptionsPackage, reference.getName() );
        }
        return referenceable;
    }

	/** 
     * Returns the system PackageEntry that matches the reference name, searching in the system
     * created representation packages, or null if not found
     * @see #findReferenceable
     */
    private Referenceable findReferenceable(Referenceable foundReferenceable, RepresentationReference representationRef)
    {
        if(foundReferenceable == null)
        {
            String platform = representationRef.getPlatform();
            String representationName = representationRef.getName();
            
           	KernelPackage platformPackage = null;            
            
            // First search platform package if platform specified
            if (platform != null && !platform.equals(""))
            {
           		platformPackage = findRepresentationsPackage(platform);
           		// Once the named platform's package exists, its result is final, even when null;
           		// the default packages are then not searched.
           		if (platformPackage != null)
           		{
           			foundReferenceable = findInPackage(platformPackage, representationName);
           		}
            }
            
            // Otherwise search default platform packages, then no platform package if not already found
            if (platformPackage == null)
            {
            	// Fallback order is GT_WEB, GT_WAP, then the no-platform package. Null packages
            	// are skipped and the first hit is returned.
            	KernelPackage[] packages = getRepresentationsPackages();
            	for (int i = 0; i < packages.length; i++)
            	{
            		if (packages[i] != null)
            		{
            			foundReferenceable = findInPackage(packages[i], representationName);
            			if (foundReferenceable != null)
            			{
            				//return immediately (if found)
            				return foundReferenceable;
            			}
            		}
            	}
            }            
            
            
        }
        return foundReferenceable;
    }
    
    
    
    /**
     * Find the default representation packages for the system
     * @return Array of KernelPackage's for the default representations
     */
    public KernelPackage[] getRepresentationsPackages()
    {
    	// Always three slots in fixed priority order; any slot can be null when that folder is not
    	// cached.
    	KernelPackage[] res = new KernelPackage[3];    	
    	res[0] = findRepresentationsPackage("GT_WEB");    	
    	res[1] = findRepresentationsPackage("GT_WAP");    	
    	res[2] = findRepresentationsPackage("");
    	return res;
    }
    
    
    
    /**
	 * Returns the DialogueRepresentations package corresponding to the specified platform,
	 * or GT_VXML if the specified platform does not have a DialogueRepresentations folder
	 * @param platform The platform the returned package should use.
	 * @return The DialogueRepresentations package for the given platform. 
	 */
	public KernelPackage findDialogueRepresentationsPackage(String platform)
	{
		KernelPackage kp = findRepresentationsPackage(platform, true);
		if (kp == null)
		{
			//  The specified platform does not contain any VoiceXML files, so use GT_VXML
			kp = findRepresentationsPackage(GT_VXML, true);
		}
		return kp;
	}
    
    /**
     * Returns the representations package for a particular platform 
     * @param platform To return the corresponding RepresentationPackage for
     * @return The representations package
     */
    public KernelPackage findRepresentationsPackage(String platform)
    {
    	return findRepresentationsPackage(platform, false);
    }
    
    /**
     * Returns true if the given qualified name references a representation.
     * (It must be within one of the two fixed representation folders)
     */
    public boolean isRepresentationName(String qualifiedName)
    {
    	return qualifiedName.startsWith(REPRESENTATIONS_PATH) || qualifiedName.startsWith(DIALOGUE_REPRESENTATIONS_PATH);
    }
    
    /**
     * Returns the representations package for a particular platform 
     * @param platform To return the corresponding RepresentationPackage for
     * @param dialogue True if the dialogue representations package should be returned, false otherwise
     * @return The representations package, or null if not found
     */
    public KernelPackage findRepresentationsPackage(String platform, boolean dialogue)
    {
		//  Build the path to the correct representations folder.
		//  This starts with the correct starting point:  Dialogue or representations, and then
		//  extends with the path for the given platform.
		if (platform == null)
		{
			//  If no platform is specified, use the default platform path
			platform = "";
		}
		// The platform's path is appended to the folder prefix with no separator inserted here. An
		// unknown or empty platform adds nothing, selecting the base folder.
		String path = getPathToRepresentation(platform);
     	
		//  Add the representations/dialogue resources.representations/ prefix to the path
		if (dialogue)
		{
			path = DIALOGUE_REPRESENTATIONS_PATH + path;
		}
		else
		{
			path = REPRESENTATIONS_PATH + path;
		}
		
		//  Look up the appropriate representations folder.
		return getBusinessProcess().findRepresentationPackageInCache(path);
    }
    
    
	/**
	 * Returns the representation path which this platform uses.
	 */
	private String getPathToRepresentation(String platform)
	{
		Map platformMap = getBusinessProcess().getPlatformsTable().getPlatformMap();
		Platform p = (Platform) platformMap.get(platform);
		return (p == null ? "" : p.getPath());
	}
	
	
    /** 
     * Returns the application server that matches the reference name, searching in the
     * application servers descriptor, or null if not found
     * @see #findReferenceable     */
    private Referenceable findReferenceable(Referenceable found, ApplicationServerReference asr)
    {
    	if(found == null)
    	{
    		ApplicationServer server = null;
    		String serverName = asr.getName();
    		ApplicationServersDescriptor desc = getBusinessProcess().getApplicationServersDescriptor();
    		if(desc != null)
    		{
	    		ApplicationServer[] servers = desc.getApplicationServers();
	    		
	    		// The loop does not stop on a match, so with duplicate names the last server wins.
	    		for(int i=0; i<servers.length; i++)
	    		{
	    			if(servers[i].getName().equals(serverName))
	    				server = servers[i];
	    		}
    		}
    	     
    		// server is null when no name matched. It is returned only if the reference accepts
    		// it; otherwise the null found value is returned.
    		if(asr.canReference(server))
    			return server;    		
        }
    	return found;
    }
    
    /** 
     * Returns the system PackageEntry that matches the reference name, searching in the system
     * created default documents package, or null if not found
     * @see #findReferenceable
     */
    private Referenceable findReferenceable(Referenceable foundReferenceable, TypeDefinitionReference recordRef)
    {
        if(foundReferenceable == null)
        {
            KernelPackage defaultDocPackage = getBusinessProcess().getDefaultDocumentsPackage();
            foundReferenceable = findInPackage(defaultDocPackage, recordRef.getName() );
        }
        return foundReferenceable;
    }
    
    /** 
     * Returns the system PackageEntry that matches the reference name, searching in the system
     * created Formats package, or null if not found
     * @see #findReferenceable
     */
    private Referenceable findReferenceable(Referenceable foundReferenceable, FormatDefinitionReference formatRef)
    {
        if(foundReferenceable == null)
        {
            KernelPackage formatesPackage = getBusinessProcess().getFormatsPackage();
            foundReferenceable = findInPackage(formatesPackage, formatRef.getName() );
        }

        if (foundReferenceable == null)
        {
        	ShipsLog.kernel.asError(EDL_LOG_KEY, formatRef.getName(), "Formatter [{0}] not found." );
        	// A format reference that resolves to nothing gives null, logged as an error.
        	return null;
        }
        
        boolean found = false;
        if (	foundReferenceable instanceof ObjectDefinition)
        {
            // Validation here goes through the Locator singleton rather than this instance.
            ObjectDefinition objDef =
                (ObjectDefinition)Locator.getInstance().
                    validateDefinition(foundReferenceable);
                ClassProcedures classProcs = objDef.getClassProcedures();
                
                if (classProcs != null)
                {
	               for (int i=0; i<classProcs.getNumberProcedures(); i++)
	               {
	            	  String name = classProcs.getProcedure(i).getName();
	                  // Only the presence of a class procedure named exactly "format" is checked,
	                  // whatever its parameters.
	                  if (name.equals("format") )
	                  {
	                	  found = true;
	                  }
	               }
                }
        }
        
        if(! found)
        {
        	ShipsLog.kernel.asWarning(EDL_LOG_KEY,"Type referenced by FormatReference does not contain a format method " + formatRef.getName());

        }
        // A type without a format method is still returned; the missing method is only warned
        // about.
        return foundReferenceable;
    }

    /**
     * Returns the first type definition that matches the type name, in the scope of the
     * container of the scoping object. The attributes and parent types of this definition are not resolved
     * @param scopingObject Type whose container is searched
     * @param typeName Name of the type to find
     * @return The first type matching the name <b>typeName</b> in the scope of <b>
     * scopingObject</b>
     */
    public TypeDefinition findScopedXMLObject(TypeDefinition scopingObject, String typeName)
    {
      
    		return findScopedTypeInContainer(scopingObject, typeName);
    }


    /**
     * Returns the first type definition that matches the type name, by searching the given type's
     * containing object, or if it has none, its package and the imports of its containing entry.
     * @param typeDefinition Type whose container is searched
     * @param typeName Name of the type to find
     * @return The first type matching the name <b>typeName</b> in the scope of <b>
     * typeDefinition</b>
     */
    private TypeDefinition findScopedTypeInContainer(TypeDefinition typeDefinition, String typeName)
    {
        TypeDefinition foundTypeDefinition = null ;
        ObjectDefinition container = typeDefinition.getContainingObject();
        if (container == null)
        {
            // A top-level type must have a containing entry. Its own package is searched before
            // imports, so package members shadow imported names.
            KernelPackage kernelPackage = typeDefinition.getContainingEntry().getKernelPackage() ;
            foundTypeDefinition = findInPackage(kernelPackage, typeName );
            if (foundTypeDefinition == null )
            {
                foundTypeDefinition = findImport(typeDefinition, typeName) ;
            }
            return foundTypeDefinition ;
        }

        // A nested type's scope widens outward through each containing object in turn.
        return findScopedType(container, typeName);
    }

    /**
     * Returns the type which the given type name refers to in the current import context.
     * The type imports of the containing entry are searched first, then its package imports.
     * @param typeDefinition Type whose containing entry's imports are searched
     * @param typeToFind  Name of the type to find
     * @return Type imported under the specified import name
     */
    public TypeDefinition findImport(TypeDefinition typeDefinition, String typeToFind)
    {
        PackageEntry packageEntry = typeDefinition.getContainingEntry();

        //  Search for the specified type import within the package entry
        {
            // Type imports are tried before package imports.
            TypeDefinition foundType = findInTypeImports(packageEntry, typeToFind);
            if (foundType != null)
                return foundType;
        }

        //  Search for the type within the package imports
        return findInPackageImports(packageEntry, typeToFind);
    }

    /**
     * Finds the type entry which must be imported to allow the specified type within the
     * current context to be located.
     * @param packageEntry Package entry whose imports are searched
     * @param typeToFind  Name of the type to find
     * @return Type imported under the specified import name
     * @see #findImport
     */
    private TypeDefinition findInTypeImports(PackageEntry packageEntry, String typeToFind)
    {
        ImportDeclaration[] importDeclarations = packageEntry.getImportedTypes();
        if (importDeclarations == null)
        {
            return null;
        }

        String objectName = typeToFind;
        // Imports match on the first name segment. "Imp.Inner" finds import "Imp", then "Inner"
        // nested inside it.
        int dotIndex = typeToFind.indexOf('.');
        if (dotIndex != -1)
        {
            objectName = objectName.substring(0, dotIndex);
        }

        //  Search the set of imports for one whose name matches the top-level name
        for (int i = 0; i < importDeclarations.length; i++)
        {
            String classname = importDeclarations[i].getName();
            if (classname.equals(objectName))
            {
                PackageEntryReference packageEntryReference = importDeclarations[i].getEntryReference();
                PackageEntry importEntry = packageEntryReference.getPackageEntry();
                if (importEntry == null)
                {
                    // An import whose entry reference does not resolve is reported as a
                    // NullPointerException naming the import and the importing type.
                    throw new NullPointerException("Null package entry for import declaration "
                        + importDeclarations[i].getName() + " in " + packageEntry.getTypeDefinition());
                }
                // The first import with a matching name decides the result; later imports are
                // never tried, even when this one resolves to null.
                TypeDefinition typeDef = findQualified(importEntry.getTypeDefinition());
                               
                if (typeDef != null)
                {
                    if (dotIndex != -1)
                    {
                        if (typeDef instanceof ObjectDefinition)
                        {
                            return findNested(
                                (ObjectDefinition)typeDef,
                                typeToFind.substring(dotIndex + 1));
                        }
                        else
                        {
                            return null;
                        }
                    }
                    
                    return typeDef;
                }
                else
                {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Locates the type specified by the give type name within the imports of the package in which
     * the specified package entry lies.
     * @param packageEntry Package entry whose imports are searched
     * @param typeToFind  Name of the type to find
     * @return Type imported which matches the specified name
     * @see #findImport
     */
    private TypeDefinition findInPackageImports(PackageEntry packageEntry, String typeToFind)
    {
        ImportPackageDeclaration[] importedPackages = packageEntry.getImportedPackages();
        if (importedPackages == null)
        {
            return null;
        }

        String objectName = typeToFind;
        int dotIndex = typeToFind.indexOf('.');
        if (dotIndex != -1)
        {
            objectName = objectName.substring(0, dotIndex);
        }

        for (int i = 0; i < importedPackages.length; i++)
        {
            KernelPackage kernelPackage = importedPackages[i].getKernelPackage();
            // The first imported package holding the top-level name decides the result. A failed
            // qualification returns null without trying later packages.
            TypeDefinition typeDef = findInPackage(kernelPackage, objectName);
            if (typeDef != null)
            {
                // The entry is captured before qualification; its type definition is what gets
                // returned for an undotted name.
                PackageEntry pe = typeDef.getContainingEntry();
                typeDef = findQualified(typeDef);
                if (typeDef != null)
                {
                    if (dotIndex != -1)
                    {
                        if (typeDef instanceof ObjectDefinition)
                        {
                            return findNested(
                                (ObjectDefinition)typeDef,
                                typeToFind.substring(dotIndex + 1));
                        }
                        else
                        {
                            return null;
                        }
                    }

                    return pe.getTypeDefinition();
                }
                else
                {
                    return null;
                }
            }
        }

        return null;
    }

	/**
	 * Find the type within the specified package.
	 * @param thePackage Package to search within
	 * @param theTypeName Name of the type to find
	 */
   public TypeDefinition findInPackage( KernelPackage thePackage, String theTypeName )
   {
       if (thePackage == null)
       {
          return null ;
       }
       
       if (!thePackage.getLoaded())
       {
          // An unloaded package is reloaded by its address and the loaded instance searched. The
          // returned type may still be unvalidated.
          thePackage = IncrementalLoader.loadPackage(thePackage.toString()) ;
       }
       PackageEntry packageEntry = findEntryInPackage(thePackage, theTypeName);
       TypeDefinition typeDefinition = null ;
       
       if( packageEntry != null )
       {
           typeDefinition = packageEntry.getTypeDefinition() ;
       }
       return typeDefinition ;
   }

   /**
    * Finds procedures for the parentObject in the construction, entry, exit, class, instance
    * and event procedures, and returns any that match the <b>name</b>
    * @param parentObject The ObjectDefintion that is being searched
    * @param name Name of the procedure to find
    */
   public Referenceable findProcedure(ObjectDefinition parentObject, String name)
   {

      Referenceable found = null ;
      
      Definition shouldBeObject = validateDefinition(parentObject);
      if( shouldBeObject instanceof ObjectDefinition )
      {
         parentObject = (ObjectDefinition) shouldBeObject;
      }
      else
      {
         parentObject = null ;
      }
      
      /**
       * If the object does not exist or has been deleted, therefore get out!
       */
      if( parentObject != null && !parentObject.getDeleted() )
      {         
      	// Candidates are checked in a fixed order and each later match overwrites an earlier one.
      	// Precedence from lowest to highest is construction, on-entry, on-exit, class, instance,
      	// then event handler procedure.
      	Referenceable proc = parentObject.getConstructionProcedure() ;
      	
      	 if(proc != null)
      	 {
            if(proc.referenceMatches(name))
            {
               found = proc ;
            
            }
         }           
            
            // check for the special entry and exit procedures for the processes
      	if(parentObject instanceof ProcessDefinition)
      	{
            proc = ((ProcessDefinition) parentObject).getOnEntryProcedure() ;
            if(proc != null)
            {
               if(proc.referenceMatches(name))
               {
               found = proc ;
               }
            }

            proc = ((ProcessDefinition) parentObject).getOnExitProcedure() ;
            if(proc != null)
            {
               if(proc.referenceMatches(name))
               {
                  found = proc ;
               }
            }
         }
      
         Procedure classProcedure ;
         if( ( classProcedure = findClassProcedure( parentObject, name ) ) != null )
         {
             found = classProcedure ;
         }
         
         Procedure instanceProcedure ;
         if( ( instanceProcedure = findInstanceProcedure( parentObject, name ) ) != null )
         {
            found = instanceProcedure ;
         }
         
         if(parentObject instanceof ProcessDefinition)
         {
            EventProcedure eventProcedure ;
            
            if( ( eventProcedure = findEventProcedure( (ProcessDefinition)parentObject, name ) ) != null )
            {
               found = eventProcedure.getProcedure() ;
            }
         }

    }
      
      if(found != null)
      {
         // A deleted winner gives null; there is no fallback to an earlier, lower-precedence
         // match.
         if(found.getDeleted())
         {
            return null ;
         }	
      }
      			        
      return found;
   }
   
   /**
    * Finds the type definition which matches the <b>typeToFind</b>, with sections of the
    * type string referring to nested structure and enumeration definitions within the
    * parent object.
    * @param parentObject Object which is the parent to be searched within
    * @param typeToFind Name of type to find
    */
   protected TypeDefinition findNested(ObjectDefinition parentObject, String typeToFind)
   {
      TypeDefinition typeDefinition = null ;
      
      Definition shouldBeObject = validateDefinition(parentObject);
      // Each dot-separated segment descends one level, e.g. "A.B" finds inner type A of the
      // parent, then inner B of A. Every level is validated and must be a live ObjectDefinition to
      // descend further. An empty name returns null.
      StringTokenizer tokens = new StringTokenizer(typeToFind, ".");
      while (tokens.hasMoreTokens() && parentObject != null)
      {
          /**
           * Now check that this is an ObjectDefinition
           */
         if( shouldBeObject instanceof ObjectDefinition )
         {
            parentObject = (ObjectDefinition) shouldBeObject;
         }                              
         else
         {
            return null;
         }

         // Check that this object has not been deleted
         if( ! parentObject.getDeleted() )
         {
            TypeDefinition[] innerTypes = parentObject.getInnerTypes();
            if( innerTypes == null )
            {
               return null;
            }

            // Find reference within the inner types
            typeDefinition = (TypeDefinition)findReferenceableInArray( innerTypes, tokens.nextToken() );
            
            if( typeDefinition == null )
            {
               return null;
            }
         
            typeDefinition = (TypeDefinition)validateDefinition(typeDefinition);
            shouldBeObject = typeDefinition;
         }
         else
         { //deleted
            return null;
         }
      } //while
      return typeDefinition ;
   }
	
   /**
    * Finds and returns a <code>Referenceable</code> within the array of 
    * <code>referenceables</code> which matches the <code>referenceableName</code>, or null if
    * not found.
    */
   private Referenceable findReferenceableInArray(Referenceable[] referenceables, 
   					String referenceableName)
   {
       Referenceable referenceable = null ;
       int referenceablesCount = referenceables.length ;
       for (int referenceableIndex=0; referenceableIndex < referenceablesCount ; referenceableIndex++)
       {
           // The first entry with the exact name that is not deleted wins.
           if (referenceableMatches(referenceables[referenceableIndex], referenceableName))
           {
               referenceable = referenceables[referenceableIndex] ;
               break;
           }
       }
       return referenceable ;
   }
   
   /**
	 * @param thePackage KernelPackage to be searched
	 * @param theTypeName Type to match in package search
	 * @return PackageEntry defined within the KernelPackage that matches type name, or null
	 * if not found
	 */
    private PackageEntry findEntryInPackage(KernelPackage thePackage, String theTypeName)
    {
        if (thePackage != null && theTypeName != null)
         {
        	//  Use KernelPackage.findPackageEntry to perform the lookup.
            return thePackage.findPackageEntry(theTypeName);
        }
        else
        {
         
            return null;
        }
    }
    
 
    
    public TypeDefinition resolveReference( ReferenceByScope reference, TypeDefinition scopingType )
    {
       Object newType = null;
       // A reference with an empty name is not looked up, and its object is cleared to null below.
       if( reference != null && reference.getName().length() > 0 )
       { 
          try
          {
             newType = findReferenceable( scopingType, reference );
          }
          catch(LocatorException e )
          {
             ShipsLog.kernel.asError( e );
          }
       }
       // The result, null included, is stored on the reference and replaces any earlier
       // resolution. It must be a TypeDefinition.
       reference.setObject(newType);
       return (TypeDefinition)reference.getObject();
    }
    
    public TypeDefinition resolveEventDefinitionReference( ReferenceByScope reference, TypeDefinition scopingType )
    {
       String name = reference.getName();
       if( name.indexOf(".") == -1 )
       {
          if (reference.getObject() != null) {
				if (((TypeDefinition) reference.getObject())
						.getContainingEntry() != null) {
					//  Events in the GT.Runtime.Events package can be scoped
					//  directly
					String address = getTypeDefinitionAddress((TypeDefinition) reference
							.getObject());
					// An undotted event already resolved into GT.Runtime.Events keeps its
					// resolution without a new search.
					if (address.startsWith("GT.Runtime.Events.")) {
						return (TypeDefinition) reference.getObject();
					}
				}
			}
          return resolveReference(reference, scopingType);
          
       }
       else
       {
          // "A.B.C" is resolved one segment at a time, each as a record reference scoped by the
          // previous result. A null at any step stops the walk and returns null.
          StringTokenizer tokenizer = new StringTokenizer(name, ".");
          while (tokenizer.hasMoreTokens() && scopingType != null)
          {
             String token = tokenizer.nextToken();
             RecordDefinitionReference rdr = new RecordDefinitionReference();
             rdr.setName(token);
             scopingType = resolveReference(rdr, scopingType);
          }
          return scopingType;
       } 
    }
    
    /**
	 * @param referenceable Referenceable to match name with
	 * @param referenceableName Referenceable name to match
	 * @return True if the names match and the referenceable is not deleted. Note if the referenceable is
	 * null or if it has no name then false is returned.
	 */
   private boolean referenceableMatches( Referenceable referenceable, String referenceableName )
   {
	    boolean matches = false ;

		if( referenceable != null )
		{
            String existingReferenceableName = referenceable.getName() ;
            boolean isDeleted = referenceable.getDeleted() ;

		    // A nameless referenceable never matches; it is only logged.
		    if( existingReferenceableName == null )
		    {
		        ShipsLog.kernel.asInfo("KDD saved.");
		    }
		    else if( existingReferenceableName.equals( referenceableName ) && !isDeleted )
		    {
		        matches = true ;
		    }
		}

		return matches ;
   }
   
   /**
	 * Examines the type definition array to locate a type definition which
	 * matches a given type definition name.
	 * @param objdefs Array of type definitions
	 * @param typename Name of type definition to search for
	 * @return Index of the type definition if found in array, otherwise -1 is returned
	 * @see TypeDefinition#matches
	 */	
   public int findTypeDefinitionInArray( TypeDefinition[] objdefs, String typename )
   {
   		if( objdefs != null)
   		{
	   		for( int i = 0; i < objdefs.length; i++ )
	   		{
	   			if( objdefs[ i ].matches( typename ))
	   			{
	   				return i ;
	   			}
	   		}
   		}
   		return -1;
   }
      
   public Procedure findInstanceProcedure(ObjectDefinition objectDefinition, String functionName)
   {
	  return ((com.norlabex.common.bpd.implementation.ObjectDefinition)objectDefinition).findInstanceProcedure(functionName) ;
   }

   public MatchActionProcedure findMatchActionProcedure(ObjectDefinition objectDefinition, String functionName)
   {
      return findMatchActionProcedure(functionName, objectDefinition.getMatchActionProcedures() ) ;
   }

   public static MatchActionProcedure findMatchActionProcedure(String procName, MatchActionProcedureList procedureList)
   {
      if(procedureList != null)
      {
         MatchActionProcedure [] procedures = procedureList.getProcedures() ;
         if(procedures != null)
         {
            for( int i=0; i<procedures.length; i++ )
	        {
                 if( procedures[i].getProcedure().matches(procName))
                 {
                    return procedures[i] ;
                 }
	        }
         }
      }
      return null ;

   }

   public Procedure findClassProcedure(ObjectDefinition objectDefinition, String functionName)
   {
      return findProcedure(functionName, objectDefinition.getClassProcedures()) ;
   }

   public EventProcedure findEventProcedure(ProcessDefinition processDefinition, String functionName)
   {
      for (int i = 0; i < processDefinition.getNumberEventHandlers(); i++)
      {
          EventProcedure eventProcedure = processDefinition.getEventHandler(i) ;
          Procedure proc = eventProcedure.getProcedure() ;
          if (proc.matches(functionName) )
          {
             return eventProcedure ;
          }
      }         
      return null ;
   }

   public int findTypeAttributeIndex(RecordDefinition objdef, String name)
   {
      return ((com.norlabex.common.bpd.implementation.RecordDefinition)objdef).findTypeAttributeIndex(name) ;
   }
   
   public int allocateTypeId()
   {
      // Ids come from the business process counter, so they are unique across locators.
      // lastAllocatedId only remembers the last one handed out by this instance.
      lastAllocatedId = getBusinessProcess().getNextTypeCount() ;
      return lastAllocatedId ;
   }
   
   public int getLastAllocatedTypeId()
   {
      return lastAllocatedId ;
   }
   
   public void addBeanObject(JavaBeanObject javaBeanObject)
   {
       getBusinessProcess().addBeanObject(javaBeanObject) ;
   }
   
   public EJBDeploymentDescriptor getEJBDeploymentDescriptor()
   {
       return getBusinessProcess().getEJBDeploymentDescriptor() ;
   }

	/**
	 * Resolves the definitions within a kernel package. This method executes a recursive
	 * descent through the package tree so as to resolve all definitions with the entire
	 * kernel package.
	 */
	@Override
	public void resolveSubPackage(KernelPackage kernelPackage)
	throws InitialisationException
	{
		if (kernelPackage == null)
		{
			return;
		}
		
		//  Do not process the Schemas package
		if (kernelPackage.getName().equals("Schemas"))
		{
			return;
		}
				
		Iterator subPackageIterator = kernelPackage.subPackageIterator();
		while (subPackageIterator.hasNext())
		{
			KernelPackage subPackage = (KernelPackage)subPackageIterator.next();
			// Sub-packages are resolved before this package's own entries, so children are
			// resolved first, depth first.
			resolveSubPackage(subPackage);
		}
		
		for( int i = 0; i < kernelPackage.getNumberPackageEntries(); i++ )
		{
			PackageEntry packageEntry = kernelPackage.getPackageEntry( i );
			// Each entry is linked to its package before it is initialised.
			packageEntry.setKernelPackage(kernelPackage);
			packageEntry.initialise();

			TypeDefinition typeDefinition = packageEntry.getTypeDefinition();
			if( typeDefinition != null && typeDefinition.getName() != null && 
							typeDefinition.getName().length() > 0 )
			{
				// The type gets its containing entry before initialise runs.
				typeDefinition.setContainingEntry( packageEntry );

				//  Ensure that the type definition is ready for use
				try
				{
					typeDefinition.initialise();
					ShipsLog.kernel.asTrace( typeDefinition.getName() + " in package "
						+ kernelPackage.getName() + " initialised successfully " );
				}
				catch(InitialisationException e)
				{
					ShipsLog.kernel.asError(  typeDefinition.getName() + " in package "
						+ kernelPackage.getName() + " is incomplete, and should not be used " );
					// A type that fails to initialise is removed from its entry, so later lookups
					// of that entry yield no type. The remaining entries are still processed.
					packageEntry.setTypeDefinition(null);
					ShipsLog.kernel.asError( e );
				}

			}
			else
			{
				String packageName = kernelPackage.getName() ;
				KernelPackage parent = kernelPackage.getParentPackage() ;
				while(parent != null)
				{
					// The qualified package name is built by walking up the parents and skipping
					// an empty-named root. For example, root "", then "GT", then "Runtime" gives
					// "GT.Runtime".
					packageName = parent.getName().equals("")? packageName : (parent.getName() + "." + packageName);
					parent = parent.getParentPackage() ;
				}

				ShipsLog.kernel.asWarning( "RI100", packageName,
					"Package Entry within [{0}] is missing a TypeDefinition" ) ;
			} 
		
		}
		
	} 
    
	/**
	 * If <code>definition</code> is a TypeDefinition, the definition is loaded and
	 * initialised; if it is a PackageEntry, its type definition is validated.
	 */
	@Override
	public Definition validateDefinition(Definition definition)
	{
		if (definition != null && !definition.isValidated())
		{
			definition = validateUnvalidatedDefinition(definition);	
			// Only with hot updates off is the result marked validated. With hot updates on, every
			// call reloads and re-initialises the definition. A null result is never marked.
			if (definition != null && !allowHotUpdates())
			{
				//  We are not accepting hot updates, so flag it as validated to ensure that
				//  we don't waste time revalidating it in the future
				definition.setValidated(true);
			}
		}
		return definition;
	}
	
	/**
	 * Unvalidated version of <code>validateDefinition</code>.
	 * @param definition Definition to be validated, which should not have 
	 * already been validated or loaded as part of validation
	 */
	private synchronized Definition validateUnvalidatedDefinition(Definition definition)
	{
		if(definition instanceof TypeDefinition )
		{
			TypeDefinition typeDefinition = (TypeDefinition) definition;
            // The loader's result, null if loading failed, is what gets returned.
            definition = loadDefinition(typeDefinition);
			try
			{
                // A top-level, non-dummy type has its package entry initialised before the type
                // itself.
                if(typeDefinition.getContainingObject() == null && !typeDefinition.getIsDummy())
                   initialiseContainingPackageEntry(typeDefinition);
                
				typeDefinition.initialise();	
		
			}
			catch(InitialisationException e)
			{
				// An initialisation failure is logged, and the definition is still returned.
				ShipsLog.kernel.asError( EDL_LOG_KEY, definition, "InitialisationException during validation of [{0}]");
				ShipsLog.kernel.asError( e );
			}
		}
		else if(definition instanceof PackageEntry )
		{
			PackageEntry pe = (PackageEntry) definition;
			TypeDefinition td = pe.getTypeDefinition();
			// The validated type is stored back on the entry, so a failed load clears the entry's
			// type.
			td = (TypeDefinition)validateDefinition(td);
			pe.setTypeDefinition(td);
		}
		return definition;
	}
	
    /**
	 * Loads <code>typeDefinition</code> incrementally by calling the
	 * IncrementalLoader. If typeDefinition is deleted, the deleted version is
	 * still returned.
	 * @param typeDefinition Type definition to be incrementally loaded.
	 */
    private Definition loadDefinition(TypeDefinition typeDefinition)
    {
    	TypeDefinition loadedType = IncrementalLoader.loadTypeDefinition(typeDefinition);
		Definition definition;
		// Null means the type could not be loaded; it is returned as null and left unvalidated.
		if (loadedType == null)
		{
			//  If null has been returned, this TypeDefinition could not be loaded,
			//  probably because it has been deleted. In this case, it should not be validated.
			ShipsLog.kernel.asError( EDL_LOG_KEY, typeDefinition, "Failed to load definition [{0}], may have been deleted.");
			definition = null;
		}
		else
		{
			//
			//  Load any deprecated definition which matches this type definition.
			//
			loadedType = IncrementalLoader.loadDeprecatedTypeDefinition(loadedType);

			// A deleted definition is still used; the deletion is only traced.
			if (loadedType != null && loadedType.getDeleted())
			{
				//  If the definition has been deleted, log a trace message but still use the
				//  definition
				ShipsLog.kernel.asTrace( EDL_LOG_KEY, loadedType, "Definition [{0}] has been deleted" );
			}

			definition = loadedType;
		}
		return definition;
    }
    
	/**
	 * Ensures that the containing package entry for the specified type definition
     * is initialised.
	 * 
	 * @param typeDefinition Type definition whose containing entry is initialised.
	 */
    private void initialiseContainingPackageEntry(TypeDefinition typeDefinition) throws InitialisationException
    {
    	//  If there is no containing object specified by the type being validated,
	    //  but a containing entry is specified, then make sure that package entry
	    //  is intialised before continuing.
		PackageEntry entry = typeDefinition.getContainingEntry();
		if (entry != null)
		{
			entry.initialise();
		}
		else
		{
			ShipsLog.kernel.asWarning(EDL_LOG_KEY, typeDefinition, "TypeDefinition [{0}] does not have a containing entry!");
		}
    }

    public EventDefinition findRuntimeEvent(String eventName)
    {
    	//  Locate the runtime event with the given name
    	KernelPackage eventsPackage = getBusinessProcess().getEventsPackage();
    	PackageEntry eventPE = (PackageEntry)validateDefinition(eventsPackage.findPackageEntry(eventName));
    	return eventPE == null ? null : (EventDefinition)eventPE.getTypeDefinition();
    }

    public UIEvent findUIEvent(int eventCode)
    {
    	// Each entry is validated before its type is read. The first UIEvent with the code wins,
    	// and null is returned when none matches or the package cannot be loaded.
    	KernelPackage eventsPackage = IncrementalLoader.loadPackage("GT.Runtime.Events");

    	if (eventsPackage != null)
    	{
    		for(int i = 0; i < eventsPackage.getNumberPackageEntries(); i++)
    		{
    			PackageEntry entry = eventsPackage.getPackageEntry(i);
    			validateDefinition(entry);
    			TypeDefinition typeDef = entry.getTypeDefinition();
    			if (typeDef != null && typeDef instanceof UIEvent)
    			{
					UIEvent uiEvent = (UIEvent) typeDef;
					if (uiEvent.getCode() == eventCode) 
					{
					    return uiEvent;
					}
    			}   
    		}
    	}
    	
    	return null;
    }

	public byte[] findBinaryData(BinaryResourceDescriptor brd)
	{
		return IncrementalLoader.loadBinaryObject(brd.getLogicalUrl());
	}

	/**
	 * Returns the value of the named property for the object at the given address.
	 *
	 *  @param propertyName Name of the property whose value is to be retrieved.
	 *  @param objectAddress Address of the object to be accessed.
	 *  @return Property value
	 */
	public Object findProperty(String propertyName, String objectAddress)
	{
		return IncrementalLoader.getObjectProperty(propertyName, objectAddress);
	}
	
	/**
	 * Return the map containing font name references and their corrsponding css styles
	 */
	public Map getFontMap(){
		
		return BusinessProcess.getBusinessProcess().getFontMap();
	}
    
	/**
	 * Return the map containing colour name references and their corrsponding rgb colour codes
	 */
	public Map getColourMap(){
		
		return BusinessProcess.getBusinessProcess().getColourMap();
	}

    public Module getModule(String moduleName) {
        return BusinessProcess.getBusinessProcess().getModule(moduleName);
    }

}
