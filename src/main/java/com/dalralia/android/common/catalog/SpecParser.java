/*
 * Parses spec XML into the catalog tree with a SAX handler. For each element, startElement builds
 * a ConfigSpec, Item or Container, attaches it to the object on top of a stack and pushes it.
 * endElement pops it again and records it as the result, so once the root closes the result is the
 * root object. Text is collected only inside prop elements and is handed to the innermost open
 * object when the prop closes. Each static parse call uses a fresh handler, and any parser warning
 * or error aborts the parse.
 */
package com.dalralia.android.common.catalog;

import com.dalralia.android.common.util.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SpecParser extends DefaultHandler {
	private Locator locator;
	/**
	 * Open elements from the root down; the last entry is the innermost one.
	 */
	private LinkedList<Object> stack;
	private String currentKey;
	/**
	 * Non-null only between a prop start tag and its end tag, which is what limits text collection
	 * to props.
	 */
	private StringBuffer text;
	/**
	 * Set by every closing spec, item or container, so the outermost one wins: for a spec holding
	 * one item, the item is stored first and then overwritten by the spec.
	 */
	private Object result;
	
	public static Object parse(
		InputStream in
	) throws IOException, ParserConfigurationException, SAXException {
		//Setup SAX
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// With namespace awareness on, sName carries the local name that the element checks below
		// compare, ignoring case.
		parserFactory.setNamespaceAware(true);
		SAXParser saxParser = parserFactory.newSAXParser();
		
		//Parse the InputStream
		SpecParser handler = new SpecParser();
		saxParser.parse(new InputSource(in), handler);
		return handler.getResult();
	}
	
	public static Object parse(String data)
	throws IOException, ParserConfigurationException, SAXException {
		// The string is encoded as UTF-8 bytes before parsing.
		return SpecParser.parse(data.getBytes("UTF-8"));
	}
	
	public static Object parse(byte[] data)
	throws IOException, ParserConfigurationException, SAXException {
		return SpecParser.parse(new ByteArrayInputStream(data));
	}
	
	public Object getResult() {
		return this.result;
	}

	/*==========================================================
	 * org.xml.sax.helpers.DefaultHandler implementation
	 *==========================================================*/
	/** Resolve external entities to empty input so that none are loaded. */
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity resolves to empty input, so it adds no content.
		return new InputSource(new StringReader(""));
	}

	/** Receive notification of character data. */
	public void characters(char[] ch, int start, int len) {
		if(this.text != null) {
			this.text.append(ch, start, len);
		}
	}

	/** Receive notification of the end of the document. */
	public void endDocument() {
		this.stack = null;
		this.currentKey = null;
		this.text = null;
	}

	/** Receive notification of the end of an element. */
	public void endElement(String nsURI, String sName, String qName)
	throws SAXParseException {
		// Only the four known names reach here, because startElement rejects any other name before
		// its end tag.
		if(sName.equalsIgnoreCase("spec")
		|| sName.equalsIgnoreCase("item")
		|| sName.equalsIgnoreCase("container")) {
			this.result = this.stack.removeLast();
		} else if(sName.equalsIgnoreCase("prop")) {
			// The prop's value is the text gathered since its start tag, applied to the innermost
			// open element; a spec stores it through putProp.
			Object tgt = this.stack.getLast();
			if(tgt instanceof Item) {
				((Item)tgt).setProperty(this.currentKey, this.text.toString());
			} else if(tgt instanceof Container) {
				((Container)tgt).setProperty(this.currentKey, this.text.toString());
			} else if(tgt instanceof ConfigSpec) {
				((ConfigSpec)tgt).putProp(this.currentKey, this.text.toString());
			} else {
				throw new SAXParseException(
					"The prop element must be nested within an item or container element.",
					this.locator
				);
			}
			
			// Clearing the buffer stops text after the prop from being collected.
			this.currentKey = null;
			this.text = null;
		}
	}

	/** End the scope of a prefix-URI mapping. */
	public void endPrefixMapping(String prefix) {}

	/** Receive notification of a recoverable error. */
	public void error(SAXParseException ex) throws SAXParseException {
		// Recoverable errors are treated as fatal.
		throw ex;
	}

	/** Receive notification of a non-recoverable error. */
	public void fatalError(SAXParseException ex) throws SAXParseException {
		throw ex;
	}

	/** Receive notification of ignorable whitespace in element content. */
	public void ignorableWhitespace(char[] ch, int start, int len) {}

	/** Receive notification of a processing instruction. */
	public void processingInstruction(String target, String data) {}
	
	/** Receive an object for locating the origin of SAX document events. */
	public void setDocumentLocator(Locator lctr) {
		this.locator = lctr;
	}

	/** Receive notification of a skipped entity. */
	public void skippedEntity(String name) {}

	/** Receive notification of the beginning of the document. */
	public void startDocument() {
		this.stack = new LinkedList<Object>();
		this.currentKey = null;
		this.text = null;
	}

	/** Receive notification of the start of an element. */
	public void startElement(
		String nsURI,
		String sName,
		String qName,
		Attributes attrs
	) throws SAXParseException {
		try {
			if(sName.equalsIgnoreCase("spec")) {
				// Any open element means this spec is not the root.
				if(this.stack.size() > 0) {
					throw new SAXParseException(
						"The spec element can only be the root element in the XML document.",
						this.locator
					);
				}
				
				ConfigSpec spec = new ConfigSpec(attrs);
				this.stack.add(spec);
			} else if(sName.equalsIgnoreCase("item")) {
				// A root item has no parent and is not attached to anything; it becomes the result
				// on its own.
				Object parent = null;
				if(this.stack.size() > 0) {
					parent = this.stack.getLast();
				}
				
				Item item = new Item(attrs);
				// The item is pushed before the parent check; if the parent is an item, the throw
				// ends the parse.
				this.stack.add(item);
				
				if(parent != null) {
					if(parent instanceof ConfigSpec) {
						((ConfigSpec)parent).addItem(item);
					} else if(parent instanceof Container) {
						((Container)parent).addItem(item);
					} else {
						throw new SAXParseException(
							"The item element must be nested within a spec or container element.",
							this.locator
						);
					}
				}
			} else if(sName.equalsIgnoreCase("container")) {
				Object parent = null;
				if(this.stack.size() > 0) {
					parent = this.stack.getLast();
				}
				
				Container cntr = new Container(attrs);
				this.stack.add(cntr);
				
				if(parent != null) {
					// Containers attach only to items, through addChild; a root container stays
					// unattached.
					if(parent instanceof Item) {
						((Item)parent).addChild(cntr);
					} else {
						throw new SAXParseException(
							"The container element must be nested within an item element.",
							this.locator
						);
					}
				}
			} else if(sName.equalsIgnoreCase("prop")) {
				// The key and a fresh buffer are set up here and consumed by endElement when the
				// prop closes.
				this.currentKey = attrs.getValue("key");
				this.text = new StringBuffer();
				
				Object tgt = this.stack.getLast();
				if(!(tgt instanceof Item)
				&& !(tgt instanceof Container)
				&& !(tgt instanceof ConfigSpec)) {
					throw new SAXParseException(
						"The prop element must be nested within an item or container element.",
						this.locator
					);
				}
				if(this.currentKey == null) {
					throw new SAXParseException(
						"The prop element must have a key attribute.", this.locator
					);
				}
			} else {
				throw new SAXParseException("Unknown element: " + sName, this.locator);
			}
		} catch(ServiceException e) {
			// Constructor failures, such as a spec without a version, are reported at the parser's
			// current position.
			throw new SAXParseException(e.getMessage(), locator);
		}
	}

	/** Begin the scope of a prefix-URI Namespace mapping. */
	public void startPrefixMapping(String prefix, String uri) {}

	/** Receive notification of a parser warning. */
	public void warning(SAXParseException ex) throws SAXParseException {
		// Warnings also stop the parse.
		throw ex;
	}
}
