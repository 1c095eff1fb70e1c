/*
 * Holds one XML-RPC value as a type code plus an Object, set together by each constructor. The
 * typed getters check the code and throw IllegalStateException on a mismatch, except that
 * getString also accepts ints and getInt also accepts numeric strings. toXml renders the value,
 * recursing into lists and maps, and toRpcString gives a readable form for logs. The static parse
 * methods hand the text to XmlRpcResponseParser, and the copy constructor rebuilds nested values.
 */
package com.dalralia.android.common.xmlrpc;

import com.dalralia.android.common.util.Base64Util;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A single value retrieved for, or returned from an XML-RPC call.
 *
 * May contain string, int, boolean, datetime (expressed as Date), double,
 * byte[]. Also contains List and Map for array and struct types, respectively.
 **/
public class RpcValue {
	/**
	 * Type codes; each one is also the index of its name in TYPE_NAMES.
	 */
	public static final int STRING = 1;
	public static final int INT = 2;
	public static final int BOOLEAN = 3;
	public static final int DOUBLE = 4;
	public static final int BINARY = 5;
	public static final int DATE = 6;
	public static final int LIST = 7;
	public static final int MAP = 8;
	/**
	 * Slot 0 fills the gap below STRING so that index and type code line up.
	 */
	private static final String[] TYPE_NAMES = new String[] {
		"Unknown", "String", "int", "boolean", "double", "byte[]", "Date",
		"List", "Map"
	};
	
	/** The type of this value. */
	private int type;
	
	/** The actual value */
	private Object value;

	/** Double constructor */
	public RpcValue(double val) {
		type = DOUBLE;
		value = new Double(val);
	}
	
	/** Integer constructor */
	public RpcValue(int val) {
		type = INT;
		value = new Integer(val);
	}
	
	/** Deep copy */
	public RpcValue(RpcValue copy) {
		type = copy.type;
		switch(type) {
		case BINARY:
			// The bytes are copied one by one, so changing the copy leaves the source array
			// untouched.
			byte[] orig = copy.getBytes();
			byte[] newVal = new byte[orig.length];
			for (int i = 0; i < newVal.length; i++) {
				newVal[i] = orig[i];
			}
			value = newVal;
			break;
		case BOOLEAN:
		case DOUBLE:
		case INT:
		case STRING:
			// Boxed numbers, booleans and strings are immutable, so both values can share them.
			value = copy.value;
			break;
		case DATE:
			// Date is mutable, so a new Date with the same milliseconds is made.
			value = new Date(copy.getDate().getTime());
			break;
		case LIST:
			ArrayList newList = new ArrayList();
			Iterator it = copy.getList().iterator();
			while (it.hasNext()) {
				// Each element goes through this constructor again, so nested lists and maps are
				// copied to any depth.
				newList.add(new RpcValue((RpcValue)it.next()));
			}
			value = newList;
			break;
		case MAP:
			HashMap newMap = new HashMap();
			Iterator it2 = copy.getMap().entrySet().iterator();
			while (it2.hasNext()) {
				Map.Entry e = (Map.Entry)it2.next();
				// Keys are shared because strings are immutable; only the values are copied.
				newMap.put(e.getKey(), new RpcValue((RpcValue)e.getValue()));
			}
			value = newMap;
			break;
		default:
			throw new IllegalStateException("Unknown type: " + type);
		}
	}
	
	/** String constructor */
	public RpcValue(String val) {
		type = STRING;
		value = val;
	}

	/** Date constructor */
	public RpcValue(Date val) {
		type = DATE;
		// The given Date object itself is stored, so later changes to it show through; the List,
		// Map and byte[] constructors store their arguments the same way.
		value = val;
	}
	
	/** List constructor */
	public RpcValue(List<RpcValue> val) {
		type = LIST;
		value = val;
	}
	
	/** Map constructor */
	public RpcValue(Map<String, RpcValue> val) {
		type = MAP;
		value = val;
	}
	
	/** Boolean constructor */
	public RpcValue(boolean val) {
		type = BOOLEAN;
		value = new Boolean(val);
	}
	
	/** Binary constructor */
	public RpcValue(byte[] val) {
		type = BINARY;
		value = val;
	}

	/**
	 * Both parse methods turn every checked exception, including a returned fault, into
	 * IllegalStateException with the cause attached.
	 */
	public static RpcValue parse(String xml) {
		try {
			return XmlRpcResponseParser.parse(xml);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (RpcException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (IOException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (SAXException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		}
	}
	
	public static RpcValue parse(byte[] xml) {
		try {
			return XmlRpcResponseParser.parse(xml);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (RpcException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (IOException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (SAXException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Error parsing XML-RPC object.", e);
		}
	}

	/** Convenience method for checking object types. */
	private void checkType(int val) {
		// For example, getBoolean on an int value fails with Expected type: boolean, Actual type:
		// int.
		if (val != type) {
			throw new IllegalStateException("XmlRpcValue: invalid type.  "
					+ "(Expected type: " + TYPE_NAMES[val] + ", Actual type: "
					+ TYPE_NAMES[type] + ")");
		}
	}
	public int getType() {
		return type;
	}
	
	public String getString() {
		String result;
		
		switch (type) {
		case STRING:
			result = (String)value;
			break;
		case INT:
			// Be forgiving, but only with ints
			result = "" + value;
			break;
		default:
			// The type here is never STRING, so this call always throws and the null below is
			// never returned.
			checkType(STRING);
			result = null;
			break;
		}
		
		return result;
	}
	
	public int getInt() {
		// Be forgiving with numeric strings
		if (type == STRING) {
			String strVal = (String)value;
			// The empty string skips parsing; "17" returns 17, while "" or "abc" falls through to
			// checkType and fails with Actual type: String.
			if (strVal.length() > 0) {
				try {
					return Integer.parseInt(strVal);
				} catch (NumberFormatException e) {}
			}
		}
		
		checkType(INT);
		return (Integer)value;
	}
	
	public boolean getBoolean() {
		checkType(BOOLEAN);
		return (Boolean)value;
	}
	
	public double getDouble() {
		checkType(DOUBLE);
		return (Double)value;
	}
	
	public byte[] getBytes() {
		checkType(BINARY);
		return (byte[])value;
	}
	
	public Date getDate() {
		checkType(DATE);
		return (Date)value;
	}
	
	@SuppressWarnings("unchecked")
	public List<RpcValue> getList() {
		checkType(LIST);
		return (List<RpcValue>) value;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, RpcValue> getMap() {
		checkType(MAP);
		return (Map<String, RpcValue>) value;
	}
	
	/** Returns this object expressed as an XML-RPC value. */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<value>");
		
		switch (getType()) {
		case BINARY:
			sb.append("<base64>")
				.append(Base64Util.encode(getBytes()))
				.append("</base64>");
			break;
		case BOOLEAN:
			// XML-RPC booleans are written as 1 or 0, not as words.
			sb.append("<boolean>")
				.append(getBoolean() ? "1" : "0")
				.append("</boolean>");
			break;
		case DATE:
			// The date is formatted in UTC as ISO 8601, e.g. 20240501T10:20:30.
			sb.append("<dateTime.iso8601>");
			
			TimeZone UTC = TimeZone.getTimeZone("UTC");
			SimpleDateFormat format 
					= new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
			format.setTimeZone(UTC);
			sb.append(format.format(getDate()));
			sb.append("</dateTime.iso8601>");
			break;
		case DOUBLE:
			sb.append("<double>")
				.append(getDouble())
				.append("</double>");
			break;
		case INT:
			// Ints use the i4 tag, which the response parser also maps to int.
			sb.append("<i4>")
				.append(getInt())
				.append("</i4>");
			break;
		case LIST:
			sb.append("<array><data>");
			for (RpcValue v : getList()) {
				// Each element is rendered with its own value wrapper inside the data element.
				sb.append(v.toXml());
			}
			sb.append("</data></array>");
			break;
		case MAP:
			sb.append("<struct>");
			Map<String, RpcValue> map = getMap();
			for (Entry<String, RpcValue> field : map.entrySet()) {
				sb.append("<member><name>")
					.append(StringUtils.escape(field.getKey()))
					.append("</name>")
					.append(field.getValue().toXml())
					.append("</member>");
			}
			sb.append("</struct>");
			break;
		case STRING:
			sb.append("<string>")
				.append(StringUtils.escape(getString()))
				.append("</string>");
			break;
		default:
			throw new IllegalStateException(
					"Unknown XmlRpcValue type: " + getType());
		}
		
		sb.append("</value>");
		return sb.toString();
	}
	
	/**
	 * Returns this object as a readable string for debug output.
	 * 
	 * @see #toXml()
	 **/
	public String toRpcString() {
		StringBuilder sb = new StringBuilder();
		
		switch (getType()) {
		case BINARY:
			sb.append(Base64Util.encode(getBytes()));
			break;
		case BOOLEAN:
			sb.append(getBoolean() ? "true" : "false");
			break;
		case DATE:
			// Dates show a month name, day, year and 12-hour time with an AM/PM marker, in UTC,
			// inside date tags.
			sb.append("<date>");
			
			TimeZone UTC = TimeZone.getTimeZone("UTC");
			SimpleDateFormat format 
					= new SimpleDateFormat("MMMM d, yyyy, h:mm aa");
			format.setTimeZone(UTC);
			sb.append(format.format(getDate()));
			sb.append("</date>");
			break;
		case DOUBLE:
			sb.append(getDouble());
			break;
		case INT:
			sb.append(getInt());
			break;
		case LIST:
			sb.append("[");
			boolean firstItem = true;
			for (RpcValue v : getList()) {
				if (!firstItem) {
					sb.append(", ");
				}
				firstItem = false;
				
				sb.append(v.toRpcString());
			}
			sb.append("]");
			break;
		case MAP:
			sb.append("{");
			
			boolean firstField = true;
			Map<String, RpcValue> map = getMap();
			for (Entry<String, RpcValue> field : map.entrySet()) {
				if (!firstField) {
					sb.append(", ");
				}
				firstField = false;
				
				// Map keys are escaped here, while string values in the STRING case are only
				// quoted.
				sb.append(StringUtils.escape(field.getKey()))
					.append("=>")
					.append(field.getValue().toRpcString());
			}
			sb.append("}");
			break;
		case STRING:
			sb.append("\"")
				.append(getString())
				.append("\"");
			break;
		default:
			throw new IllegalStateException(
					"Unknown XmlRpcValue type: " + getType());
		}
		
		return sb.toString();
	}
	
	public String toString() {
		// The raw value's own toString is used, so a byte array prints as its type and identity
		// hash rather than its contents.
		return "{XmlRpcValue: type=" + TYPE_NAMES[type] + ", value=\""
				+ value + "\"}";
	}
}
