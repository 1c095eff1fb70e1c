/*
 * SAX handler that reads one XML response in a single pass and collects a name and number, every
 * group, an opted-in flag and the key/value pairs of the campaign whose name matches the target,
 * ignoring case. Elements are matched by local name, also ignoring case. startElement opens a
 * fresh text buffer only for key, value, name, group, status and number, and raises the
 * in-campaign flag at a campaign element. endElement files the buffered text by element name,
 * drops the buffer and lowers the flag when a campaign ends. Run it through parse, then read the
 * getters.
 */
package com.dalralia.android.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parser that extracts campaign-specific data from an XML response.
 **/
public class CampaignParser extends DefaultHandler {

    /**
     * Name from the latest name element inside a campaign; it is kept after the campaign ends,
     * until another campaign name replaces it.
     */
    private String campaignName;
    /**
     * Text of the latest key element; it stays set until the next key, so every value that follows
     * is stored under it.
     */
    private String currentKey;
    
    private Set<String> groups;
    private String name;
    private String number;
    private boolean optedIn;
    private boolean inCampaign;
    private String targetCampaign;
    /**
     * Characters of the element being captured; null while no capture element is open, so
     * characters() drops the text.
     */
    private StringBuffer text;
    private Map<String, String> values;
    
    /** Create a new parser for a particular campaign name. */
    public CampaignParser(String campaignName) {
        targetCampaign = campaignName;
        values = new HashMap<String, String>();
        groups = new HashSet<String>();
    }

    public static CampaignParser parse(String campaignName, InputStream stream)
            throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser pass local names, and every element check relies on
        // them.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        CampaignParser campaign = new CampaignParser(campaignName);
        parser.parse(new InputSource(stream), campaign);
        return campaign;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
    
    public Map<String, String> getValues() {
        return values;
    }

    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    public Set<String> getGroups() {
        return groups;
    }

    public boolean isOptedIn() {
        return optedIn;
    }

    /** Refuse to load external entities. */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // An empty reader makes every external entity expand to no text.
        return new InputSource(new StringReader(""));
    }

    public void endElement(String uri, String localName, String name) {
        if (text != null) {
            // Handle element values
            if (localName.equalsIgnoreCase("key")) {
                currentKey = text.toString();
            } else if (localName.equalsIgnoreCase("value")) {
                // A value is stored only after a matching campaign name has been read, so a value
                // placed before its campaign's name element is dropped.
                if ((campaignName != null)
                        && (campaignName.equalsIgnoreCase(targetCampaign))) {
                    if (currentKey != null) {
                        values.put(currentKey, text.toString());
                    }
                }
            } else if (localName.equalsIgnoreCase("name")) {
                // Inside a campaign the name selects the campaign; outside one it becomes the name
                // returned by getName.
                if (inCampaign) {
                    campaignName = text.toString();
                } else {
                    this.name = text.toString();
                }            
            } else if (localName.equalsIgnoreCase("group")) {
                groups.add(text.toString());
            } else if (localName.equalsIgnoreCase("status")) {
                // Only OptedIn inside a campaign element sets the flag, ignoring case, and nothing
                // clears it afterwards.
                if (inCampaign && text.toString().equalsIgnoreCase("OptedIn")) {
                    optedIn = true;
                }
            } else if (localName.equalsIgnoreCase("number")) {
                this.number = text.toString();
            }

            // Disable character capturing
            text = null;
        }

        // Check for transitions out of a campaign; campaign elements never capture text
        if (localName.equalsIgnoreCase("campaign")) {
            inCampaign = false;
        }
    }

    public void startElement(String uri, String localName, String name,
            Attributes attributes) {
        // Start character capturing if this is a value of interest
        if (localName.equalsIgnoreCase("key")
        		|| localName.equalsIgnoreCase("value")
        		|| localName.equalsIgnoreCase("name")
        		|| localName.equalsIgnoreCase("group")
        		|| localName.equalsIgnoreCase("status")
        		|| localName.equalsIgnoreCase("number")) {
            text = new StringBuffer();
        } else {
            // Ensure all characters are ignored
            text = null;
        }

        // Check for transitions into a campaign
        if (localName.equalsIgnoreCase("campaign")) {
            inCampaign = true;
        }
    }
}
