/*
 * Holds the runtime repository state of one release and finds the instance for the current
 * session. Static maps keep one BusinessProcessReference and one ReleaseInfo per release name.
 * getBusinessProcess resolves the session's release, falling back to the kernel.releases.default
 * property, keeps the reference in SessionData and creates a new instance on first use. bootstrap
 * must run before the package and resource getters return useful values: it installs an
 * EditDebugLocator, records the runtime and resource packages it finds, and loads kernel and
 * client tables, building defaults for missing ones. getObjectAtAddress resolves dotted addresses
 * through packages, type definitions, inner types and procedures, caching results unless hot
 * updates are enabled.
 */
package com.norlabex.bpd.runtime;

import com.norlabex.common.bpd.base.ApplicationServersDescriptor;
import com.norlabex.common.bpd.base.ColourTable;
import com.norlabex.common.bpd.base.ComponentTable;
import com.norlabex.common.bpd.base.CustomComponentType;
import com.norlabex.common.bpd.base.DeploymentDescriptor;
import com.norlabex.common.bpd.base.EJBDeploymentDescriptor;
import com.norlabex.common.bpd.base.EventClasses;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.FontTable;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.JavaBeanObjectDescriptor;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.KernelDirectory;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.LocaleTable;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MatchActionProcedure;
import com.norlabex.common.bpd.base.MatchActionProcedures;
import com.norlabex.common.bpd.base.Module;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureList;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.SecurityConstraintsDeploymentDescriptor;
import com.norlabex.common.bpd.base.SoapDeploymentDescriptor;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.comms.LoadReleaseResult;
import com.norlabex.common.comms.UnloadReleaseResult;
import com.norlabex.common.repository.ReleaseInfo;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessProcess implements Serializable, IFontMapProvider
{

	private static final long serialVersionUID = 7411817881295716327L;
	/**
	 * Qualified name of the internal objects package; bootstrap fetches it, and
	 * loadInternalEventTypes appends event class names to it.
	 */
	private static final String INTERNAL_OBJECTS = "GT.System.InternalObjects";

	/**
	 * Maps session IDs to the initial process definition of each session. Entries have to be
	 * removed again through removeInitialProcess, otherwise they stay in this map.
	 */
	private final Map sessionID_initialProcessDefinition = Collections.synchronizedMap(new HashMap());

	/**
	 * Counter handed out by getNextTypeCount, starting at 0 from the constructor.
	 */
	private int typeCount;
	/**
	 * Changed only through setInitialLoadComplete; bootstrap does not touch it.
	 */
	private boolean isInitialLoadComplete = false;
	private final KernelPackage rootPackage;

	// Convenience references
	private KernelPackage eventsPackage;
	/**
	 * These package references stay null until bootstrap assigns them, and each stays null if its
	 * lookup finds no KernelPackage.
	 */
	private KernelPackage topicsPackage;
	private KernelPackage exceptionsPackage;
	private KernelPackage formatsPackage;
	private KernelPackage defaultDocumentsPackage;
	private KernelPackage kernelPackage;
	private KernelPackage processesPackage;
	private KernelPackage layoutManagersPackage;
	private KernelPackage interfacesPackage;
	/**
	 * Unlike the other package references, created in the constructor under the root package, so
	 * it exists before bootstrap.
	 */
	private final KernelPackage virtualPackage;

	private LocaleTable gtLocales;

	/**
	 * JavaBean objects keyed by descriptor class name, filled by addBeanObject.
	 */
	private final Map beanObjects;

	private ColourTable defaultColourTable;

	private FontTable defaultFontTable;

	private ComponentTable componentTable;
	private PlatformsTable platformsTable = null;

	private ApplicationServersDescriptor applicationServersDescriptor;
	
	private EJBDeploymentDescriptor ejbDeploymentDescriptor;
			
	private SecurityConstraintsDeploymentDescriptor scdDescriptor;
	private SoapDeploymentDescriptor soapDescriptor;

	/**
	 * Read once in the constructor from kernel.repository.hotupdates; when true,
	 * getObjectAtAddress neither reads nor fills the two address caches below.
	 */
	private boolean hotUpdatesEnabled;

	/**
	 * Address cache for resolved packages, keyed by the full dotted address and checked before
	 * repositoryObjectMap.
	 */
	private Map<String, KernelPackage> kernelPackageMap = new ConcurrentHashMap<String, KernelPackage>();
	

	/**
	 * Address cache for loaded type definitions, inner types and procedures, keyed by the full
	 * dotted address.
	 */
	private Map<String, Referenceable> repositoryObjectMap = new ConcurrentHashMap<String, Referenceable>();

	public ApplicationServersDescriptor getApplicationServersDescriptor()
	{
		return applicationServersDescriptor;
	}

	public EJBDeploymentDescriptor getEJBDeploymentDescriptor()
	{
		return ejbDeploymentDescriptor;
	}

	public SecurityConstraintsDeploymentDescriptor getSecurityConstrainsDeploymentDescriptor() 
	{
		return scdDescriptor;
	}
	
	public SoapDeploymentDescriptor getSoapDeploymentDescriptor()
	{
		return soapDescriptor;
	}	
	
	public boolean isInitialLoadComplete()
	{
		return isInitialLoadComplete;
	}

	public void setInitialLoadComplete(boolean isInitialLoad)
	{
		isInitialLoadComplete = isInitialLoad;
	}

	/**
	 * Looks up each kernel resource under Resources.Kernel through the current Locator and
	 * substitutes a newly built default when a lookup returns null; the default platforms table
	 * gets an empty platform map.
	 */
	private void setDefaultKernelPackages()
	{
		ShipsLog.kernel.asInfo("BusinessProcess", "Loading Resources.Kernel.PlatformsTable ...");

		platformsTable = (PlatformsTable) Locator.getInstance().findQualifiedObject("Resources.Kernel.PlatformsTable");
		if (platformsTable == null)
		{
			ShipsLog.kernel.asInfo("BusinessProcess", "Creating default PlatformsTable");
			platformsTable = new PlatformsTable();
			platformsTable.setPlatformMap(Collections.emptyMap());
		}

		ShipsLog.kernel.asInfo("BusinessProcess", "Loading Resources.Kernel.ApplicationServersDescriptor ...");
		applicationServersDescriptor = (ApplicationServersDescriptor) Locator.getInstance().findQualifiedObject("Resources.Kernel.ApplicationServersDescriptor");
		if (applicationServersDescriptor == null)
		{
			ShipsLog.kernel.asInfo("BusinessProcess", "Creating default ApplicationServersDescriptor");
			applicationServersDescriptor = new ApplicationServersDescriptor();
		}
		
		
		ShipsLog.kernel.asInfo("BusinessProcess", "Loading Resources.Kernel.EJBDeploymentDescriptor ...");
		ejbDeploymentDescriptor = (EJBDeploymentDescriptor) Locator.getInstance().findQualifiedObject("Resources.Kernel.EJBDeploymentDescriptor");
		if (ejbDeploymentDescriptor == null)
		{
			ShipsLog.kernel.asInfo("BusinessProcess", "Creating default EJBDeploymentDescriptor");
			ejbDeploymentDescriptor = new EJBDeploymentDescriptor();
		}
		
		ShipsLog.kernel.asInfo("BusinessProcess", "Loading Resources.Kernel.KernelDeployment ...");
		kernelDeploymentDescriptor = (KernelDeploymentDescriptor) Locator.getInstance().findQualifiedObject("Resources.Kernel.KernelDeployment");
		// No default is built here, so kernelDeploymentDescriptor stays null after this error
		// unless setKernelDeploymentDescriptor supplies one.
		if (kernelDeploymentDescriptor == null)
		{
			ShipsLog.kernel.asError("Resources.Kernel.KernelDeployment not found!");
		}

		ShipsLog.kernel.asInfo("BusinessProcess", "Loading Resources.Kernel.SecurityConstraintsDeploymentDescriptor ...");
		scdDescriptor = (SecurityConstraintsDeploymentDescriptor) Locator.getInstance().findQualifiedObject("Resources.Kernel.SecurityConstraintsDeploymentDescriptor");
		if (scdDescriptor == null)
		{
			ShipsLog.kernel.asInfo("BusinessProcess", "Creating default SecurityConstraintsDeploymentDescriptor");
			scdDescriptor = new SecurityConstraintsDeploymentDescriptor();
		}
		
		// The SOAP descriptor is loaded only when this property is true; otherwise soapDescriptor
		// keeps its current value, which is null for a newly constructed instance.
		boolean deploySoap = SystemProperties.getInstance().getValueAsBoolean("Kernel.backwardsCompatibility.useGTSoapParser");
		if(deploySoap)
		{
			ShipsLog.kernel.asInfo("BusinessProcess", "Loading Resources.Kernel.SoapDeploymentDescriptor ...");
			soapDescriptor = (SoapDeploymentDescriptor) Locator.getInstance().findQualifiedObject("Resources.Kernel.SoapDeploymentDescriptor");
			if (soapDescriptor == null)
			{
				ShipsLog.kernel.asInfo("BusinessProcess", "Creating default SoapDeploymentDescriptor");
				soapDescriptor = new SoapDeploymentDescriptor();
			}
		}
	}

	/**
	 * Loads the client tables through loadResource; the default component table argument is built
	 * before the call even when the resource exists, since Java evaluates arguments first.
	 */
	private void setDefaultClientPackages()
	{
		defaultColourTable = (ColourTable) loadResource("Resources.Client.ColourTable", new ColourTable(), "ColourTable");
		defaultFontTable = (FontTable) loadResource("Resources.Client.FontTable", new FontTable(), "FontTable");
		gtLocales = (LocaleTable) loadResource("Resources.Client.LocaleTable", new LocaleTable(), "LocaleTable");
		componentTable = (ComponentTable) loadResource("Resources.Client.ComponentTable", createDefaultComponentTable(), "ComponentTable");
	}

	/**
	 * Default with empty, non-null arrays for custom types and form items.
	 */
	private ComponentTable createDefaultComponentTable()
	{
		final ComponentTable defaultComponentTable = new ComponentTable();
		defaultComponentTable.setCustomTypes(new CustomComponentType[0]);
		defaultComponentTable.setFormItems(new FormItem[0]);
		return defaultComponentTable;
	}

	/**
	 * Returns the object found at path, or defaultIfNotFound when the Locator returns null; type
	 * only names the default in the log message.
	 */
	private Object loadResource(final String path, final Object defaultIfNotFound, final String type)
	{
		ShipsLog.kernel.asInfo("BusinessProcess", "Loading " + path + " ...");

		final Object resource = Locator.getInstance().findQualifiedObject(path);
		if (resource == null)
		{
			ShipsLog.kernel.asInfo("BusinessProcess", "Creating default " + type);
			return defaultIfNotFound;
		}
		return resource;
	}

	public PlatformsTable getPlatformsTable()
	{
		return platformsTable;
	}

	public LocaleTable getGTLocales()
	{
		return gtLocales;
	}

	/**
	 * One reference per release name; getBusinessProcessReference synchronizes on this map so its
	 * lookup and insert happen together, and deleteBusinessProcess removes entries.
	 */
	private static Map<String, BusinessProcessReference> businessProcessVersionMap = Collections.synchronizedMap(new HashMap<String, BusinessProcessReference>());

	private final String releaseName;

	/**
	 * Volatile so the unsynchronized first check in bootstrap sees a bootstrap completed by
	 * another thread.
	 */
	private volatile boolean bootStrapped;

	private KernelDeploymentDescriptor kernelDeploymentDescriptor;

	private KernelPackage internalObjectsPackage;

	/**
	 * Transient, so both jar references are null after deserialization; getReleaseId then falls
	 * back to the system property.
	 */
	private transient ReleaseJar m_releaseJar;

	private transient ReleaseJar m_preLoadedMap;

	/**
	 * ReleaseInfo per release name, filled by setReleaseInfo and cleared per release by
	 * deleteBusinessProcess(String).
	 */
	private static Map releaseMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Resolves the session's release, then reuses the reference stored in SessionData only if it
	 * still yields an instance with that release name. Example: a session whose release property
	 * changed from R1 to R2 still holds the R1 reference, so the names differ and the R2 reference
	 * is fetched or created and stored in the session.
	 */
	public static BusinessProcess getBusinessProcess()
	{
		String release = (String) SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##RELEASE");

		if (isRequestingDefaultBusinessProcess(release))
		{
			release = getDefaultBusinessProcessName();
		}

		BusinessProcessReference bpr = (BusinessProcessReference) SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##BUSINESSPROCESS");
		BusinessProcess bp = null;
		if (bpr != null)
		{
			bp = bpr.getBusinessProcess();
		}

		// A null from the stored reference also forces a fresh lookup from the static map.
		if (bp == null || !bp.getReleaseName().equals(release))
		{
			// Something's changed!
			bpr = getBusinessProcessReference(release);
			bp = bpr.getBusinessProcess();
			SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##BUSINESSPROCESS", bpr);
		}
		return bp;

	}

	/**
	 * Gets and checks the default business process for current system
	 * 
	 * @return the configured default release name, or an empty string if none is set
	 */
	private static String getDefaultBusinessProcessName()
	{
		String releaseName = "";
		// Whitespace is trimmed, so a property value of "  R1 " yields R1; a blank or missing
		// property leaves the initial value.
		final String defaultRelease = SystemProperties.getValue("kernel.releases.default");
		if (defaultRelease != null && defaultRelease.trim().length() > 0)
		{
			releaseName = defaultRelease.trim();
		}
		
		return releaseName;
	}

	/**
	 * Checks if the requested release is the default one
	 * 
	 * @param releaseName
	 * 
	 * @return boolean, true if default, false otherwise
	 */
	private static boolean isRequestingDefaultBusinessProcess(final String releaseName)
	{
		// Whitespace-only names are treated the same as null.
		return (releaseName == null || releaseName.trim().length() == 0);
	}

	/**
	 * Runs its setup at most once per instance, using double-checked locking on this object; later
	 * calls return at once. The EditDebugLocator is installed before any lookup, so every
	 * Locator.getInstance() call that follows is made after the swap.
	 */
	public void bootstrap()
	{
		if (!bootStrapped)
		{
			synchronized (this)
			{
				if (!bootStrapped)
				{
					// Insert the edit/debug locator
					Locator.setInstance(new EditDebugLocator());

					// Hold references to particular packages that we will be interested
					eventsPackage = getRuntimePackage("Events");
					exceptionsPackage = getRuntimePackage("Exceptions");
					formatsPackage = getRuntimePackage("Formats");
					topicsPackage = getRuntimePackage("Topics");
					defaultDocumentsPackage = getRuntimePackage("DefaultDocuments");
					processesPackage = getRuntimePackage("Processes");
					layoutManagersPackage = getRuntimePackage("LayoutManagers");
					interfacesPackage = getRuntimePackage("Interfaces");

					// Internal objects and their event types are fetched before the kernel and
					// client resources are loaded.
					internalObjectsPackage = getInternalObjects();
					loadInternalEventTypes();
					kernelPackage = getResourcePackage("Kernel");
					setDefaultKernelPackages();
					setDefaultClientPackages();
					try
					{
						// Resolves the whole tree from the root package; a failure is only logged.
						Locator.getInstance().resolveSubPackage(rootPackage);
					}
					catch (InitialisationException e)
					{
						ShipsLog.kernel.asError("BusinessProcess", getReleaseName(), "InitialisationException during bootstrap of Business Process : [{0}]");
						ShipsLog.kernel.asError(e);
					}
					// Set even after an InitialisationException, so a failed resolve is not
					// retried by later calls.
					bootStrapped = true;
				}
			}
		}
	}

	/**
	 * Each lookup result is discarded; the calls are made so that each event class is fetched
	 * under the internal objects package, e.g. a class name X is fetched as
	 * GT.System.InternalObjects.X.
	 */
	private void loadInternalEventTypes()
	{
		// Force main internal objects to be fetched so that they will exist in the package
		final String[] eventClasses = EventClasses.classes;
		for (int i = 0; i < eventClasses.length; i++)
		{
			Locator.getInstance().findQualifiedObject(INTERNAL_OBJECTS + "." + eventClasses[i]);
		}
	}

	/**
	 * Turns a blank name into the default release, then returns the existing reference or creates
	 * and registers a new instance; creating it does not bootstrap it.
	 */
	static BusinessProcessReference getBusinessProcessReference(String releaseName)
	{
		if (isRequestingDefaultBusinessProcess(releaseName))
		{
			releaseName = getDefaultBusinessProcessName();
		}
		BusinessProcessReference bpr;
		synchronized (businessProcessVersionMap)
		{
			bpr = businessProcessVersionMap.get(releaseName);
			if (bpr == null)
			{
				ShipsLog.kernel.asInfo("Creating new business process definition for release [" + releaseName + "]");
				final BusinessProcess bp = new BusinessProcess(releaseName);
				bpr = new BusinessProcessReference(bp);
				// Keyed by bp.getReleaseName(), which is the normalized name passed to the
				// constructor.
				businessProcessVersionMap.put(bp.getReleaseName(), bpr);
			}
		}
		return bpr;
	}

	/**
	 * Takes the release name as given, with no default-name normalization; returns false when no
	 * reference is registered, and releaseMap is then left untouched.
	 */
	static boolean deleteBusinessProcess(String releaseName)
	{
		boolean success = false;

		final BusinessProcessReference businessProcessReference = businessProcessVersionMap.remove(releaseName);

		if (businessProcessReference != null)
		{
			businessProcessReference.clearReference();
			releaseMap.remove(releaseName);
			success = true;
		}
		return success;
	}

	/**
	 * Removes the session's release and clears the session's stored reference, so the next
	 * getBusinessProcess call in this session creates a new instance through the static map.
	 */
	public static void deleteBusinessProcess()
	{
		String release = (String) SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##RELEASE");

		if (isRequestingDefaultBusinessProcess(release))
		{
			release = getDefaultBusinessProcessName();
		}

		deleteBusinessProcess(release);

		SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##BUSINESSPROCESS", null);
	}

	/**
	 * Builds an empty root package already marked loaded, with a VirtualPackage child; the other
	 * package references are filled in by bootstrap.
	 */
	protected BusinessProcess(final String releaseName)
	{
		this.releaseName = releaseName;

		rootPackage = new KernelPackage("");
		rootPackage.setLoaded(true);

		virtualPackage = rootPackage.getOrCreatePackage("VirtualPackage");

		beanObjects = new HashMap();
		typeCount = 0;

		// Read once, so later property changes do not affect this instance's caching.
		hotUpdatesEnabled = SystemProperties.getValueAsBoolean("kernel.repository.hotupdates");
	}

	public String getReleaseName()
	{
		return releaseName;
	}

	/**
	 * Post-increment: the first call returns 0, the next 1, and so on.
	 */
	public int getNextTypeCount()
	{
		return typeCount++;
	}

	/**
	 * A second call for the same session replaces the stored definition.
	 */
	public void setInitialProcess(final String sessionID, final ProcessDefinition initialProcess)
	{
		sessionID_initialProcessDefinition.put(sessionID, initialProcess);
	}

	public ProcessDefinition getInitialProcess(final String sessionID)
	{
		return (ProcessDefinition) sessionID_initialProcessDefinition.get(sessionID);
	}
	
	public void removeInitialProcess(final Object sessionID)
	{
		sessionID_initialProcessDefinition.remove(sessionID);
	}

	public KernelPackage getRootPackage()
	{
		return rootPackage;
	}

	/**
	 * For accessing the runtime package.
	 * 
	 * @param name Runtime package name
	 * 
	 * @return Runtime package with the name provided.
	 */
	public KernelPackage getRuntimePackage(final String name)
	{
		// For name Events the qualified path is GT.Runtime.Events; anything other than a
		// KernelPackage, including null, yields null.
		final Object located = Locator.getInstance().findQualifiedObject("GT.Runtime." + name);
		if (located instanceof KernelPackage)
		{
			return (KernelPackage) located;
		}
		return null;
	}

	/**
	 * Function to access the Internal Objects package.
	 * 
	 * @return The internal objects package.
	 */
	public KernelPackage getInternalObjects()
	{
		final Object located = Locator.getInstance().findQualifiedObject(INTERNAL_OBJECTS);
		if (located instanceof KernelPackage)
		{
			return (KernelPackage) located;
		}
		return null;
	}

	/**
	 * Helper function to access the resource package.
	 * 
	 * @param name Resource package name
	 * 
	 * @return Resource package with the name provided.
	 */
	public KernelPackage getResourcePackage(final String name)
	{
		// Same pattern with the Resources prefix; bootstrap uses it for Kernel.
		final Object located = Locator.getInstance().findQualifiedObject("Resources." + name);
		if (located instanceof KernelPackage)
		{
			return (KernelPackage) located;
		}
		return null;
	}

	public KernelPackage getInternalObjectsPackage()
	{
		return internalObjectsPackage;
	}

	public KernelPackage getEventsPackage()
	{
		return eventsPackage;
	}

	public KernelPackage getTopicsPackage()
	{
		return topicsPackage;
	}

	public KernelPackage getExceptionsPackage()
	{
		return exceptionsPackage;
	}

	public KernelPackage getLayoutManagersPackage()
	{
		return layoutManagersPackage;
	}

	public KernelPackage getInterfacesPackage()
	{
		return interfacesPackage;
	}

	public KernelPackage getKernelPackage()
	{
		return kernelPackage;
	}

	public KernelPackage getDefaultDocumentsPackage()
	{
		// A package not yet loaded is replaced by the one IncrementalLoader returns for its
		// toString path, so later calls find the loaded package in the field.
		if (defaultDocumentsPackage != null && !defaultDocumentsPackage.getLoaded())
		{
			defaultDocumentsPackage = IncrementalLoader.loadPackage(defaultDocumentsPackage.toString());
		}
		return defaultDocumentsPackage;
	}

	public void setDefaultDocumentsPackage(final KernelPackage defaultDocumentsPackage)
	{
		this.defaultDocumentsPackage = defaultDocumentsPackage;
	}

	public KernelPackage getVirtualPackage()
	{
		return virtualPackage;
	}

	public KernelPackage getFormatsPackage()
	{
		return formatsPackage;
	}

	public KernelPackage getProcessesPackage()
	{
		return processesPackage;
	}

	public Map getColourMap()
	{
		// Null until bootstrap has loaded the client tables, or after setColourTable(null).
		if (defaultColourTable == null)
		{
			return null;
		}
		return defaultColourTable.getColourMap();
	}

	public ColourTable setColourTable(final ColourTable table)
	{
		// The replaced table is returned so the caller can restore it.
		final ColourTable result = defaultColourTable;
		defaultColourTable = table;
		return result;
	}

	@Override
	public Map getFontMap()
	{
		if (defaultFontTable == null)
		{
			return null;
		}
		return defaultFontTable.getFontMap();
	}

	public ComponentTable getComponentTable()
	{
		return componentTable;
	}

	/**
	 * Beans without a descriptor or class name are skipped; a second bean with the same class name
	 * replaces the first.
	 */
	public void addBeanObject(final JavaBeanObject jbobj)
	{
		final JavaBeanObjectDescriptor jbod = jbobj.getJbod();
		if (jbod != null)
		{
			final String className = jbod.getClassName();
			if (className != null)
			{
				beanObjects.put(className, jbobj);
			}
		}
	}

	public Object findBeanObject(final String beanClass)
	{
		return beanObjects.get(beanClass);
	}

	public KernelDirectory getKernelDirectory()
	{
		// Uses kernelPackage, which bootstrap assigns from Resources.Kernel, so this needs a
		// completed bootstrap and an existing Kernel resource package.
		return (KernelDirectory) kernelPackage.findPackageEntryTypeDef("KernelDirectory");
	}

	public KernelDeploymentDescriptor getKernelDeploymentDescriptor()
	{
		return kernelDeploymentDescriptor;
	}

	/**
	 * The object address is a dot separated set of names from the root package to the <br>
	 * object that is required. <br>
	 * For example: <br>
	 * Example.Sample.ProcessDefinitions.DummyDriverProcess <br>
	 * <br>
	 * Will get the " DummyDriverProcess" process definition.
	 * 
	 * @param objectAddress Dotted address to object.
	 * 
	 * @return Whatever is at that address. The object must exist otherwise null will be returned.
	 */
	public Object getObjectAtAddress(final String objectAddress)
	{
		if (objectAddress == null)
		{
			return null;
		}
		
		// Cache hits skip the walk; getCachedObject always misses when hot updates are enabled.
		final Object cachedObject = getCachedObject(objectAddress);
		if (cachedObject != null)
		{
			return cachedObject;
		}

		// Walks subpackages from the root until a token names no subpackage; that token and the
		// rest then name an entry of the last package found. Example: for A.B.Proc with packages A
		// and B, the loop stops at Proc with current = B.
		final StringTokenizer tokens = new StringTokenizer(objectAddress, ".");
		KernelPackage current = getRootPackage();
		String token = null;

		boolean packageFound = true;

		// go through packages
		while (tokens.hasMoreTokens())
		{
			token = tokens.nextToken();
			final KernelPackage kp = current.getSubPackage(token);
			if (kp == null)
			{
				packageFound = false;
				break;
			}

			current = kp;
		}

		// Every token named a package, so the last one is the result; an address with no tokens
		// yields the root package.
		if (packageFound && !tokens.hasMoreTokens())
		{
			cacheKernelPackage(objectAddress, current);
			return current;
		}

		// look for deployment descriptors, modules and type definitions
		TypeDefinition typeDefinition = null;
		// Scans the entries of the last package for the token that failed as a package name.
		final int n = current.getNumberPackageEntries();
		for (int i = 0; i < n; i++)
		{
			final PackageEntry packageEntry = current.getPackageEntry(i);

			if (packageEntry instanceof DeploymentDescriptor)
			{
				final DeploymentDescriptor dd = (DeploymentDescriptor) packageEntry;

				// Deployment descriptors match by name and are returned without caching.
				if (dd.getName().equals(token))
				{
					return dd;
				}
			}
			
			if (packageEntry instanceof Module)
			{
				final Module module = (Module) packageEntry;

				// Only the literal token Module selects a module, and the first Module entry in
				// the package is returned, uncached.
				if (token.equals("Module"))
				{
					return module;
				}
			}

			final TypeDefinition candidateTypeDefinition = packageEntry.getTypeDefinition();

			// A matching type definition takes further tokens as inner type names: for
			// Pkg.Obj.Inner.Run, Inner is looked up among Obj's inner types, then Run among
			// Inner's inner types and, failing that, among its procedures.
			if (candidateTypeDefinition != null && candidateTypeDefinition.getName() != null && candidateTypeDefinition.getName().equals(token))
			{
				typeDefinition = candidateTypeDefinition;
				innerTypes:
				while (tokens.hasMoreTokens())
				{
					if (typeDefinition instanceof ObjectDefinition)
					{
						final ObjectDefinition od = (ObjectDefinition) typeDefinition;

						token = tokens.nextToken();
						TypeDefinition inner = null;
						final int k = od.getNumberInnerTypes();
						for (int j = 0; j < k; j++)
						{
							inner = od.getInnerType(j);
							if (inner != null && inner.getName().equals(token))
							{
								typeDefinition = inner;
								if (tokens.hasMoreTokens())
								{
									continue innerTypes;
								}
								else
								{
									cacheRepositoryObject(objectAddress, inner);
									return inner;
								}
							}
						}

						// search for procedures
						Referenceable procedure = findProcedure(od, token);
						if (procedure != null)
						{
							cacheRepositoryObject(objectAddress, procedure);
							return procedure;
						}
						return null;
					}
					else
					{
						// A type definition that is not an ObjectDefinition has no inner parts
						// here, so extra tokens yield null.
						return null;
					}
				}
				// No tokens remained after the type name, so the type definition itself is the
				// result.
				cacheRepositoryObject(objectAddress, typeDefinition);
				return typeDefinition;
			}
		}

		// Reached only when no entry matched, so typeDefinition is still null here.
		return typeDefinition;
	}

	private Object getCachedObject(final String objectAddress)
	{
		if (hotUpdatesEnabled)
		{
			// If hot updates are enabled, bypass caching feature
			return null;
		}
		
		// The package cache is consulted first; an address present in both maps returns the
		// package.
		final KernelPackage cachedPackage = kernelPackageMap.get(objectAddress);
		if (cachedPackage != null)
		{
			return cachedPackage;
		}

		return repositoryObjectMap.get(objectAddress);
	}

	private void cacheKernelPackage(final String objectAddress, final KernelPackage current)
	{
		if (!hotUpdatesEnabled)
		{
			kernelPackageMap.put(objectAddress, current);
		}
	}

	private void cacheRepositoryObject(final String objectAddress, final Referenceable repositoryObject)
	{
		// Only loaded objects are cached, so an unloaded one is resolved again on the next call.
		if (!hotUpdatesEnabled && repositoryObject.getLoaded())
		{
			repositoryObjectMap.put(objectAddress, repositoryObject);
		}
	}

	/**
	 * Returns the first procedure whose matches accepts procName; a null list or null array yields
	 * null.
	 */
	private Procedure findProcedure(final String procName, final ProcedureList procedureList)
	{
		if (procedureList != null)
		{
			final Procedure[] procedures = procedureList.getProcedures();
			if (procedures != null)
			{
				for (int i = 0; i < procedures.length; i++)
				{
					if (procedures[i].matches(procName))
					{
						return procedures[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks every kind of procedure without stopping early, and each later hit overrides an
	 * earlier one, so precedence from lowest to highest is construction, entry, exit, class,
	 * instance, match action, event handler. Entry, exit and event handlers are checked only for
	 * ProcessDefinition parents; a null or deleted parent gives null.
	 */
	public Referenceable findProcedure(final ObjectDefinition parentObject, final String name)
	{
		Referenceable result = null;
		if (parentObject != null && !parentObject.getDeleted())
		{
			Referenceable proc;

			// Check construction
			proc = parentObject.getConstructionProcedure();
			if (proc != null)
			{
				if (proc.referenceMatches(name))
				{
					result = proc;
				}
			}

			if (parentObject instanceof ProcessDefinition)
			{
				// Check entry
				proc = ((ProcessDefinition) parentObject).getOnEntryProcedure();
				if (proc != null)
				{
					if (proc.referenceMatches(name))
					{
						result = proc;
					}
				}

				// Check exit
				proc = ((ProcessDefinition) parentObject).getOnExitProcedure();
				if (proc != null)
				{
					if (proc.referenceMatches(name))
					{
						result = proc;
					}
				}
			}

			// Check class procedures
			Procedure classProcedure;
			if ((classProcedure = findClassProcedure(parentObject, name)) != null)
			{
				result = classProcedure;
			}

			// Check the instance procedures
			Procedure instanceProcedure;
			if ((instanceProcedure = findInstanceProcedure(parentObject, name)) != null)
			{
				result = instanceProcedure;
			}

			// Check the match action procedures
			Procedure matchActionProcedure;
			if ((matchActionProcedure = findMatchActionProcedure(parentObject, name)) != null)
			{
				result = matchActionProcedure;
			}

			// Check Event Procedures on the ProcessDefinition
			if (parentObject instanceof ProcessDefinition)
			{
				final EventProcedure ep = findEventProcedure((ProcessDefinition) parentObject, name);
				if (ep != null)
				{
					result = ep.getProcedure();
				}
			}

		}

		// If the winning procedure is deleted the result is null, even when a lower-precedence
		// match was found.
		if (result != null && result.getDeleted())
		{
			return null;
		}
		else
		{
			return result;
		}
	}

	private Procedure findMatchActionProcedure(final ObjectDefinition objectDefinition, final String name)
	{
		return findProcedure(name, objectDefinition.getMatchActionProcedures());
	}

	/**
	 * Same first-match scan over the procedures wrapped by match action entries.
	 */
	private Procedure findProcedure(final String name, final MatchActionProcedures matchActionProcedures)
	{
		if (matchActionProcedures != null)
		{
			final MatchActionProcedure[] procedures = matchActionProcedures.getProcedures();
			if (procedures != null)
			{
				for (int i = 0; i < procedures.length; i++)
				{
					final Procedure proc = procedures[i].getProcedure();
					if (proc.matches(name))
					{
						return proc;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the wrapper; findProcedure unwraps it with getProcedure.
	 */
	private EventProcedure findEventProcedure(final ProcessDefinition processDefinition, final String functionName)
	{
		for (int i = 0; i < processDefinition.getNumberEventHandlers(); i++)
		{
			final EventProcedure eventProcedure = processDefinition.getEventHandler(i);
			final Procedure proc = eventProcedure.getProcedure();
			if (proc.matches(functionName))
			{
				return eventProcedure;
			}
		}
		return null;
	}

	private Procedure findInstanceProcedure(final ObjectDefinition objectDefinition, final String functionName)
	{
		return findProcedure(functionName, objectDefinition.getInstanceProcedures());
	}

	private Procedure findClassProcedure(final ObjectDefinition objectDefinition, final String functionName)
	{
		return findProcedure(functionName, objectDefinition.getClassProcedures());
	}

	public void setKernelDeploymentDescriptor(final KernelDeploymentDescriptor kdd)
	{
		kernelDeploymentDescriptor = kdd;
	}

	/**
	 * Null when no info was set for the release.
	 */
	public static ReleaseInfo getReleaseInfo(final String release)
	{
		return (ReleaseInfo) releaseMap.get(release);
	}

	public ReleaseInfo getReleaseInfo()
	{
		return getReleaseInfo(releaseName);
	}

	public static void setReleaseInfo(final String releaseName, final ReleaseInfo releaseInfo)
	{
		releaseMap.put(releaseName, releaseInfo);
	}

	/**
	 * Loads the jar at location with a new ReleaseJarLoader; loader and I/O failures are logged as
	 * warnings and reported only through the result's success flag.
	 */
	public static LoadReleaseResult loadReleaseJar(final String location)
	{
		boolean success = false;
		final ReleaseJarLoader reader = new ReleaseJarLoader();
		try
		{
			reader.loadReleaseJar(location);
			ShipsLog.out.asDebug("Loaded Release jar " + location);
			success = true;
		}
		catch (ReleaseJarLoaderException e)
		{
			ShipsLog.out.asWarning(e);
		}
		catch (IOException e)
		{
			ShipsLog.out.asWarning(e);
		}

		return new LoadReleaseResult(location, success);
	}

	public static UnloadReleaseResult unloadRelease(String release)
	{
		// Success is false when the release had no registered business process.
		final boolean success = deleteBusinessProcess(release);
		return new UnloadReleaseResult(release, success);
	}

	public void setReleaseJar(ReleaseJar jar)
	{
		m_releaseJar = jar;
	}

	public ReleaseJar getReleaseJar()
	{
		return m_releaseJar;
	}

	/**
	 * Prefers the id from the attached release jar; without one, falls back to
	 * Kernel.interchange.release.id.
	 */
	public int getReleaseId()
	{
		if (m_releaseJar != null)
		{
			return m_releaseJar.getReleaseId();
		}

		return SystemProperties.getValueAsInt("Kernel.interchange.release.id");
	}

	/**
	 * Both collections are guarded by getModule's lock.
	 */
	private final Map moduleCache = new HashMap();
	private final Set brokenModulesSet = new HashSet();
	/**
	 * Loads each module name at most once: results, including null, are cached, and a name whose
	 * load returned null goes into brokenModulesSet and is returned as null with no further load
	 * attempt; no method here clears either collection.
	 */
	public synchronized Module getModule(final String moduleName)
	{
		Module module = null;
		if (!brokenModulesSet.contains(moduleName))
		{
			module = (Module) moduleCache.get(moduleName);
			if (module == null)
			{
				module = IncrementalLoader.loadModule(moduleName);
				
				moduleCache.put(moduleName, module);
				if (module == null)
				{
					brokenModulesSet.add(moduleName);
				}
			}
		}
		return module;
	}

	/**
	 * Caches lookups by path, including misses stored as null, which containsKey tells apart from
	 * paths never looked up.
	 */
	private final Map<String, KernelPackage> representationPackageMap = new HashMap<String, KernelPackage>();

	public KernelPackage findRepresentationPackageInCache(final String path)
	{
		KernelPackage kernelPackage = null;
		if (representationPackageMap.containsKey(path))
		{
			kernelPackage = representationPackageMap.get(path);
		}
		else
		{
			// The Locator is queried only when IncrementalLoader reports that the path exists; a
			// NullPointerException from the lookup is treated as no representation.
			if (IncrementalLoader.isObjectExist(path))
			{
				try
				{
					final Object found = Locator.getInstance().findQualifiedObject(path);
					if (found instanceof KernelPackage)
					{
						kernelPackage = (KernelPackage) found;
					}
				}
				catch(NullPointerException e)
				{
					// Cannot find representation; the path is cached as having none.
				}
			}
			// Stored even when null, so a missing representation is not looked up again until
			// resetRepresentationsPackageMap runs.
			representationPackageMap.put(path, kernelPackage);
		}
		return kernelPackage;
	}

	public void resetRepresentationsPackageMap()
	{
		representationPackageMap.clear();
	}

	/**
	 * Addresses recorded by callers through addMissingObject; no method here removes them.
	 */
	private Set missingObjects = new HashSet();

	public boolean isObjectMissing(String objectAddress)
	{
		return missingObjects.contains(objectAddress);
	}

	public void addMissingObject(String objectAddress)
	{
		missingObjects.add(objectAddress);
	}

	/**
	 * Clears only the per-release references; releaseMap and references held in sessions are left
	 * as they are.
	 */
	static void clearStaticMaps()
	{
		businessProcessVersionMap.clear();
	}

	public void setPreLoadedMap(ReleaseJar preLoadedMap)
	{
		m_preLoadedMap = preLoadedMap;
	}

	public ReleaseJar getPreLoadedMap()
	{
		return m_preLoadedMap;
	}

}
