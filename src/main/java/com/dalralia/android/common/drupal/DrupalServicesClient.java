/*
 * Calls Drupal service methods over XML-RPC, signing each call with an HMAC-SHA256 keyed by the
 * API key. callMethod connects once to get a session id, then puts five authentication values
 * (signature, domain, timestamp, nonce and session id) ahead of the caller's parameters. The
 * session id is shared state that connect sets and buildRequestParams reads.
 */
package com.dalralia.android.common.drupal;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.xmlrpc.RpcException;
import com.dalralia.android.common.xmlrpc.RpcValue;
import com.dalralia.android.common.xmlrpc.XmlRpcClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DrupalServicesClient {

	private String sessionId;

	private String domain;
	private String apiKey;
	private String servicesUrl;

	private SecureRandom random;

	public DrupalServicesClient(final String domain, final String apiKey,
			final String servicesUrl) {
		this.domain = domain;
		this.apiKey = apiKey;
		this.servicesUrl = servicesUrl;

		this.random = new SecureRandom();
	}

	public static DrupalServicesClient fromProperties(final Applet applet)
			throws ServiceException {
		final String domain = applet.getProperty("drupaldomain");
		if (domain == null) {
			throw new ServiceException("Applet is missing drupaldomain property");
		}

		final String apiKey = applet.getProperty("drupalapikey");
		if (apiKey == null) {
			throw new ServiceException("Applet is missing drupalapikey property");
		}

		final String servicesUrl = applet.getProperty("drupalservicesurl");
		if (servicesUrl == null) {
			throw new ServiceException("Applet is missing drupalserviceurl property");
		}

		// replaceAll treats "plist" as a regex and replaces every occurrence, for example
		// ".../services/plist" becomes ".../services/xmlrpc".
		final String xmlrpcUrl = servicesUrl.replaceAll("plist", "xmlrpc");

		return new DrupalServicesClient(domain, apiKey, xmlrpcUrl);
	}

	/**
	 * Builds 10 characters, each drawn from a 62-character alphabet using SecureRandom.
	 */
	private String randomNonce() {
		final StringBuffer sb = new StringBuffer();
		final String alphaNumeric = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

		for (int i = 0; i < 10; i++) {
			sb.append(alphaNumeric.charAt(random.nextInt(alphaNumeric.length())));
		}

		return sb.toString();
	}

	private List<RpcValue> buildRequestParams(final String method) {
		final String nonce = randomNonce();
		final long timestamp = System.currentTimeMillis();
		// The signed string is timestamp;domain;nonce;method, the same values that follow the
		// signature in the parameter list.
		final String hmac = sign(timestamp + ";" + domain + ";" + nonce + ";" + method);

		final List<RpcValue> params = new ArrayList<RpcValue>();
		params.add(new RpcValue(hmac));
		params.add(new RpcValue(domain));
		params.add(new RpcValue(Long.toString(timestamp)));
		params.add(new RpcValue(nonce));
		// Stays null if connect has not run; callMethod makes sure it has.
		params.add(new RpcValue(sessionId));

		return params;
	}

	public String sign(final String data) {
		String signature = null;

		try {
			final SecretKeySpec key = new SecretKeySpec(apiKey.getBytes("UTF-8"), "HmacSHA256");
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(key);

			// The 32-byte digest becomes 64 lowercase hex characters; a byte such as 0x0A gives
			// "a", which is padded to "0a".
			final byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
			final StringBuffer buff = new StringBuffer();

			int i = 0;
			while (i < bytes.length) {
				String hex = Integer.toString(bytes[i] & 0xFF, 16);
				if (hex.length() < 2) {
					buff.append("0");
				}
				buff.append(hex);
				i++;
			}

			signature = buff.toString();
		} catch (final UnsupportedEncodingException e) {
			// Checked failures are rethrown as IllegalStateException, so callers never need to
			// handle them.
			throw new IllegalStateException(e.toString());
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		} catch (final InvalidKeyException e) {
			throw new IllegalStateException(e.toString());
		}

		return signature;
	}

	public List<RpcValue> connect() throws RpcException, IOException,
			ParserConfigurationException, SAXException {
		final List<RpcValue> params = new ArrayList<RpcValue>();
		// system.connect takes no parameters and returns a map whose "sessid" entry becomes the
		// session id.
		final List<RpcValue> retval = XmlRpcClient.call(servicesUrl, "system.connect", params);

		final RpcValue sessObject = retval.get(0);
		final Map<String, RpcValue> session = sessObject.getMap();

		final RpcValue id = session.get("sessid");
		sessionId = id.getString();
		if (sessionId == null) {
			throw new IOException("Drupal connect did not provide a session ID");
		}

		return retval;
	}

	public List<RpcValue> callMethod(final String method, final List<RpcValue> params) throws RpcException, IOException, ParserConfigurationException, SAXException {
		if (sessionId == null) {
			// The connection happens lazily, on the first call only; later calls reuse the session
			// id.
			connect();
		}

		final List<RpcValue> fullParams = buildRequestParams(method);
		// The caller's parameters go after the authentication values, and the caller's list itself
		// is left unchanged.
		for (final RpcValue param : params) {
			fullParams.add(param);
		}

		return XmlRpcClient.call(servicesUrl, method, fullParams);
	}

}
