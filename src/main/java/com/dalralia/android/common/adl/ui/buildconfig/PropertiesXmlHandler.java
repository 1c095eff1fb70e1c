/*
 * Collects key/value pairs from XML into a map. The text of each key element becomes the current
 * key, and the text of a following value element is stored under that key. This relies on the
 * parser reporting element local names.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PropertiesXmlHandler extends DefaultHandler {
    private Map<String, String> properties;
    private String currentKey;
    private StringBuffer text;

    public PropertiesXmlHandler() {
        this.properties = new HashMap<String, String>();
    }

    public Map<String, String> getProperties() {
        return this.properties;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text is buffered only while inside a key or value element, and it may arrive in several
        // chunks.
        if (text != null)
            text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (text != null) {
            // A later key replaces the current one. A value with no earlier key is dropped. A
            // repeated key keeps its last value.
            if (localName.equalsIgnoreCase("key"))
                currentKey = text.toString();
            else if (localName.equalsIgnoreCase("value") && currentKey != null)
                properties.put(currentKey, text.toString());
            text = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        // Compares localName, which a SAX parser fills only when namespace-aware. SharedConfigSync
        // turns that on. The start of any other element discards the buffer.
        if (localName.equalsIgnoreCase("key") || localName.equalsIgnoreCase("value"))
            text = new StringBuffer();
        else
            text = null;
    }
}
