package com.norlabex.bpd.testing;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;

import org.jmock.Mock;
import org.jmock.MockObjectTestCase;

public abstract class LogTestCase extends MockObjectTestCase
{
	private ILog m_sessionLog = null;
	private ILog m_kernelLog = null;
	
	/**
	 * Setup a Log mock object and replace the Session and Kernel Log objects
	 * with this mock object to intercept messages sent to the Log.
	 */
	protected void setUp() throws java.lang.Exception
	{
		// One stub proxy stands in for both the session and kernel logs, so messages sent to
		// either are intercepted.
		Mock stubbedLogMock = mock(ILog.class);
		stubbedLogMock.stubs();
		// Keep the real logs before replacing them, so tearDown can put them back.
		m_sessionLog = ShipsLog.out;
		m_kernelLog = ShipsLog.kernel;
		ShipsLog.out = (ILog)stubbedLogMock.proxy();
		ShipsLog.kernel = (ILog)stubbedLogMock.proxy();
		super.setUp();
	}
	
	/**
	 * Place back the Session and Kernel Log objects into the Log object
	 */
	protected void tearDown() throws java.lang.Exception
	{
		ShipsLog.out = m_sessionLog;
		ShipsLog.kernel = m_kernelLog;
		super.tearDown();
	}
}
