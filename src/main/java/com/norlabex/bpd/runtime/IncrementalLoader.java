package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.ClassFinder;
import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Module;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IProperty;
import com.norlabex.repository.IRepositoryObject;
import com.norlabex.repository.PackageRepositoryObject;
import com.norlabex.repository.TextRepositoryObject;
import com.norlabex.repository.init.RepositoryInitialiser;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * <p>
 * Contains methods and data structures for use by the kernel for incremental loading and conversion of data from the
 * repository.  Methods in this class descend through the object space creating necessary data structures.
 * </p>
 * 
 */
public class IncrementalLoader
{

    
    /**
     * Should load a newer version of an object that has been deprecated
     * 
     * @param typeDefinition The current local version of this Type
     * @return The new version of the object
     */
    public static TypeDefinition loadDeprecatedTypeDefinition(TypeDefinition typeDefinition)
    {
        TypeDefinition newTypeDefinition = null;
        PackageEntry newPackageEntry = null;
        
        if ((typeDefinition != null) && typeDefinition.getDeprecated() && !(typeDefinition.getDeleted()))
        { // synchronise on the object
            // Locks on the definition itself, so concurrent callers holding the same instance load
            // it only once. The outer test avoids taking the lock when nothing needs loading.
            synchronized (typeDefinition)
            {
                // Re-tested under the lock because another thread may have flagged the definition
                // deleted meanwhile. If this test fails, null is returned rather than the input.
                if (typeDefinition.getDeprecated() && !(typeDefinition.getDeleted()))
                { 
                    try
                    { // the loaded object may be either a TypeDefinition or a PackageEntry,
                        // the attributes are set accordingly
                        Object loaded = loadRepositoryObject(getLogicalURL(typeDefinition));
                        if (loaded instanceof TypeDefinition)
                        { // loaded as a plain TypeDefinition
                            newTypeDefinition = (TypeDefinition) loaded;
                            // set attributes
                            newTypeDefinition.setContainingObject(typeDefinition.getContainingObject());
                            newTypeDefinition.setContainingEntry(typeDefinition.getContainingEntry());
                            // Order matters: replaceTypeDefinition below reads the containing
                            // object set above to find the parent's inner types array.
                            newTypeDefinition.setLoaded(true);
                            // now try and replace this object in the inner types array
                            replaceTypeDefinition(newTypeDefinition);
                        }
                        else if (loaded instanceof PackageEntry)
                        { // loaded as a PackageEntry wrapping the TypeDefinition
                            newPackageEntry = (PackageEntry) loaded;
                            // The kernel package must be set before replacePackageEntry, which
                            // reads it to find the store to update. This requires the old
                            // definition to have a containing entry.
                            newPackageEntry.setKernelPackage(typeDefinition.getContainingEntry().getKernelPackage());
                            newTypeDefinition = newPackageEntry.getTypeDefinition();
                            newTypeDefinition.setContainingEntry(newPackageEntry);
                            newTypeDefinition.setLoaded(true);
                            // now replace the package entry in the array store of the containing package
                            replacePackageEntry(newPackageEntry);
                        }
                    }
                    catch (Exception e)
                    { // log the exception
                        // Any failure, including a cast or lookup error, flags the old definition
                        // deleted. Later calls then return it unchanged through the else branch.
                        ShipsLog.kernel.asError(e);
                        // as this object does not currently exist in the repository, flag as deleted
                        ShipsLog.kernel.asDebug("Setting " + typeDefinition.getName() + " as deleted!");
                        typeDefinition.setDeleted(true);
                    }
                    // If the loaded object was neither a TypeDefinition nor a PackageEntry,
                    // newTypeDefinition is still null, and null is returned without
                    // initialisation.
                    if ((newTypeDefinition != null) && !(typeDefinition.getDeleted()))
                    { // initialise the new object
                        initialiseDefinition(newTypeDefinition);
                        
                        if (newTypeDefinition instanceof ViewDefinition)
                        { // need to transfer modifyIndex
                            // The index continues from the old view plus one, so the replacement
                            // counts as a further modification. For example, 4 becomes 5.
                            int modifyIndex = ((ViewDefinition)typeDefinition).getModifyIndex();
                            modifyIndex++;
                            ((ViewDefinition)newTypeDefinition).setModifyIndex(modifyIndex);
                        }
                    }
                }
            }
        }
        else
        {
            // Null input, a definition that is not deprecated, or one already deleted is returned
            // as given.
            newTypeDefinition = typeDefinition;
        }
        return newTypeDefinition;
    }

    /**
     * Loads the content of a lightweight Procedure from the repository.
     * 
     * @param objectDefinition The definition that should be the scoping object for this Procedure.
     * @param procedure The procedure to load.
     * @return the loaded Procedure object.
     */
    public static Procedure loadProcedure(ObjectDefinition objectDefinition, Procedure procedure)
    {
        if ((procedure != null) && ! procedure.getLoaded() && ! procedure.getDeleted())
        { // synchronise over the object
            // This is the same double-checked pattern as in loadDeprecatedTypeDefinition. The
            // unlocked test skips the lock once loaded, and the locked test stops a second thread
            // from repeating the load.
            synchronized (procedure)
            {
                if (! procedure.getLoaded() && ! procedure.getDeleted())
                {
                    try
                    {  // construct the address
                        // The address comes from the scoping definition's resource path plus the
                        // procedure name, not from a logical URL.
                        Procedure newProcedure = (Procedure)loadRepositoryObject(
                                getProcedurePhysicalAddress(objectDefinition, procedure));
                        if (newProcedure != null)
                        {
                            // Copying into the existing instance keeps references already held to
                            // this procedure valid. The loaded object is discarded.
                            procedure.copyFrom(newProcedure);
                        }
                        else
                        {
                            ShipsLog.kernel.asError("Failed to load procedure " + procedure.getName());
                            ShipsLog.kernel.asDebug("Setting " + procedure.getName() + " as deleted!");
                            // A procedure that cannot be found is flagged deleted, so later calls
                            // return it without another repository lookup.
                            procedure.setDeleted(true);
                        }
                    }
                    catch (Exception e)
                    {
                        ShipsLog.kernel.asError(e);
                        // as this object does not currently exist in the repository, flag as deleted
                        ShipsLog.kernel.asDebug("Setting " + procedure.getName() + " as deleted!");
                        procedure.setDeleted(true);
                    }
                    if (! procedure.getDeleted())
                    {
                        procedure.setScopingObject(objectDefinition);
                        initialiseDefinition(procedure);
                        // Loaded is set last, after scoping and initialisation, because the
                        // unlocked test above reads it without the lock. Setting it earlier would
                        // let other callers take a half-prepared procedure.
                        procedure.setLoaded(true);
                    }
                }
            }
        }
        return procedure;
    }
    
    /**
     * Extracts and converts an object from the repository.  A full conversion of all objects contained is not performed.
     *
     * @param typeDefinition A TypeDefinition containing the basic available information from which this object can be loaded
     * @return The fully populated object
     */
    public static TypeDefinition loadTypeDefinition(TypeDefinition typeDefinition)
    {
        TypeDefinition retval = typeDefinition;
        if ((typeDefinition != null) && ! typeDefinition.getDeleted()
                && (!typeDefinition.getLoaded() || !typeDefinition.getInitialised()))
        { // synchronise over the object
            synchronized (typeDefinition)
            {
                // Only a loaded or deleted definition ends here. A definition that is loaded but
                // not initialised passes the outer test, yet is returned unchanged at this point.
                if (typeDefinition.getLoaded() || typeDefinition.getDeleted())
                {
                    return retval;
                }
                // Read before loading, so it can be put back on whichever instance is returned,
                // which may be the freshly loaded object.
                Integer constructorIndex = typeDefinition.getConstructorIndex();
                try
                {
                    String address = getLogicalURL(typeDefinition);
                    Object loaded = loadRepositoryObject(address);
                    if (loaded == null)
                    {
                        // When nothing is found, the definition is flagged neither deleted nor
                        // loaded, so a later call tries the load again.
                        return null;
                    }
                    PackageEntry loadedPE = null;
                    if (loaded instanceof PackageEntry)
                    { // Add the PackageEntry to the KernelPackage, since it is currently
                        // orphaned from its containing kernel package.                       
                        loadedPE = (PackageEntry)loaded;
                        PackageEntry oldPE = typeDefinition.getContainingEntry();                   
                        // The loaded entry is added to the old entry's kernel package, which
                        // requires the old definition to have a containing entry.
                        KernelPackage oldKPE = oldPE.getKernelPackage();
                        if (oldKPE != null) {
                            oldKPE.addPackageEntry(loadedPE);
                        }
                        loaded = loadedPE.getTypeDefinition();
                        if (loaded != null)
                        { // transfer the new PackageEntry to the new object
                            ((TypeDefinition)loaded).setContainingEntry(loadedPE);
                        }
                    }
                    if (loaded instanceof TypeDefinition)
                    { // either loaded directly or taken from the loaded PackageEntry
                        ObjectDefinition containingObject = typeDefinition.getContainingObject();
                        // transfer the data from the loaded object into the provided instance
                        retval = (TypeDefinition) loaded;
                        if (containingObject != null)
                        {
                            // The containing object's entry replaces any entry set from the loaded
                            // PackageEntry above.
                            retval.setContainingObject(containingObject);
                            retval.setContainingEntry(containingObject.getContainingEntry());
                        }

                        // Data is copied into the passed instance only when the classes match.
                        // Otherwise the caller receives the loaded object, a different instance
                        // from the one passed in, and the placeholder itself stays unloaded.
                        if (typeDefinition.getClass().equals(loaded.getClass()))
                        { // the provided instance may be a placeholder whose class
                          // does not necessarily match the object being loaded
                            // need to retain the original object to retain references to it
                            typeDefinition.copyFrom(retval);
                            // this object is now deemed to be the correct object.
                            retval = typeDefinition;
                            // Keeps the loaded entry pointing at the instance callers already
                            // hold, instead of at the discarded copy.
                            if (loadedPE != null)
                            { // and we must transfer the same value back to the originating PackageEntry
                                loadedPE.setTypeDefinition(retval);
                            }
                        }
                        try
                        {
                            String logicalUrl = Locator.getTypeDefinitionAddress(retval);
                            retval.setLogicalUrl(logicalUrl);
                        }
                        catch (NullPointerException npe)
                        { // the address cannot always be resolved from the object's position
                            // The logical URL keeps its earlier value, and the load still counts
                            // as successful.
                            ShipsLog.out.asWarning("IL000", retval, "Unable to getTypeDefinitionAddress for [{0}]");
                        }
                        retval.setLoaded(true);
                    }
                    else
                    {
                        ShipsLog.kernel.asError("IL000", loaded, "loadTypeDefinition: Object [{0}] not a TypeDefinition!");
                        // A result that is not a TypeDefinition gives null without flagging the
                        // definition deleted.
                        retval = null;
                    }
                }
                catch (Exception e)
                { // log the exception
                    ShipsLog.kernel.asError(e);
                    // as this object does not currently exist in the repository, flag as deleted
                    ShipsLog.kernel.asDebug("Setting " + typeDefinition.getName() + " as deleted!");
                    // An exception flags the definition deleted for good. A null load does not.
                    // After this, the outer test returns the definition immediately on every later
                    // call.
                    typeDefinition.setDeleted(true);
                    retval = null;
                }
                if ((retval != null) && !retval.getDeleted())
                { // initialise the new object
                    // Initialisation errors are logged inside initialiseDefinition, so retval is
                    // returned even when initialisation failed.
                    initialiseDefinition(retval);
                    if (constructorIndex != null)
                    { // restore the constructor index of the original object
                        // The timestamp is refreshed only when a constructor index was carried
                        // over.
                        retval.setConstructorIndex(constructorIndex);
                        retval.setTimestamp(System.currentTimeMillis());
                    }
                }
                return retval;
            }
        }
        return retval;
    }
    
    // gets the logical URL for this object
    // if it hasn't been populated, retrieve it by traversal
    // let the caller handle errors
    private static String getLogicalURL(TypeDefinition typeDefinition)
    {
        String url = typeDefinition.getLogicalUrl();
        if (url == null)
        {
            // Falls back to traversal. Any exception from it propagates to the caller's catch.
            url = Locator.getTypeDefinitionAddress(typeDefinition);
        }
        return url;
    }

    // gets the fully qualified physical URL for the supplied procedure
    private static String getProcedurePhysicalAddress(TypeDefinition typeDefinition, Procedure procedure)
    {
        return Locator.constructResourcePath(typeDefinition) + "/" +  procedure.getName();
    }

    // replaces a TypeDefinition in the inner types index with the new object
    private static void replaceTypeDefinition(TypeDefinition newTypeDefinition)
    {
        ObjectDefinition parent = newTypeDefinition.getContainingObject();
        TypeDefinition[] innerTypes = parent.getInnerTypes();
        for (int i = 0; i < innerTypes.length; i++)
        {
            // Relies on equals treating the old and new definitions as the same. Only the first
            // match is replaced, and nothing happens if none matches.
            if (innerTypes[i].equals(newTypeDefinition))
            { // replace the item in the index
                innerTypes[i] = newTypeDefinition;
                break;
            }
        }
    }

    // replaces a PackageEntry in the Package store with the new object
    private static void replacePackageEntry(PackageEntry newPackageEntry)
    {
        KernelPackage parent = newPackageEntry.getKernelPackage();
        String name = newPackageEntry.getTypeDefinition().getName();
        for (int i = 0; i < parent.getNumberPackageEntries(); i++)
        {
            // Matches by type name and replaces every matching entry, not just the first. Entries
            // without a type definition are skipped.
            if ((parent.getPackageEntry(i).getTypeDefinition() != null) && 
                parent.getPackageEntry(i).getTypeDefinition().getName().equals(name))
            {
                parent.setPackageEntry(i, newPackageEntry);
            }
        }
    }

    // Attempts to initialise the supplied object.
    private static void initialiseDefinition(Object definition)
    {
        if ((definition != null) && (definition instanceof Definition))
        {
            try
            {
                if (definition instanceof TypeDefinition)
                {  // need to also initialise the contained PackageEntry
                    // The containing entry is initialised before the definition itself.
                    PackageEntry pe = ((TypeDefinition)definition).getContainingEntry();
                    if (pe != null)
                    {
                        pe.initialise();
                    }
                }
                ((Definition)definition).initialise();
            }
            catch (InitialisationException ie)
            {
                // Initialisation failures are logged, not thrown, so callers go on to mark the
                // object loaded.
                ShipsLog.kernel.asError("INCLOADER", definition, "InitialisationException initialising [{0}]");
                ShipsLog.kernel.asError(ie);
            }
        }
    }

    /**
     * Loads a resource from the current repository and returns it converted.
     *
     * @param objectAddress The location of the object to be loaded
     * @return The converted object or package, null if binary or not found.
     */
    public static Object loadRepositoryObject(String objectAddress)
    {
        if (objectAddress == null)
        {
            return null;
        }
        Object retval = null;
        // convert to repository addressing
        objectAddress = getRepositoryAddress(objectAddress);
        IRepositoryObject loaded = getObject(objectAddress);

        if (loaded != null)
        {
            // Types 0 and 3 both go through loadPackage. Type 2 returns null, and so does an
            // unrecognised type, after logging.
            switch (loaded.getType())
            {
                case 1 :
                {
                    retval = convertObject(objectAddress, loaded);
                    break;
                }
                case 0 :
                case 3 :
                {
                    retval = loadPackage(objectAddress);
                    break;
                }
                case 2 :
                {
                    break;
                }
                default :
                {
                    ShipsLog.kernel.asError("IL000", loaded, "Unrecognised Repository object during loadRepositoryObject [{0}]");
                    break;
                }
            }
        }
        return retval;
    }

    // converts the target object using the appropriate mechanism
    private static Object convertObject(String objectAddress, IRepositoryObject loaded)
    {
        Object convertedObject = null;
        
        if (loaded instanceof TextRepositoryObject) 
        {
            TextRepositoryObject textObject = (TextRepositoryObject) loaded;
            // A conversion already cached on the text object is reused. The content is parsed only
            // when none is cached.
            convertedObject = textObject.getConverted();
            if (convertedObject == null) 
            {
                try 
                {
                    convertedObject = convertFromReader(objectAddress, textObject.getValueAsReader());
                }
                catch (IOException e) 
                {
                    // A read failure is logged, and conversion falls back to the raw string value
                    // below.
                    ShipsLog.out.asError("Could not read repository content [" + objectAddress + "]");
                    ShipsLog.out.asError(e);
                }
            }
        }
        
        // fall back to converting the raw string content
        if (convertedObject == null) 
        {
            // get the content
            String source = (String)loaded.getValue();
            convertedObject = convertTypeString(objectAddress, source);
        }        
        return convertedObject;
    }

    /** Check if given objectAddress exist in the repository
    * @param objectAddress - The location of the object to be checked
    * @return boolean - true if object exist else false
    */
    public static boolean isObjectExist(String objectAddress)
    {
        objectAddress = getRepositoryAddress(objectAddress);

        //check if object exists in release jar
        IRepositoryObject loaded = getFromReleaseJar(objectAddress);

        if (loaded == null)
        { // try to get from the repository if not found in release jar
            try
            {
                // The preload map is not checked here, a repository error counts as not existing,
                // and nothing is recorded to the preload list.
                loaded = RepositoryInitialiser.getInstance().getObject(objectAddress);
            }
            catch (GTRepositoryException e) 
            {
                // ignore
            }
        }
        return (loaded != null);
    }

    
    /**
     * Loads the specified object from the release jar, the preloaded map or the repository, in that order.
     *
     * @param objectAddress The location of the object to be loaded.
     * @return The required object if found, null otherwise
     */
    private static IRepositoryObject getObject(String objectAddress)
    {
        //First check the ReleaseJar, then the preLoadedMap, then the Repository
        
        IRepositoryObject loaded = getFromReleaseJar(objectAddress);
        
        if (loaded != null)
        {
            ShipsLog.kernel.asDebug("IL000", objectAddress, "Loaded [{0}] from release jar.");
        }
        else
        {
            loaded = getFromPreLoadList(objectAddress);

            if (loaded != null)
            {
                ShipsLog.kernel.asDebug("IL000", objectAddress, "Loaded [{0}] from preload list.");
            }
            else
            {
                loaded = getFromRepository(objectAddress);

                if (loaded != null)
                {
                    ShipsLog.kernel.asDebug("IL000", objectAddress, "Loaded [{0}] from repository.");

                    // Only objects fetched from the repository with an xml extension are recorded.
                    // Release jar and preload hits never are.
                    if (loaded.getExtension().equals("xml"))
                    {
                        appendObjectToInitialLoadFile(objectAddress);
                    }
                }
            }
        }

        return loaded;
    }

    /**
     * Loads an object from the repository
     * @param objectAddress - The location of the object to be loaded.
     * @return A IRepositoryObject
     */
    private static IRepositoryObject getFromRepository(String objectAddress)
    {
        IRepositoryObject loaded = null;
        try
        {
            loaded = RepositoryInitialiser.getInstance().getObject(objectAddress);
        }
        catch (GTRepositoryException e)
        {
            ShipsLog.kernel.asError("IL000", e, objectAddress, "{0} during loadRepositoryObject for address [{1}]");
        }
        return loaded;
    }
    
    /**
     * Loads an object from the Preloaded Map
     * @param objectAddress The location of the object to be loaded.
     * @return A Module Repository Object
     */
    private static IRepositoryObject getFromPreLoadList(String objectAddress)
    {
        IRepositoryObject loaded = null;
        // The preloaded map is held as a ReleaseJar. When there is no map, there is no hit.
        ReleaseJar releaseJar = BusinessProcess.getBusinessProcess().getPreLoadedMap();
        if (releaseJar != null)
        {
            loaded = releaseJar.get(objectAddress);
        }
        return loaded;
    }

    /**
     * Loads an object from the ReleaseJar 
     * @param objectAddress The location of the object to be loaded.
     * @return A Module Repository Object
     */
    private static IRepositoryObject getFromReleaseJar(String objectAddress)
    {
        IRepositoryObject loaded = null;
        ReleaseJar releaseJar = BusinessProcess.getBusinessProcess().getReleaseJar();
        if (releaseJar != null)
        {
            loaded = releaseJar.get(objectAddress);
        }
        return loaded;
    }

    /**
     * Converts the supplied address into a resource location suitable for loading
     * from the repository.
     *
     * @param objectAddress The address to convert
     * @return The converted address
     */
    public static String getRepositoryAddress(String objectAddress)
    {
        if (objectAddress == null)
        {
            return null;
        }
        // For example, "a.b.C" becomes "/a/b/C", and "/a.b" becomes "/a/b". Every dot is replaced,
        // including any inside a name.
        objectAddress = objectAddress.replace('.', '/');
        if (objectAddress.charAt(0) != '/')
        {
            objectAddress = "/" + objectAddress;
        }
        return objectAddress;
    }

    /**
     * Takes a logical path reference to an object and converts this into a fully realised KernelPackage, loading as
     * required from the sources configured.  Currently works in the repository address format (i.e. /Foo/Boo).  All
     * packages found on the path are loaded.
     *
     * @param address The logical address to the object to load.
     * @return The KernelPackage found at the end of the address, or null when a package on the path cannot be loaded.
     */
    public static KernelPackage loadPackage(String address)
    {
        if (address == null)
        {
            return null;
        }
        address = getRepositoryAddress(address);
        StringTokenizer tokens = new StringTokenizer(address, "/");
        StringBuilder currentPath = new StringBuilder();
        KernelPackage current = BusinessProcess.getBusinessProcess().getRootPackage();
        String token = null;
        boolean packageFound = true;
        // The first pass walks packages already held in memory, starting from the root. It stops
        // at the first name not present, and that name has already been appended to currentPath.
        while (tokens.hasMoreTokens())
        {
            token = tokens.nextToken();
            currentPath.append('/').append(token);
            KernelPackage kp = current.getSubPackage(token);
            if (kp != null)
            {
                current = kp;
            }
            else
            { // we have no further loaded packages, break out of this loop to the second one
                packageFound = false;
                break;
            }
        }
        if (!packageFound)
        { //ensure we include the name of our current package before attempting to load further sub-packages
            // The second pass loads each remaining level from the repository as a child of the
            // previous one. For example, "/A/B/C" with only A in memory loads "/A/B" under A, then
            // "/A/B/C" under B.
            do
            {
                current = loadKernelPackage(currentPath.toString(), current);
                if (tokens.hasMoreTokens())
                { // increment path with sub package
                    token = tokens.nextToken();
                    currentPath.append('/').append(token);
                }
                else
                { // we're on last package in the address.
                    token = null;
                }
            }
            while (token != null && current != null);
        }
        // Covers the case where every level was already present but the last one is only a
        // placeholder not yet loaded. It is reloaded under its parent.
        if (current != null && !current.getLoaded())
        { // loadKernelPackage always looks to return the kernel package specified by its (final) address.
            // the final package has not been loaded yet, so load it here
            current = loadKernelPackage(currentPath.toString(), current.getParentPackage());
        }
        return current;
    }

    /**
     * Loads the specified KernelPackage as a single object - no sub contents are loaded.
     *
     * @param address The location of the KernelPackage to load.
     * @param parentPackage The parent KernelPackage to which this package should be linked.
     * @return The newly created KernelPackage.
     */
    private static KernelPackage loadKernelPackage(String address, KernelPackage parentPackage)
    {
        IRepositoryObject repObj = getObject(address);
        if (repObj == null)
        {
            ShipsLog.kernel.asError("IL000", address, "Exception during loadKernelPackage for address [{0}]");
            return null;
        }
        KernelPackage retval = null;
        // Only types 0 and 3 are converted. Anything else, like a missing object, yields null.
        if ((repObj.getType() == 0)
            || (repObj.getType() == 3))
        { // package or module: convert it and mark it as loaded
            retval = (KernelPackage)convertIRepositoryObject(repObj, parentPackage);
            // Set here as well because convertIRepositoryObject marks a package loaded only when
            // its listing is non-empty.
            retval.setLoaded(true);
            ShipsLog.kernel.asTrace("IL000", address, "Loaded new Package [{0}]");
        }
        else
        {
            ShipsLog.kernel.asError("IL000", address, "loadKernelPackage: [{0}] is not a package");
        }
        return retval;
    }

    
    /**
     * Converts the supplied repository object into a proper Kernel object.  This handles things by type, and will call
     * itself recursively if the object to be converted is a package.  File objects are converted to unpopulated
     * TypeDefinitions whose full definition is read later.
     *
     * @param item The repository object to convert.
     * @param parentPackage The package that contains the converted object.
     * @return The converted object, or null if it could not be converted.
     */
    private static Object convertIRepositoryObject(IRepositoryObject item, KernelPackage parentPackage)
    {
        if (item == null)
        {
            return null;
        }
        Object converted = null;
        switch(item.getType())
        {
            case 1 :
            {
                // KernelDeploymentDescriptor items convert to null, and the calling loop skips
                // them.
                if (! item.getTypename().equals("KernelDeploymentDescriptor"))
                {
                    ShipsLog.kernel.asDebug("IL000", item, "Converting non-populated IRepositoryObject [{0}]");
                    // we have a non-loaded TD, this will have its full definition read later
                    // but it is given no attributes at present
                    TypeDefinition td = new TypeDefinition();
                    td.setName(item.getName());
                    converted = td;
                }
                break;
            }
            case 0 :
            case 3 : 
            {
                PackageRepositoryObject pro = (PackageRepositoryObject) item;
                List listing = pro.getListing();
                // NB: the parent of the new package is the now retrieved existing one.
                KernelPackage newPackage = parentPackage.getOrCreatePackage(item.getName());
                if (listing != null && listing.size() > 0)
                {
                    Iterator iter = listing.iterator();
                    while (iter.hasNext())
                    {
                        IRepositoryObject childItem = (IRepositoryObject)iter.next();
                        // we have to do this first to convert the TypeDefinition before wrapping it up into a PE 
                        Object childConverted = convertIRepositoryObject(childItem, newPackage);
                        if (childConverted != null)
                        {
                            if (childConverted instanceof TypeDefinition)
                            {
                                PackageEntry pe = new PackageEntry();
                                pe.setTypeDefinition((TypeDefinition)childConverted);
                                // now convert kernel types to contain a single PackageEntry
                                ((TypeDefinition)childConverted).setContainingEntry(pe);
                                newPackage.addPackageEntry(pe);
                            }
                            else
                            {
                                if (childConverted instanceof PackageEntry)
                                {
                                    newPackage.addPackageEntry((PackageEntry)childConverted);
                                }
                            }
                        }
                    }
                    // An empty or absent listing leaves the package unmarked here.
                    newPackage.setLoaded(true);
                }
                converted = newPackage;
                break;
            }
            default:
            {
                ShipsLog.kernel.asError("IL000", item, "Cannot convert IRepositoryObject [{0}].  Type not recognised");
                break;
            }
        }
        return converted;
    }

    /**
     * Utility method to convert the supplied XML string to an object definition using the Converter class.
     * 
     * @param address The address of the data to populate the TypeDefinition with.
     * @param xmlString The string containing the XML content to parse into a TypeDefinition
     * @return The fully loaded TypeDefinition as an object
     */
    public static Object convertTypeString(String address, String xmlString)
    {
        return convertFromReader(address, new StringReader(xmlString));
    }
    

    public static Object convertFromReader(String address, Reader inputReader)
    {
        Document xmlDocument = null;
        
        try 
        {
            xmlDocument = XML.parse(new InputSource(inputReader));
        }
        catch(Exception e)
        {
            // Parse failures are logged and give null. The debug line below is written either way.
            ShipsLog.kernel.asError("IL000", address, "Exception during parsing [{0}]");
            ShipsLog.kernel.asError(e);
        }
        ShipsLog.kernel.asDebug("IL000", address, "Parsed Object [{0}]");
        if (xmlDocument == null)
        {
            return null;
        }
        // The root element's name selects the conversion, so the class of the result depends on
        // the document.
        String objectType = xmlDocument.getDocumentElement().getNodeName();
        
        Object loadedObject = converter.elementToObject(objectType, xmlDocument.getDocumentElement());
        
        ShipsLog.kernel.asDebug("IL000", address, "Converted Object [{0}]");
        return loadedObject;
    }

    /**
     * Utility method to read the binary content from a repository object.
     *
     * @param logicalUrl
     *            The logical URL of the object in which the binary is stored.
     * @return The byte array representing the binary object.
     */
    public static byte[] loadBinaryObject(String logicalUrl)
    {
        String address = getRepositoryAddress(logicalUrl);
        // Null when neither source has a binaryContent property.
        return (byte[]) getObjectProperty("binaryContent", address);
    }

    /**
     * Retrieves the specified property from the object at the specified address.  This method will load the value from
     * the ReleaseJar if put there.  Otherwise it will attempt to read the value from the repository
     * itself.  No conversion is performed only the raw data is ever returned.
     * <p>
     * If the load is unable to find the value, null is returned.
     * </p>
     *
     * @param propertyName The name of the property value to load
     * @param objectAddress The address from which to load the property
     * @return The loaded value, or null
     */
    public static Object getObjectProperty(String propertyName, String objectAddress)
    {
        // Looks in the release jar first, then the repository. The preload map is not consulted
        // for properties.
        Object loaded = getObjectPropertyFromReleaseJar(propertyName, objectAddress);
        
        if (loaded == null)
        {
            loaded = getObjectPropertyFromRepository(propertyName, objectAddress); 
            ShipsLog.kernel.asDebug("IL000", propertyName, objectAddress, "Read property [{0}] on [{1}] from repository.");
        }
        else 
        {
            ShipsLog.kernel.asDebug("IL000", propertyName, objectAddress, "Read property [{0}] on [{1}] from release jar.");
        }

        return loaded;
    }

    /**
     * Retrieves the specified property from the object at the specified address.  This method will load the value directly from the repository itself.  
     * No conversion is performed only the raw data is ever returned.  
     * <p>
     * If the load is unable to find the value, null is returned.
     * </p>
     *
     * @param propertyName The name of the property value to load
     * @param objectAddress The address from which to load the property
     * @return The loaded value, or null
     */
    public static Object getObjectPropertyFromRepository(String propertyName, String objectAddress)
    {
        String address = getRepositoryAddress(objectAddress);
        IProperty property;
        try
        {
            property = RepositoryInitialiser.getInstance().getProperty(address, propertyName);
        }
        catch (GTRepositoryException e)
        {
            ShipsLog.kernel.asError("IL000", propertyName, objectAddress, "Exception during getObjectProperty [{0}, {1}]");
            ShipsLog.kernel.asError(e);
            return null;
        }
        // A missing property gives null, as does a repository error above.
        return property != null ? property.getValue() : null;
    }

    /**
     * Retrieves the specified property from the object at the specified address.  This method will load a value from
     * the ReleaseJar if put there.
     *
     * @param propertyName The name of the property value to load
     * @param objectAddress The address from which to load the property
     * @return The loaded value, or null
     */
    private static Object getObjectPropertyFromReleaseJar(String propertyName, String objectAddress)
    {
        Object loaded = null;
        String address = getRepositoryAddress(objectAddress);
        ReleaseJar releaseJar = BusinessProcess.getBusinessProcess().getReleaseJar();
        if (releaseJar != null)
        {
            loaded = releaseJar.getPropertyValue(address, propertyName);
        }
        return loaded;
    }

    /**
     * Loads a module from the repository.
     * 
     * @param moduleName The name of the module
     * @return The loaded module
     */
    public static Module loadModule(String moduleName)
    {
        // The module name serves as the address. Dots are converted to slashes further down.
        String moduleContent = (String)getObjectProperty("content", moduleName);
        Module module = null;
        if (moduleContent != null)
        {
            module = (Module)convertTypeString(moduleName, moduleContent);
        }
        return module;
    }
    
    // records the address in the preload list file when recording is enabled
    private static void appendObjectToInitialLoadFile(final String objectAddress)
    {
        if ("true".equalsIgnoreCase(SystemProperties.getInstance().getValue("kernel.preload.objects.record")))
        {
            String preloadItemsList = SystemProperties.getInstance().getValue("kernel.preload.objects.list.location");            

            // Only addresses fetched after the initial load completes are recorded.
            if (BusinessProcess.getBusinessProcess().isInitialLoadComplete())
            {
                try
                {
                    // The file is opened in append mode and gets one address per line. A write
                    // failure is logged, not thrown.
                    BufferedWriter out = new BufferedWriter(new FileWriter(preloadItemsList, true));
                    out.write(objectAddress + "\n");
                    out.close();
                }
                catch (IOException e)
                {
                    ShipsLog.out.asError("Error writing to file " + preloadItemsList + ". " + e.getMessage());
                }
            }
        }
    }

    /**
     * One converter is shared by all conversions in this class.
     */
    private static Converter converter = new Converter(ClassFinder.getInstance());
}
