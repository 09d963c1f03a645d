package com.norlabex.bpd.runtime;

import com.norlabex.bpd.testing.LogTestCase;
import com.norlabex.common.bpd.base.Module;
import com.norlabex.common.parser.Unparser;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.XML;
import com.norlabex.repository.IRepository;
import com.norlabex.repository.TextProperty;
import com.norlabex.repository.init.RepositoryInitialiser;

import org.jmock.Mock;
import org.jmock.core.InvocationMatcher;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base class for performing unit tests on Business Process classes/components (i.e. Response/Request Transformers etc.)
 */
public abstract class BusinessProcessTestCase extends LogTestCase {

    private Mock mockRepository;


    /**
     * Setup mocks for loading a module
     *
     * @param module - the module to be loaded
     * @throws Exception
     */
    protected void setupModuleMocks(Module module)
            throws Exception {
        // By default the module is expected to be loaded at least once.
        setupModuleMocks(module, atLeastOnce());
    }


    /**
     * Setup mocks for loading a module
     *
     * @param module    - the module to be loaded
     * @param occurance - A JMock InvocationMatcher describing the number of times the module is expected to be loaded
     * @throws Exception
     */
    protected void setupModuleMocks(Module module, InvocationMatcher occurance)
            throws Exception {
        String moduleXML = generateModuleXML(module);
        TextProperty moduleContentsProperty = new TextProperty(moduleXML);
        // The mock answers getProperty for path "/" plus the module name and the property
        // "content" with the module's XML. For a module named "Orders" the path is "/Orders".
        mockRepository.expects(occurance)
                .method("getProperty")
                .with(eq("/" + module.getName()), eq("content"))
                .will(returnValue(moduleContentsProperty));
    }

    protected void setUp() throws Exception {
        super.setUp();
        // Each test gets a fresh mock installed as the test repository, so setupModuleMocks works
        // only after setUp has run.
        mockRepository = mock(IRepository.class);
        RepositoryInitialiser.getInstance().setTestRepository((IRepository)mockRepository.proxy());
    }

    protected void tearDown() throws Exception {
        // Static maps, session data and the test repository are reset so that state from one test
        // does not leak into the next.
        RepositoryInitialiser.getInstance().setTestRepository(null);
        BusinessProcess.clearStaticMaps();
        SessionData.setSessionData(new SessionData());
        super.tearDown();
    }


    /**
     * This will wrap the Module content in an Element determined by the Module's type
     *
     * @param testModule the module that will be unparsed into XML
     * @return String containing XML representation of <code>testModule</code>
     * @throws Exception
     */
    private String generateModuleXML(Module testModule) throws Exception {
        Document dom = XML.getDocument();

        Node moduleElement = testModule.getElementNode(dom);

        // The module element becomes the document root.
        dom.appendChild(moduleElement);

        return Unparser.getInstance().unparse(dom, true).toString();
    }

}
