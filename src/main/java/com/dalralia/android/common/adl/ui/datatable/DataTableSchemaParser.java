/*
 * SAX handler that turns a datatable schema XML document into a DataTableSchema. parse builds a
 * namespace-aware parser and feeds the stream through this handler. startElement creates the
 * schema, appends each table to it and each field to the open table, while endElement closes the
 * open table. Any structural error or parser warning ends parsing with an exception, which parse
 * rethrows without wrapping.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.dalralia.android.common.util.ServiceException;

public class DataTableSchemaParser extends DefaultHandler {

	public static DataTableSchema parse(InputStream is) {
        SAXParser parser;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness makes the parser fill localName, which the element callbacks
				// match on.
				factory.setNamespaceAware(true);
				parser = factory.newSAXParser();
	            DataTableSchemaParser dsp = new DataTableSchemaParser();
	            InputSource source = new InputSource(is);
	            parser.parse(source, dsp);
	    			return dsp.getSchema();
			} catch (Throwable ex) {
				// Parser errors propagate unchanged, even checked ones
				throw DataTableSchemaParser.<RuntimeException>sneakyThrow(ex);
			}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as is. The
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

    private DataTableSchema schema;
    /**
     * Table whose fields are being read. It is null outside a <table> element, which is how
     * nesting is checked.
     */
    private TableSchema currentTable;
    
    private DataTableSchemaParser() {
    }
    
    /**
     * Called after parsing; an input without a <schema> element fails here.
     */
    public DataTableSchema getSchema() throws SAXException {
    		if (schema == null) {
			throw new SAXException("Document must have a schema element.");
    		}
    		
    		return schema;
    	}
	
    public void characters(char[] ch, int start, int length) {
    }

    public void endDocument() {
    }

    public void endElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("table")) {
			currentTable = null;
		}
    }

    public void endPrefixMapping(String arg0) {
    }

    /**
     * Recoverable errors are rethrown, so they stop parsing just like fatal ones.
     */
    public void error(SAXParseException ex) throws SAXParseException {
			throw ex;
    }

    public void fatalError(SAXParseException ex) throws SAXParseException {
			throw ex;
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public void processingInstruction(String arg0, String arg1) {
    }

    // External entities and DTDs are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
    		return new InputSource(new StringReader(""));
    }

    public void skippedEntity(String arg0) {
    }

    public void startDocument() {
    }

    /**
     * Element names are matched case-insensitively on the local name. Example:
     * <schema><table><field/></table></schema> builds one table with one field; a <field> directly
     * under <schema>, or any unknown element, throws.
     */
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    		if (localName.equalsIgnoreCase("schema")) {
            if (schema == null) {
            	try {
					schema = new DataTableSchema(atts);
				} catch (ServiceException ex) {
					// Only the ServiceException's message is carried into the SAXException.
					throw new SAXException(ex.getMessage());
				}
            } else {
            	throw new SAXException("The document must have exactly one schema element.");
            }
    		} else if (localName.equalsIgnoreCase("table")) {
    			if (schema == null) {
    				throw new SAXException("A table element must be nested within a scheme element.");
    			} else if (currentTable != null) {
    				throw new SAXException("One cannot nest table elements within table elements.");
    			} else {
    				try {
						currentTable = new TableSchema(atts);
					} catch (ServiceException ex) {
						throw new SAXException(ex.getMessage());
					}
    				schema.getTables().add(currentTable);
    			}
    		} else if (localName.equalsIgnoreCase("field")) {
    			if (currentTable == null) {
    				throw new SAXException("A field element must be nested within a table element.");
    			} else {
    				try {
						currentTable.getFields().add(new DataTableField(atts));
					} catch (ServiceException ex) {
						throw new SAXException(ex.getMessage());
					}
    			}
    		} else {
    			throw new SAXException("Unknown element type: " + localName);
    		}
    }

    public void startPrefixMapping(String prefix, String uri) {
    }

    /**
     * Even warnings abort parsing.
     */
    public void warning(SAXParseException ex) throws SAXParseException {
    		throw ex;
    }

}
