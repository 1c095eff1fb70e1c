package com.dalralia.android.common.xmlrpc;

import com.dalralia.android.common.util.Base64Util;
import com.dalralia.android.common.util.DateUtils;
import com.dalralia.android.common.util.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for XML-RPC responses.
 **/
public class XmlRpcResponseParser extends DefaultHandler {
	/** Parser state codes for the handled element names. */
	private static final int STRING = 1;
	/**
	 * These are parser states, not RpcValue types. The numbers differ, e.g. DATE is 5 here and 6
	 * in RpcValue.
	 */
	private static final int INT = 2;
	private static final int BOOLEAN = 3;
	private static final int DOUBLE = 4;
	private static final int DATE = 5;
	private static final int BASE64 = 6;
	private static final int NAME = 7;
	private static final int MEMBER = 8;
	private static final int VALUE = 9;
	private static final int PARAMS = 10;
	private static final int ARRAY = 11;
	private static final int STRUCT = 12;
	private static final int FAULT = 13;

	/** A mapping of XML element names to parser state codes. */
	private final static Map<String, Integer> TYPE_CODES
			= new HashMap<String, Integer>();
	
	static {
		// Keys must be lowercase because typeCode lowercases element names. That makes
		// dateTime.iso8601 match.
		TYPE_CODES.put("string", STRING);
		TYPE_CODES.put("int", INT);
		// Both int and i4 produce an INT value.
		TYPE_CODES.put("i4", INT);
		TYPE_CODES.put("boolean", BOOLEAN);
		TYPE_CODES.put("double", DOUBLE);
		TYPE_CODES.put("datetime.iso8601", DATE);
		TYPE_CODES.put("base64", BASE64);

		TYPE_CODES.put("name", NAME);
		TYPE_CODES.put("member", MEMBER);
		TYPE_CODES.put("value", VALUE);
		TYPE_CODES.put("params", PARAMS);

		TYPE_CODES.put("array", ARRAY);
		TYPE_CODES.put("struct", STRUCT);
		TYPE_CODES.put("fault", FAULT);
	}

	/**
	 * Parses an XML-RPC response given as a string.
	 **/
	public static RpcValue parse(String xml) throws RpcException, IOException,
			ParserConfigurationException, SAXException {
		// Encodes to UTF-8 before parsing. The byte parser reads the document's own encoding
		// declaration.
		return parse(xml.getBytes("UTF-8"));
	}

	/** Parses an XML-RPC response, throwing any fault it contains. */
	public static RpcValue parse(byte[] xml) throws RpcException, IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XmlRpcResponseParser response = new XmlRpcResponseParser();
		ByteArrayInputStream stream = new ByteArrayInputStream(xml);
		parser.parse(new InputSource(stream), response);
		
		// Throw any XML-RPC fault
		if (response.isFault()) {
			// In a fault response, result is the top-level fault struct with faultCode and
			// faultString.
			throw new RpcException(response.getFault());
		}
		
		return response.getResult();
	}
    
    /** The temporary buffer of element text data. */
    private StringBuilder text = new StringBuilder();
    
    /** The "parent stack" of containing structs, arrays, etc. */
    private LinkedList<XmlRpcMember> stack = new LinkedList<XmlRpcMember>();

    /** Whether the current response is a fault. */
    private boolean fault;
    
    /**
     * When parsing struct fields, this saves the current field's name, to be
     * applied to the next <value> element when it starts.
     **/
    private String currentName;

    /** The final parse result */
    private RpcValue result;
    
    /**
     * Unlisted elements such as methodResponse, param and data return -1. Both element switches
     * ignore them.
     */
    private int typeCode(String name) {
    	Integer result = TYPE_CODES.get(name.toLowerCase());
    	if (result != null) {
    		return result;
    	} else {
    		return -1;
    	}
    }
    
    /** Returns whether a fault was returned */
    public boolean isFault() {
    	return fault;
    }
    
    /**
     * Returns the map from which a fault exception can be constructed.
     **/
    public Map<String, RpcValue> getFault() {
    	return result.getMap();
    }
    
    /** Returns the parsed object */
    public RpcValue getResult() {
    	return result;
    }
    
    public void characters(char[] ch, int start, int length) {
    	text.append(ch, start, length);
    }

    /**
     * Drops the working state after parsing. Only result and fault are kept for the caller.
     */
    public void endDocument() {
    	text = null;
    	stack = null;
    	currentName = null;
    }

    /** Refuse to load external entities. */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    public void endElement(String uri, String localName, String name)
            throws SAXException {
        XmlRpcMember parent = null;
        int type = typeCode(localName);
        switch(type) {
        // Leaf types store their value on the frame of the enclosing value element, which is at
        // the top of the stack.
        case BASE64:
        	try {
                stack.getLast().setValue(
                		new RpcValue(Base64Util.decode(text.toString())));
        	} catch (IOException e) {
        		throw new SAXException("Invalid base64 stream: "
        				+ e.getMessage());
        	}
        	break;
        case BOOLEAN:
        	// XML-RPC spec only tolerates 0 and 1 as booleans
        	if (text.toString().equals("0")) {
                stack.getLast().setValue(new RpcValue(false));
        	} else if (text.toString().equals("1")) {
                stack.getLast().setValue(new RpcValue(true));
        	} else {
        		throw new SAXException("Value is not a boolean: " + text.toString());
        	}
        	break;
        case DATE:
        	try {
                // Dates are interpreted as UTC.
                TimeZone utc = TimeZone.getTimeZone("UTC");
				Calendar date = DateUtils.parse(text.toString(), utc);
				stack.getLast().setValue(new RpcValue(date.getTime()));
        	} catch (ServiceException e) {
        		throw new SAXException("Value is not a valid date: "
        				+ text.toString());
        	}
        	break;
    	case DOUBLE:
    		try {
                stack.getLast().setValue(
                		new RpcValue(Double.parseDouble(text.toString())));
    		} catch (NumberFormatException e) {
    			throw new SAXException("Value is not an double: " + text.toString());
    		}
    		break;
    	case INT:
    		try {
                stack.getLast().setValue(
                		new RpcValue(Integer.parseInt(text.toString())));
    		} catch (NumberFormatException e) {
    			throw new SAXException("Value is not an integer: " + text.toString());
    		}
    		break;
    	case MEMBER:
    		// Reset the member name
    		currentName = null;
    		break;
    	case NAME:
    		// Save the current name
    		currentName = text.toString();
    		break;
    	case PARAMS:
    		// Set the result and set parse state to "done".
    		result = stack.removeLast().getValue();
    		if (!stack.isEmpty()) {
    			// Params must be the topmost element.
    			throw new SAXException("Params element is not the topmost element "
    					+ "in the response.");
    		}
    		
    		if (result.getType() != RpcValue.LIST) {
    			throw new SAXException("Params element is not a list: "
    					+ result.getType());
    		}
    		break;
    	case STRING:
    		stack.getLast().setValue(new RpcValue(text.toString()));
    		break;
        case VALUE:
        	// Set the value as the parent's value.
        	XmlRpcMember value = stack.removeLast();
        	if (!stack.isEmpty()) {
        		parent = stack.getLast();
        	}

        	// If it's a non-container value, set the value from the text
        	if (value.getValue() == null) {
                value.setValue(new RpcValue(text.toString()));
        	}
        	
        	// A value outside params, such as a fault struct, becomes the result.
        	if (parent == null) {
                result = value.getValue();
        	} else {
        		if (parent.getValue() == null) {
        			throw new SAXException("Non-leaf value is null");
        		}
        		
        		// The params frame is a list, so param values are appended in document order.
        		if (parent.getValue().getType() == RpcValue.LIST) {
        			parent.getValue().getList().add(value.getValue());
        		} else if (parent.getValue().getType() == RpcValue.MAP) {
        			if (value.getName() == null) {
        				throw new SAXException("Struct field does not have a name.");
        			}
        			
        			parent.getValue().getMap().put(value.getName(),
        					value.getValue());
        		} else {
        			throw new SAXException("Non-leaf value is not an array "
        					+ "or struct: " + parent.getValue().getType());
        		}
        	}
        	break;
        }

        // Reset buffer
        if (text.length() > 0) {
        	text.setLength(0);
        }
    }

    /**
     * Any parser error, fatal error or warning aborts the parse.
     */
    public void error(SAXParseException exception) throws SAXParseException {
        throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXParseException {
        throw exception;
    }

    public void startDocument() {
        text.setLength(0);
        stack.clear();
        currentName = null;
        fault = false;
        result = null;
    }
    
    public void startElement(String uri, String localName, String name,
            Attributes attributes) {
    	// Each element start resets the text buffer
    	if (text.length() > 0) {
    		text.setLength(0);
    	}

    	int type = typeCode(localName);
    	switch(type) {
    	case ARRAY:
    		// Arrays and structs set the container on the open value frame. With no open value,
    		// getLast throws NoSuchElementException.
    		stack.getLast().setValue(new RpcValue(new ArrayList<RpcValue>()));
    		break;
    	case FAULT:
    		// The fault's value is still built normally and becomes result.
    		fault = true;
    		break;
    	case PARAMS:
            // Params pushes its own frame with a list, which collects one entry per param.
            stack.add(new XmlRpcMember());
            stack.getLast().setValue(new RpcValue(new ArrayList<RpcValue>()));
            break;
    	case STRUCT:
    		stack.getLast().setValue(new RpcValue(new HashMap<String, RpcValue>()));
    		break;
        case VALUE:
        	// INVARIANT: Array members are values (even if no "leaf" value is
        	// specified explicitly)
            stack.add(new XmlRpcMember());
            
            // Copy field name, if one is available
            if (currentName != null) {
            	stack.getLast().setName(currentName);
            	currentName = null;
            }
            break;
    	}
    }


    public void warning(SAXParseException exception) throws SAXParseException {
        throw exception;
    }
}
