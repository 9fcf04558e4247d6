/*
 * Calls request classes directly against the backend with a Robolectric context and no activity,
 * and checks the ResultPacket that DealProcess returns. A refusal from the server keeps the
 * server's message, and a connection that fails becomes an error packet with result code 99.
 */
package com.evtetro.vch.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The data layer over HTTP against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Backend.ensureRunning();
	}

	@Test
	public void wrongPasswordIsRefusedWithServersMessage() {
		ResultPacket p = new Request_UserLogin(context, "13800000001", "wrong").DealProcess();
		assertTrue(p.getIsError());
		assertEquals("密码错误", p.getDescription());
	}

	@Test
	public void closedPortGivesNetworkErrorPacket() {
		Request_Config config = new Request_Config(context);
		// Nothing is expected to listen on port 1, so the request fails before any HTTP reply
		// arrives.
		config._url = "http://localhost:1/system/config";
		ResultPacket p = config.DealProcess();
		assertTrue(p.getIsError());
		assertEquals("99", p.getResultCode());
		assertNotNull(p.getDescription());
	}
}
