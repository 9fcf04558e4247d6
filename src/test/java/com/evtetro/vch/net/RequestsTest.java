package com.evtetro.vch.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;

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
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		backend = Backend.ensureRunning();
	}

	@Test
	public void newPhoneRegistersThenLogsIn() {
		Request_CheckPhone check = new Request_CheckPhone(context, "13711112222");
		assertFalse(check.DealProcess().getIsError());
		assertEquals(2003, check.get_errorCode());
		assertFalse(new Request_GetCode(context, check.get_sign()).DealProcess().getIsError());
		String code = backend.lastText("13711112222").replaceAll("[^0-9]", "");
		Request_Reg reg = new Request_Reg(context, code, "pass123", check.get_sign(), "新用户");
		assertFalse(reg.DealProcess().getIsError());
		assertEquals(0, reg.get_errorCode());

		Request_UserLogin login = new Request_UserLogin(context, "13711112222", "pass123");
		assertFalse(login.DealProcess().getIsError());
		assertEquals("新用户", login.model.nick);
		assertTrue(login.model.id > 0);
		assertFalse(login.auth.isEmpty());
		assertEquals(login.auth, login.model.auth);

		Request_CheckPhone again = new Request_CheckPhone(context, "13711112222");
		again.DealProcess();
		assertEquals(2005, again.get_errorCode());
	}

	@Test
	public void wrongPasswordIsRefusedWithServersMessage() {
		ResultPacket p = new Request_UserLogin(context, "13800000001", "wrong").DealProcess();
		assertTrue(p.getIsError());
		assertEquals("密码错误", p.getDescription());
	}

	@Test
	public void configFillsVectorsAndConfigEntity() {
		Request_Config config = new Request_Config(context);
		assertFalse(config.DealProcess().getIsError());
		assertEquals(4, config.getShopTypeVec().size());
		assertEquals("便利店", config.getShopTypeVec().get(0).val);
		assertEquals("北京市", config.getCityInfoVec().get(0).city_Name);
		assertEquals("zhifubao", config.getPaymentInfoVec().get(0).key);
		assertEquals(2, config.serviceInfoVec.size());
		assertEquals("http://localhost:18080/cdn/", ConfigEntity.url);
		assertEquals("http://localhost:18080/push", ConfigEntity.push_url);
		assertNotNull(ConfigEntity.systime);
	}

	@Test
	public void closedPortGivesNetworkErrorPacket() {
		Request_Config config = new Request_Config(context);
		config._url = "http://localhost:1/system/config";
		ResultPacket p = config.DealProcess();
		assertTrue(p.getIsError());
		assertEquals("99", p.getResultCode());
		assertNotNull(p.getDescription());
	}
}
