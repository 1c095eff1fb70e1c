package com.dalralia.android.common.xmlrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlRpcResponseParserTest {

	@Test
	public void readsStructWithArray() throws Exception {
		RpcValue value = XmlRpcResponseParser.parse("<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>"
				+ "<member><name>sessid</name><value><string>abc</string></value></member>"
				+ "<member><name>nodes</name><value><array><data><value><i4>7</i4></value><value><boolean>1</boolean></value>"
				+ "<value><double>2.5</double></value><value>plain</value><value><base64>aGk=</base64></value></data></array></value></member>"
				+ "<member><name>when</name><value><dateTime.iso8601>20240102T03:04:05</dateTime.iso8601></value></member>"
				+ "</struct></value></param></params></methodResponse>");

		// The response's params are read as a list, and the struct is the first param.
		Map<String, RpcValue> struct = value.getList().get(0).getMap();
		assertEquals("abc", struct.get("sessid").getString());
		List<RpcValue> nodes = struct.get("nodes").getList();
		assertEquals(7, nodes.get(0).getInt());
		assertEquals(true, nodes.get(1).getBoolean());
		assertEquals(2.5, nodes.get(2).getDouble(), 0);
		// A value with no type element reads as a string.
		assertEquals("plain", nodes.get(3).getString());
		assertEquals("hi", new String(nodes.get(4).getBytes(), "UTF-8"));
		// The time has no zone and is read as UTC: 1704067200 + 1 day + 3 h 4 min 5 s = 1704164645
		// s.
		assertEquals(1704164645000L, struct.get("when").getDate().getTime());
	}

	@Test
	public void faultBecomesRpcException() throws Exception {
		try {
			XmlRpcResponseParser.parse("<methodResponse><fault><value><struct>"
					+ "<member><name>faultCode</name><value><int>4</int></value></member>"
					+ "<member><name>faultString</name><value><string>Too many parameters</string></value></member>"
					+ "</struct></value></fault></methodResponse>");
			fail();
		} catch (RpcException e) {
			// The fault struct's faultCode and faultString are joined as "code: string" in the
			// message.
			assertEquals("4: Too many parameters", e.getMessage());
		}
	}
}
