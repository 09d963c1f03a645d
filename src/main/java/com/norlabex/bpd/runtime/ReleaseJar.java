/*
 * Loads a release into memory as a map from repository paths to repository objects. The stream
 * constructor reads the manifest for the release name and numeric ID. It then treats each outer
 * jar entry as a nested jar and feeds every nested entry through addEntry, while the list
 * constructor fetches XML documents from the repository initialiser instead. addEntry turns .xml
 * entries into converted text objects and extensionless entries into packages; when enabled, it
 * also turns other files into property values keyed by their containing package. populateListings
 * must run last, after every entry is in m_map, so that each object can be attached as a child of
 * its parent package.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.MemberList;
import com.norlabex.common.bpd.base.Module;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.repository.GTRepositoryException;
import com.norlabex.repository.IPropertyData;
import com.norlabex.repository.IRepositoryObject;
import com.norlabex.repository.PackageRepositoryObject;
import com.norlabex.repository.PropertyData;
import com.norlabex.repository.TextRepositoryObject;
import com.norlabex.repository.init.IRepositoryInitialiser;
import com.norlabex.repository.init.RepositoryInitialiser;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class ReleaseJar
{

    /**
     * Creates an empty instance with no entries and no root package, because populateListings is
     * not run.
     */
    protected ReleaseJar()
    {

    }

    /**
     * Links each stored object under the package that holds it, found by looking up
     * name.getParent() in m_map; objects whose parent is absent stay unattached. For example,
     * "/MyStuff/Order" is added to "/MyStuff", and "/MyStuff" is added to the root.
     */
    private void populateListings()
    {
        // The root name has one empty component and its repository name is "/". Its parent has
        // zero components and also resolves to "/", so the identity check below keeps the root
        // from becoming its own child. Putting the root replaces any earlier object stored under
        // "/".
        RepositoryName rootName = new RepositoryName("/");
        m_map.put(rootName, new PackageRepositoryObject("/"));
        
        // Add the children to each package
        Iterator iter = m_map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            RepositoryName name = (RepositoryName) entry.getKey();
            IRepositoryObject parent = (IRepositoryObject) m_map.get(name.getParent());
            if (parent != null && name != rootName) {
                IRepositoryObject object = (IRepositoryObject) entry.getValue();
                parent.addChild(object);
            }
        }
    }

    /**
     * A manifest is required: ExportedRelease gives the release name and ReleaseID gives the
     * release ID. Each outer entry must itself be a jar, which readJarEntry reads.
     */
    public ReleaseJar(InputStream inputStream) throws IOException, ReleaseJarLoaderException
    {
        JarInputStream jarInputStream = null;
        try {
            jarInputStream = new JarInputStream(inputStream);
            Manifest manifest = jarInputStream.getManifest();
            if (manifest == null) {
                throw new ReleaseJarLoaderException("No manifest found, unable to continue");
            }
            String releaseName = manifest.getMainAttributes().getValue("ExportedRelease");
            setReleaseName(releaseName);
            String releaseId = manifest.getMainAttributes().getValue("ReleaseID");
            setReleaseId(releaseId);
            while (jarInputStream.getNextJarEntry() != null) {
                // do not close() as it will cause further InputStreams to be closed 
                InputStream is = new JarEntryInputStream(jarInputStream);
                readJarEntry(is);
            }
            // This runs after all entries are read, so that every parent package already exists
            // when children are attached.
            populateListings();
        } finally {
            // Closing the outer jar stream also closes the caller's stream, and a close failure is
            // rethrown as ReleaseJarLoaderException.
            if (jarInputStream != null){
                try {
                    jarInputStream.close();
                }   catch (IOException e) {
                    throw new ReleaseJarLoaderException(e + " during close of " + jarInputStream);
                }
            }
        }
    }

    /**
     * Builds the release from repository paths rather than from a jar. Each path's stored string
     * is turned back into bytes and added as an .xml document with binaries off, and paths the
     * repository cannot supply are logged and skipped. The release name stays null and the release
     * ID keeps its default of 0.
     */
    public ReleaseJar(List<String> preloadPathList) {
        IRepositoryInitialiser repositoryInitialiser = RepositoryInitialiser.getInstance();
        for (String repositoryPath : preloadPathList) {
            try {
                String contents = (String)repositoryInitialiser.getObject(repositoryPath).getValue();
                byte[] buffer = contents.getBytes("ISO-8859-1");
                ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
                addEntry(repositoryPath + ".xml", inputStream, false);
            } catch (GTRepositoryException e) {
                ShipsLog.kernel.asDebug("Could not load " + repositoryPath + " from repository");
            } catch (IOException e) {
                ShipsLog.kernel.asError("Failed to load " + repositoryPath + " from repository: " + e.getMessage());
                ShipsLog.kernel.asError(e);
            }
        }
        populateListings();
    }

    /**
     * Parses the manifest ID and falls back to 1 when it is absent or not an integer: "7" gives 7,
     * while "abc" logs a warning and gives 1.
     */
    private void setReleaseId(String releaseIdString)
    {
        releaseId = 1;
        if (releaseIdString != null) {
            try {
                releaseId = Integer.parseInt(releaseIdString);
            } catch (NumberFormatException e){
                ShipsLog.out.asWarning("Release ID has not been set to a valid value - Expected an intger but was " + releaseIdString);
            }
        }
        
    }

    public int getReleaseId()
    {
        return releaseId;
    }

    protected void setReleaseName(String releaseName)
    {
        m_releaseName = releaseName;
    }

    // Splits a document path into its components and extension
    public static class RepositoryName {
        private String m_dottedName;

        private String m_repositoryName;

        private String m_extension;

        private String[] m_components;

        /**
         * Splits at the last dot in the whole path, so "MyStuff/Order.xml" gives extension "xml"
         * and components ["MyStuff", "Order"]. A directory entry "MyStuff/" has no dot, so its
         * extension is "", and split drops the trailing empty part, leaving ["MyStuff"]. The name
         * must be non-empty, since charAt(0) is read.
         */
        RepositoryName(String documentName) {
            int extensionStart = documentName.lastIndexOf('.');
            String repositoryName = null;
            if (extensionStart == -1) {
                repositoryName = documentName;
                m_extension = "";
            } else {
                repositoryName = documentName.substring(0, extensionStart);
                m_extension = documentName.substring(extensionStart + 1);
            }

            // A leading slash is dropped so that "/MyStuff/Order" and "MyStuff/Order" give the
            // same components.
            if (repositoryName.charAt(0) == '/')
                repositoryName = repositoryName.substring(1);

            m_components = repositoryName.split("/");
        }

        /**
         * The extension is left null here, and only getParent uses this constructor.
         */
        private RepositoryName(String[] components, int count) {
            // Takes the first count components, used to build the containing package.
            m_components = new String[count];
            for (int i = 0; i < count; i++) {
                m_components[i] = components[i];
            }
        }

        /**
         * Drops the last component, so "/MyStuff/Order" gives "/MyStuff"; a name with zero
         * components would ask for an array of negative length.
         */
        public RepositoryName getParent() {
            return new RepositoryName(m_components, m_components.length - 1);
        }

        public String getObjectName() {
            return m_components[m_components.length - 1];
        }

        public String getExtension() {
            return m_extension;
        }

        /**
         * Joins the components with dots and caches the result, for example "MyStuff.Order"; this
         * is the name handed to the loader for .xml documents.
         */
        public String getDotted() {
            if (m_dottedName == null) {
                StringBuilder assembledName = new StringBuilder();
                String separator = "";
                for (int i = 0; i < m_components.length; i++) {
                    assembledName.append(separator).append(m_components[i]);
                    separator = ".";
                }
                m_dottedName = assembledName.toString();
            }
            return m_dottedName;
        }

        /**
         * Cached, for example "/MyStuff/Order" for components ["MyStuff", "Order"]. This string
         * alone drives equality and hashing, so the extension plays no part in map lookups.
         */
        public String getRepositoryName() {
            if (m_repositoryName == null) {
                m_repositoryName = createRepositoryName(m_components.length);
            }   
            return m_repositoryName;
        }

        // Utility function to be used when adding and constructing package parents.
        private String createRepositoryName(int length) {
            // Zero components denote the root.
            if (length == 0)
                return "/";

            StringBuilder assembledName = new StringBuilder();
            for (int i = 0; i < length; i++) {
                assembledName.append('/').append(m_components[i]);
            }
            return assembledName.toString();
        }

        public int hashCode() {
            return getRepositoryName().hashCode();
        }

        /**
         * A RepositoryName also equals a String holding the same repository name, though that
         * String does not equal it in return.
         */
        public boolean equals(Object obj) {
            if (obj instanceof RepositoryName) {
                RepositoryName other = (RepositoryName) obj;
                return getRepositoryName().equals(other.getRepositoryName());
            } else {
                return getRepositoryName().equals(obj);
            }

        }

    }

    /**
     * Maps RepositoryName keys to IRepositoryObject values, using a synchronized wrapper around a
     * raw map.
     */
    private Map m_map = Collections.synchronizedMap(new HashMap());

    /**
     * Holds the properties of binary entries, keyed by the package that contains each binary.
     */
    private Map<RepositoryName, IPropertyData> m_propertiesMap = Collections.synchronizedMap(new HashMap<RepositoryName, IPropertyData>());
    private String m_releaseName;
    private int releaseId;

    /**
     * addEntry skips documents directly inside these packages. The test is on the parent only, so
     * entries in deeper subpackages are still loaded.
     */
    private static Set s_ignoredPackages = new HashSet();
    static {
        s_ignoredPackages.add(new RepositoryName("GT/System/DefaultDocuments"));
        s_ignoredPackages.add(new RepositoryName("ToolResources/ToolSettings"));
    }

    /**
     * Reads the given stream as a nested jar and adds each of its entries. jis is not closed,
     * since closing it would close the outer jar stream. The kernel.releases.loadbinaries system
     * property decides whether non-XML files are kept.
     */
    protected void readJarEntry(InputStream is) throws IOException
    {
        boolean includeBinaries = SystemProperties.getValueAsBoolean("kernel.releases.loadbinaries");
        JarInputStream jis = new JarInputStream(is);
        JarEntry repositoryJarEntry = null;
        while ((repositoryJarEntry = jis.getNextJarEntry()) != null) {
            String documentName = repositoryJarEntry.getName();
            addEntry(documentName, jis, includeBinaries);
        }
    }

    /**
     * Drops documents whose parent is an ignored package, then hands the rest on for dispatch by
     * extension.
     */
    private void addEntry(String documentName, InputStream is, boolean includeBinaries) throws IOException
    {
        RepositoryName name = new RepositoryName(documentName);
        if (!s_ignoredPackages.contains(name.getParent())) {
            addEntry(name, is, includeBinaries);
        } else {
            ShipsLog.kernel.asDebug("ReleaseJar ignoring document " + documentName);
        }
    }

    /**
     * Extension matching is case-sensitive, so "XML" falls to the binary branch. Entries with any
     * other extension are dropped when includeBinaries is false.
     */
    private void addEntry(RepositoryName name, InputStream is, boolean includeBinaries) throws IOException
    {
        String extension = name.getExtension();
        if (extension.equals("xml")) {
            String contents = readContentsFromStream(is);
            // The dotted name, for example "MyStuff.Order", is passed to the loader together with
            // the text decoded as UTF-8.
            Definition converted = (Definition) IncrementalLoader.convertTypeString(name.getDotted(), contents);
            addConvertedEntryToMap(name, converted);
        } else if (extension.equals("")) {
            // An existing object under this name is kept, so a directory entry "MyStuff/Order/"
            // does not overwrite an already converted "MyStuff/Order.xml".
            if (!m_map.containsKey(name)) {
                PackageRepositoryObject packageRepositoryObject = new PackageRepositoryObject(name.getObjectName());
                addRepositoryObject(name, packageRepositoryObject);
            }
        } else if (includeBinaries) {
            // Rather than creating a TextRepositoryObject etc we will just use the property lookups.
            byte[] bytes = readBinaryContentFromStream(is);
            // Properties go under the parent package: "MyStuff/Order/icon.png" stores its bytes
            // under "/MyStuff/Order", so a second binary in the same package overwrites the first
            // one's values.
            IPropertyData propertyData = getPropertyData(name.getParent());
            propertyData.setPropertyValue("binaryContent", bytes);
            propertyData.setPropertyValue("extension", extension);
            propertyData.setPropertyValue("lastModified", new Date());
        }
    }

    /**
     * Returns the property set for a name, creating and storing an empty one on first use.
     */
    private IPropertyData getPropertyData(RepositoryName name)
    {
        IPropertyData propertyData = m_propertiesMap.get(name);
        if (propertyData == null) {
            propertyData = new PropertyData();
            m_propertiesMap.put(name, propertyData);
        }
        return propertyData;
    }

    /**
     * Null conversions are only logged, and Module and MemberList definitions are dropped without
     * a log. Every other definition becomes a text object named after the last path component.
     */
    private void addConvertedEntryToMap(RepositoryName name, Definition converted)
    {
        if (converted == null) {
            ShipsLog.kernel.asDebug("RJ000", name.getRepositoryName(), "Document {0} could not be converted. Repository will be used for this document as and when needed");
        } else {
            if (!isIgnoredType(converted)) {

                TextRepositoryObject textRepositoryObject = new TextRepositoryObject(//
                        name.getObjectName(), //
                        getTypeName(converted), //
                        "xml", // standard extension
                        ""); // no preamble
                textRepositoryObject.setConverted(converted);
                addRepositoryObject(name, textRepositoryObject);
            }
        }
    }

    private boolean isIgnoredType(Definition def)
    {
        return def instanceof Module || 
               def instanceof MemberList;
    }

    /**
     * For a PackageEntry that wraps a type definition, the wrapped type's name is reported instead
     * of the entry's own.
     */
    protected String getTypeName(Definition converted)
    {
        String typeName = converted.getTypeName();
        if (converted instanceof PackageEntry) {
            TypeDefinition typeDef = ((PackageEntry) converted).getTypeDefinition();
            if (typeDef != null) {
                typeName = typeDef.getTypeName();
            }
        }
        return typeName;
    }

    private String readContentsFromStream(InputStream is) throws IOException, UnsupportedEncodingException
    {
        byte[] bytes = readBinaryContentFromStream(is);
        return new String(bytes, "UTF-8");
    }

    /**
     * Reads until read returns -1. On a JarInputStream that marks the end of the current entry, so
     * only that entry's bytes are consumed.
     */
    private byte[] readBinaryContentFromStream(InputStream is) throws IOException
    {
        // Reuse the contents for the in memory release jar
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            baos.write(buffer, 0, read);
        }
        baos.close();
        return baos.toByteArray();
    }

    private void addRepositoryObject(RepositoryName repositoryName, IRepositoryObject repositoryObject)
    {
        ShipsLog.kernel.asDebug("RJ000", repositoryName, repositoryObject,  //
                "Adding {0} to release jar in memory : {1}");
        m_map.put(repositoryName, repositoryObject);
    }

    /**
     * The key is parsed like a document name, so "MyStuff/Order.xml", "/MyStuff/Order" and
     * "MyStuff/Order" all find the same object.
     */
    public IRepositoryObject get(String key)
    {
        RepositoryName repositoryName = new RepositoryName(key);
        return (IRepositoryObject) m_map.get(repositoryName);
    }

    public String getReleaseName()
    {
        return m_releaseName;
    }

    /**
     * Returns null when the package has no properties or lacks the named one. After the binary
     * example above, getPropertyValue("/MyStuff/Order", "extension") gives "png".
     */
    public Object getPropertyValue(String key, String propertyName)
    {
        RepositoryName repositoryName = new RepositoryName(key);
        IPropertyData propertyData = m_propertiesMap.get(repositoryName);
        Object value = null;
        if (propertyData != null) {
            value = propertyData.getPropertyValue(propertyName);
        }
        return value;
    }
}
