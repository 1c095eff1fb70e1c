package com.dalralia.android.common.adl.ui.buildconfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.util.LogUtil;

/**
 * Loads the shared configuration properties for the app from the account's campaign API path and
 * keeps the specs parsed from them in a ConfigSetRegistry. Each public operation first reloads the
 * properties from the server. saveSpec and deleteSpec then post the whole property set back, with
 * this spec's entry replaced or left out, and update the local registry once the post returns. The
 * path comes from the fmaccount and fmapp config params.
 */
public class SharedConfigSync {
    private static final String logTag = LogUtil.tagFor(SharedConfigSync.class);

    private ConfigSpec spec;
    /**
     * Starts as an empty registry and is replaced by each load.
     */
    private ConfigSetRegistry config;

    public SharedConfigSync(ConfigSpec spec) {
        this.spec = spec;
        this.config = new ConfigSetRegistry();        
    }

    /**
     * Resends every existing property except this spec's own key. It re-adds that key only when
     * remove is false. Because deleteMissingProps is set, leaving the key out removes it.
     */
    private void saveSpecs(Map<String, String> origMap, ConfigSpec saveSpec, boolean remove) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // For example, a spec named "Rack A" is stored under the key "Spec-Rack A".
            String saveKeyName = "Spec-" + saveSpec.getName();
            for (Map.Entry<String, String> entry : origMap.entrySet()) {
                if (entry.getKey().equals(saveKeyName)) {
                    continue;
                }
                // Every property goes out as "key:value" under a repeated "property" parameter.
                params.add(new BasicNameValuePair("property", entry.getKey() + ":" + entry.getValue()));
            }

            if (! remove) {
                // The stored value is an XML declaration followed by saveSpec.toString().
                String encoded = "<?xml version=\"1.0\"?>\n" + saveSpec.toString();
                params.add(new BasicNameValuePair("property", saveKeyName + ":" + encoded));
            }

            String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
            String app = AdlApplication.getInstance().getConfig().getParam("fmapp");

            // Missing params fail the save, whereas loadProperties returns an empty map in the
            // same case. The catch below rethrows this exception unchanged.
            if (account == null || app == null) {
                throw new IllegalStateException("Unable to save app properties.");
            }

            params.add(new BasicNameValuePair("deleteMissingProps", "1"));

            LogUtil.verbose(logTag, "Saving shared configurations");

            // Each part is URL-encoded. For example, account "acct1" and app "x y" give
            // "acct1/campaigns/x+y".
            String path = URLEncoder.encode(account, "utf-8") + "/campaigns/" + URLEncoder.encode(app, "utf-8");

            AdlApplication.getInstance().postApi(path, params);

            // The registry changes only after postApi returns. If the post throws, the registry
            // keeps the state just loaded.
            config.removeSpec(saveSpec);
            if (! remove)
                config.addSpec(saveSpec);
            LogUtil.verbose(logTag, "Save done");
        }
        catch (Throwable t) {
            // Rethrows the original exception unwrapped, including checked ones from URLEncoder or
            // postApi, even though the method declares none.
            throw sneakyThrow(t);
        }
    }

    private Map<String, String> loadProperties() throws IOException, ParserConfigurationException, SAXException {
        Map<String, String> props = null;
        String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
        String app = AdlApplication.getInstance().getConfig().getParam("fmapp");

        // Without both params, no request is made and an empty map is returned.
        if (account == null || app == null) {
            props = new HashMap<String, String>();
        }
        else {
            String path = URLEncoder.encode(account, "utf-8") + "/campaigns/" + URLEncoder.encode(app, "utf-8");

            LogUtil.verbose(logTag, "Loading shared configurations");

            String str = AdlApplication.getInstance().getApi(path, (List<NameValuePair>) null);
            // The response string is re-encoded as UTF-8 bytes for the SAX parser.
            InputStream input = new ByteArrayInputStream(str.getBytes("UTF-8"));

            try {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                // Needed because PropertiesXmlHandler matches elements by localName.
                parserFactory.setNamespaceAware(true);
                // Do not resolve external entities from the server response
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser saxParser = parserFactory.newSAXParser();
                PropertiesXmlHandler xmlHandler = new PropertiesXmlHandler();
                saxParser.parse(input, xmlHandler);
                LogUtil.verbose(logTag, "Load done");
                props = xmlHandler.getProperties();
            }
            catch (IOException e) {
                // Each failure is logged and rethrown unchanged.
                LogUtil.debugWithCause(logTag, "Error loading shared configurations", e);
                throw e;
            }
            catch (SAXException e) {
                LogUtil.debugWithCause(logTag, "Error loading shared configurations", e);
                throw e;
            }
            catch (ParserConfigurationException e) {
                LogUtil.debugWithCause(logTag, "Error loading shared configurations", e);
                throw e;
            }
            finally {
                // The stream is closed on every path, and a close failure is ignored.
                try {
                    input.close();
                }
                catch (IOException e) {}
            }
        }

        return props;
    }

    public void reload() throws IOException, ParserConfigurationException, SAXException {
        refresh();
    }

    /**
     * Reloads first, so the post resends what the server held at that moment. config is also
     * refreshed before the save.
     */
    public void saveSpec(ConfigSpec saveSpec) throws IOException, ParserConfigurationException, SAXException {
        Map<String, String> origMap = loadProperties();
        this.config = SpecUtils.parseSpecs(spec, origMap);

        saveSpecs(origMap, saveSpec, false);
    }

    public ConfigSetRegistry getConfig() {
        return config;
    }

    /**
     * Same reload as saveSpec, but the spec's key is left out of the post.
     */
    public void deleteSpec(ConfigSpec saveSpec) throws IOException, ParserConfigurationException, SAXException {
        Map<String, String> origMap = loadProperties();
        this.config = SpecUtils.parseSpecs(spec, origMap);

        saveSpecs(origMap, saveSpec, true);
    }

    public void refresh() throws IOException, ParserConfigurationException, SAXException {
        Map<String, String> origMap = loadProperties();
        this.config = SpecUtils.parseSpecs(spec, origMap);
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Type erasure makes the cast unchecked, so t is thrown as is. The RuntimeException return
        // type lets callers write throw sneakyThrow(t).
        throw (T)t;
    }

}
