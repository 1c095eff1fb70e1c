package com.dalralia.android.common.xmlrpc;

import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A simple XML-RPC client.  To call methods, use
 * {@link #call(String, String, List)}
 **/
public abstract class XmlRpcClient {
    /**
     * Uses static methods only, so no instance is needed.
     */
    private static final String logTag = LogUtil.tagFor(XmlRpcClient.class);

    /**
     * Assemble a request in XML format for an XML-RPC call.
     *
     * @param method    The name of the XML-RPC method to call.
     * @param params A list of parameter values to provide to the call.
     *
     * @returns The assembled, XML-formatted request.
     **/
    private static String buildRequest(String method, List<RpcValue> params) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<methodCall>\n");

        // Method name
        sb.append("<methodName>");
        sb.append(StringUtils.escape(method));
        sb.append("</methodName>\n");

        // Parameters
        sb.append("<params>\n");
        for (int p = 0; p < params.size(); p++) {
            sb.append("<param>");
            sb.append(params.get(p).toXml());
            sb.append("</param>\n");
        }
        sb.append("</params>\n");

        sb.append("</methodCall>\n");
        return sb.toString();
    }

    /**
     * Perform an XML-RPC call.
     *
     * @param url    The XML-RPC service URL.
     * @param method The XML-RPC method to call.
     * @param params A list of parameter values to provide to the call.
     *
     * @returns The list of result values from the response's params element.
     **/
    public static List<RpcValue> call(String url, String method,
            List<RpcValue> params) throws RpcException, IOException,
            ParserConfigurationException, SAXException {
        // A malformed url throws MalformedURLException, an IOException, before anything is sent.
        URL serviceURL = new URL(url);

        // Send a Host header, including the port if one is given in the URL.
        String host = serviceURL.getHost();
        // getPort is -1 when the URL has no explicit port. A URL with port 8080 gives "host:8080";
        // a URL without one gives just "host".
        if (serviceURL.getPort() != -1) {
            host += ":" + serviceURL.getPort();
        }

        // Build the request.
        String xml = buildRequest(method, params);

        // 2.1.  Log method arguments.
        StringBuilder arg_list = new StringBuilder();
        // This loop only builds the log line, e.g. (1, "a").
        Iterator<RpcValue> it = params.iterator();
        while (it.hasNext()) {
            if (arg_list.length() > 0) {
                arg_list.append(", ");
            }

            RpcValue arg = it.next();
            arg_list.append(arg.toRpcString());
        }
        LogUtil.verbose(logTag, "XML-RPC: calling " + method + "("
                + arg_list + ")");

        // 2.2 Send the RPC to the remote host.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "text/xml");
        headers.put("Host", host);
        // The body is encoded as UTF-8 to match the XML declaration above.
        byte[] result = HttpUtil.doRequest("POST",
                new URL(url), xml.getBytes("UTF-8"), headers);

        // 3.1 Parse the result.
        RpcValue responseValue;
		// If the response cannot be parsed, the raw body is logged and the same exception is
		// rethrown. A fault response is thrown as RpcException by the parser.
		try {
			responseValue = XmlRpcResponseParser.parse(result);
		} catch (SAXException e) {
			// UTF-8 is always supported, so the inner catch is not expected to run.
			try {
				LogUtil.error(logTag, "XML-RPC: Error parsing response: "
						+ e.getMessage() + "\n" + new String(result, "UTF-8"));
			} catch (UnsupportedEncodingException e2) {
				// Don't log the raw response
			}
			throw e;
		}

        // 3.2.  Return the result.
        return responseValue.getList();
    }
}
