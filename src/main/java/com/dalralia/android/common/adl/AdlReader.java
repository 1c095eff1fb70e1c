/*
 * Builds an object tree from ADL markup with a SAX handler. A stack holds the objects of open
 * elements. Each start tag checks the object on top of the stack, attaches a new object to it, and
 * pushes the new object when it can have children. End tags pop with an exact type check. The
 * first object pushed becomes the result. Shared fields carry state between callbacks: the open
 * prop's key and text, the current applet for numbering screens, and an input mode set by
 * authentication or settings.
 */
package com.dalralia.android.common.adl;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dalralia.android.common.util.HttpUtil;

public class AdlReader extends DefaultHandler {
    /**
     * Set once per document to the first object pushed, and returned by getResult after parsing.
     */
    private Object root;
    /**
     * Applet whose element is currently open. Screens that close while it is set are registered
     * with it.
     */
    private Applet applet;
    // 2 while inside authentication, 1 while inside settings
    private int inputMode;
    /**
     * Key of the open prop element. The prop's text is stored under this key when the prop closes.
     */
    private String propKey;
    /**
     * Only objects of open elements are held here, with the top at stackSize - 1. Elements that
     * push nothing do not count toward the 256 limit.
     */
    private final Object[] stack = new Object[256];
    private int stackSize = 0;
    /**
     * Text is buffered only while collectingText is set, which is between a prop's start and end
     * tags.
     */
    private final StringBuilder textBuffer = new StringBuilder();
    private boolean collectingText;
    /**
     * A fixed locale for upper-casing tag names makes "info" map to INFO whatever the device's
     * default locale is.
     */
    private Locale locale = new Locale("en");

    /**
     * Uses a new parser and handler per call and returns the root: an AdlDocument for an app root,
     * a Form for a bare form, or null if nothing was pushed.
     */
    public static Object parse(String xml) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        try {
            // keep the parser from loading external entities
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the parser does not support these features
        }
        AdlReader reader = new AdlReader();
        StringReader rdr = new StringReader(xml);
        parser.parse(new InputSource(rdr), reader);
        return reader.getResult();
    }

    /**
     * Compares the exact runtime class rather than using instanceof. The popped slot is cleared so
     * the stack does not keep the object.
     */
    private void popElement(Class<?> expectedType) throws SAXException {
        if (stackSize <= 0) {
            throw new SAXException("Closing element " + expectedType.getName()
                    + " element does not have a matching opening element.");
        }
        Object top = stack[stackSize - 1];
        if (top.getClass() != expectedType) {
            throw new SAXException("Closing element " + expectedType.getName()
                    + " element does not match opening element " + top.getClass().getName() + ".");
        }
        stack[stackSize - 1] = null;
        stackSize--;
    }

    /**
     * Overflow throws an unchecked exception, not a SAXException.
     */
    private void pushElement(Object value) {
        if (stackSize >= stack.length) {
            throw new RuntimeException("ADLReader open element stack overflow");
        }
        stack[stackSize] = value;
        stackSize++;
    }

    /**
     * Each require helper inspects only the top of the stack. The element must therefore sit
     * directly inside the named parent, apart from non-pushing wrappers such as data, which are
     * transparent.
     */
    private AdlDocument requireApp(String tagName) throws SAXException {
        Object obj = peek();
        if (!(obj instanceof AdlDocument)) {
            throw new SAXException("The " + tagName + " element must be nested within an app element.");
        }
        return (AdlDocument) obj;
    }

    private Object peek() {
        return stackSize > 0 ? stack[stackSize - 1] : null;
    }

    private Applet requireApplet(String tagName) throws SAXException {
        Object obj = peek();
        if (!(obj instanceof Applet)) {
            throw new SAXException("The " + tagName + " element must be nested within an applet element.");
        }
        return (Applet) obj;
    }

    private void beginText() {
        textBuffer.setLength(0);
        collectingText = true;
    }

    private String endText() {
        collectingText = false;
        String txt = textBuffer.toString();
        textBuffer.setLength(0);
        return txt;
    }

    private Screen requireScreen(String tagName) throws SAXException {
        Object obj = peek();
        if (!(obj instanceof Screen)) {
            throw new SAXException("The " + tagName + " element must be nested within a screen element.");
        }
        return (Screen) obj;
    }

    /**
     * Accepts any DataSource on top of the stack, whichever concrete type it is.
     */
    private DataSource requireScreenOrTab(String tagName) throws SAXException {
        Object obj = peek();
        if (!(obj instanceof DataSource)) {
            throw new SAXException("The " + tagName + " element must be nested within a screen or tab element.");
        }
        return (DataSource) obj;
    }

    private Item requireTab(String tagName) throws SAXException {
        Object obj = peek();
        if (!(obj instanceof Item)) {
            throw new SAXException("The " + tagName + " element must be nested within a tab element.");
        }
        return (Item) obj;
    }

    private Form requireForm(String tagName) throws SAXException {
        Object obj = peek();
        if (!(obj instanceof Form)) {
            throw new SAXException("The " + tagName + " element must be nested within a form element.");
        }
        return (Form) obj;
    }

    /**
     * Any ParamSink on top can receive prop values.
     */
    private ParamSink requireContainer(String tagName) throws SAXException {
        Object obj = peek();
        if (!(obj instanceof ParamSink)) {
            throw new SAXException("The " + tagName
                    + " element must be nested within an application, applet, screen, or tab element.");
        }
        return (ParamSink) obj;
    }

    public Object getResult() {
        return root;
    }

    /**
     * SAX may deliver one text node in several chunks, so chunks are appended until endText reads
     * them.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (collectingText) {
            textBuffer.append(ch, start, length);
        }
    }

    /**
     * Root is left untouched, so getResult still works after the document ends.
     */
    @Override
    public void endDocument() {
        stackSize = 0;
        textBuffer.setLength(0);
        collectingText = false;
    }

    /**
     * Unknown names fail here too. Elements that never push, such as data, banner or input, fall
     * through the switch without popping.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        ElementType elementType = null;
        try {
            elementType = ElementType.valueOf(localName.toUpperCase(locale));
        } catch (IllegalArgumentException iex) {
            elementType = null;
        }
        if (elementType == null) {
            throw new SAXException("Unknown element: " + localName);
        }
        switch (elementType) {
        case APP:
            popElement(AdlDocument.class);
            break;
        case PROP:
            // The prop itself was never pushed, so the container on top is its parent. The value
            // is trimmed before storing.
            ParamSink container = requireContainer(localName);
            container.putParam(propKey, endText().trim());
            propKey = null;
            break;
        case SECTION:
            popElement(ScreenGroup.class);
            break;
        case SCREEN:
            // Registration runs before the pop, while peek still returns the closing screen.
            // Nested screens close first: screen A holding child B gives B "screen#1" and A
            // "screen#2".
            if (applet != null) {
                applet.registerScreen((Screen) peek());
            }
            popElement(Screen.class);
            break;
        case TAB:
            popElement(Item.class);
            break;
        case SLIDE:
            popElement(Link.class);
            break;
        case PAGE:
            popElement(Button2.class);
            break;
        case FORMSECTION:
            popElement(Section.class);
            break;
        case FORM:
            popElement(Form.class);
            break;
        case APPLET:
            popElement(Applet.class);
            // Clearing the field stops later screens from being registered with this applet.
            applet = null;
            break;
        }
    }

    @Override
    public void startDocument() {
        root = null;
        applet = null;
        stackSize = 0;
        textBuffer.setLength(0);
        collectingText = false;
    }

    /**
     * Resolves the tag through ElementType, validates the parent via peek, attaches or configures
     * objects, and finally captures the root.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {
        ElementType elementType = null;
        try {
            elementType = ElementType.valueOf(localName.toUpperCase(locale));
        } catch (IllegalArgumentException iex) {
            elementType = null;
        }
        if (elementType == null) {
            throw new SAXException("Unknown element: " + localName);
        }
        Object parent;
        switch (elementType) {
        case APP:
            pushElement(new AdlDocument(attributes));
            break;
        case APPLET:
            // The applet is stored in the field before the parent check, and is also attached to
            // the enclosing app and pushed.
            applet = new Applet(attributes);
            AdlDocument doc = requireApp(localName);
            doc.addItem(applet);
            pushElement(applet);
            break;
        case DATA:
            // A pure grouping element: nothing is pushed, so its children see the element above it
            // as their parent.
            break;
        case PROP:
            // A key is required. Text collection starts here and ends in endElement.
            propKey = attributes.getValue("key");
            if (propKey == null) {
                throw new SAXException("The prop element must have a key attribute.");
            }
            beginText();
            break;
        // These attribute-only elements configure the enclosing applet and are not pushed, so
        // endElement has no case for them.
        case BANNER:
            requireApplet(localName).readBanner(attributes);
            break;
        case RADIO:
            requireApplet(localName).readLogin(attributes);
            break;
        case ADBAR:
            requireApplet(localName).readAdBar(attributes);
            break;
        case INTRO:
            requireApplet(localName).readIntro(attributes);
            break;
        case LOCATOR:
            requireApplet(localName).readLocator(attributes);
            break;
        case INFO:
            requireApplet(localName).readInfo(attributes);
            break;
        case SCREENS:
            requireApplet(localName).readScreens(attributes);
            break;
        case SECTION:
            ScreenGroup sg = new ScreenGroup(attributes);
            Applet applet = requireApplet(localName);
            applet.addSection(sg);
            pushElement(sg);
            break;
        // The parent decides placement: a section, the applet's top-level list, a list screen's
        // children, or the extra children of a carousel or grid screen.
        case SCREEN:
            Screen screen = new Screen(attributes);
            parent = peek();
            if (parent instanceof ScreenGroup) {
                ScreenGroup section = (ScreenGroup) parent;
                section.addScreen(screen);
            } else if (parent instanceof Screen) {
                Screen screen2 = (Screen) parent;
                if (screen2.getType().equalsIgnoreCase("list")) {
                    screen2.addChild(screen);
                } else if (screen2.getType().equalsIgnoreCase("carousel")) {
                    screen2.addExtraChild(screen);
                } else if (screen2.isGrid()) {
                    screen2.addExtraChild(screen);
                } else {
                    throw new SAXException("Screen elements can only be nested within "
                            + "Screen elements of type \"list\" or one of the grid types.");
                }
            } else if (parent instanceof Applet) {
                Applet applet2 = (Applet) parent;
                applet2.addScreen(screen);
            } else {
                throw new SAXException("Screen elements can only be nested within screen, "
                        + "section, or applet elements.");
            }
            pushElement(screen);
            break;
        case TABS:
            requireScreen(localName).parseExtras(attributes);
            break;
        case TAB:
            Item tab = new Item(attributes);
            Screen screen3 = requireScreen(localName);
            screen3.addItem(tab);
            pushElement(tab);
            break;
        case SLIDES:
            // parseDataAttributes runs before the separators are read.
            DataSource dataSource = requireScreenOrTab(localName);
            dataSource.parseDataAttributes(attributes);
            String url = attributes.getValue("dataurl");
            // A non-empty dataurl is fetched synchronously during parsing. Any failure aborts the
            // whole parse with a SAXException naming the URL.
            if (url != null && !url.equals("")) {
                String data;
                try {
                    data = HttpUtil.getString(url, null);
                } catch (Exception e) {
                    throw new SAXException("IO Error reading data URL '" + url + "'", e);
                }
                List<Link> slides = Link.parseLinks(data, dataSource.getRecordSeparator(),
                        dataSource.getFieldSeparator());
                for (Link slide : slides) {
                    dataSource.addLink(slide);
                }
            }
            break;
        case SLIDE:
            Link slide = new Link(attributes);
            dataSource = requireScreenOrTab(localName);
            dataSource.addLink(slide);
            pushElement(slide);
            break;
        case PAGES:
            requireTab(localName).parseIcons(attributes);
            break;
        case PAGE:
            Button2 button = new Button2(attributes);
            Item tab2 = requireTab(localName);
            tab2.addButton(button);
            pushElement(button);
            break;
        // Neither element is pushed, so inputMode stays in effect for later input elements until
        // the other one appears. Before either appears it is 0, and an input directly under the
        // app then fails.
        case AUTHENTICATION:
            requireApp(localName).parseAttributes(attributes);
            inputMode = 2;
            break;
        case SETTINGS:
            requireApp(localName).parseDefaults(attributes);
            inputMode = 1;
            break;
        case FORMSECTION:
            Section formSection = new Section(attributes);
            Form form = requireForm(localName);
            form.addSection(formSection);
            pushElement(formSection);
            break;
        case INPUT:
            // Inputs are not pushed. The object on top decides where the field goes: the app's
            // list for the current inputMode, a form, or a form section.
            FormField field = new FormField(attributes);
            parent = peek();
            if (parent instanceof AdlDocument) {
                AdlDocument app = requireApp(localName);
                switch (inputMode) {
                case 2:
                    app.addAction(field);
                    break;
                case 1:
                    app.addExtraAction(field);
                    break;
                default:
                    throw new SAXException("Unknown input parent: " + inputMode);
                }
            } else if (parent instanceof Form) {
                Form form2 = (Form) parent;
                form2.addField(field);
            } else if (parent instanceof Section) {
                Section section = (Section) parent;
                section.addField(field);
            } else {
                throw new SAXException(
                        "Input elements can only be nested within authentication or form elements.");
            }
            break;
        case FORM:
            // With an empty stack the form is standalone and becomes the root. Otherwise it must
            // sit directly in a screen that does not yet have a form.
            Form form3 = new Form(attributes);
            if (peek() != null) {
                Screen screen4 = requireScreen(localName);
                if (screen4.getForm() != null) {
                    throw new SAXException("Screen elements cannot have more than one form element.");
                }
                screen4.setForm(form3);
            }
            pushElement(form3);
            break;
        default:
            throw new SAXException("Unknown element type: " + elementType);
        }
        // Elements that push nothing leave root null until some element pushes, so <data><app>
        // still yields the app.
        if (root == null) {
            root = peek();
        }
    }
}
