package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.SpecParser;
import com.dalralia.android.common.util.DiskCache;
import com.dalralia.android.common.util.FonePageReader;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ResourceCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Holds values used to initialize the build config UI. */
public class AppContext {
    private static final String TAG = LogUtil.tagFor(AppContext.class);

    private static AppContext instance;

    /**
     * Gets a singleton instance for this class.
     *
     * @return the singleton instance
     */
    public static AppContext getInstance() {
        // The singleton is created lazily with no locking, so this and resetInstance assume all
        // callers run on one thread.
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static void initCache(Context context) {
        // Registers the disk cache under the name that loadSpec looks up for http and https specs;
        // it has to run before any URL spec is loaded, or the lookup there finds nothing to load
        // from.
        ResourceCache.register(new DiskCache(
                context, "buildConfigs", context.getCacheDir(),
                -1L, -1L,
                -1L, true, 2));
    }

    /** Resets the singleton instance. */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Soft references let the system reclaim parsed specs under memory pressure, so a hit here can
     * still come back null and force a re-read.
     */
    private Map<String, SoftReference<ConfigSpec>> specCache =
            new HashMap<String, SoftReference<ConfigSpec>>();

    private String specName;

    private ConfigSpec currentSpec;

    private SharedConfigSync configModel;

    /**
     * Retrieves a previously loaded configuration spec, if it is still in memory.
     *
     * @param specUrlOrName a spec name or a URL
     * @return the matching spec, if present
     */
    public ConfigSpec getCachedSpec(String specUrlOrName) {
        SoftReference<ConfigSpec> specRef = specCache.get(specUrlOrName);
        // Null covers both a key that was never cached and a spec that has since been reclaimed.
        return specRef != null ? specRef.get() : null;
    }

    /**
     * Reads a configuration spec and returns its deserialized form.
     *
     * @param specNameOrUrl the spec registered name or a URL
     * @return the deserialized configuration spec, if present
     */
    public ConfigSpec loadSpec(String specNameOrUrl)
            throws IOException, ParserConfigurationException, SAXException {
        ConfigSpec spec = getCachedSpec(specNameOrUrl);
        if (spec == null) {
            LogUtil.verbose(TAG, "Reading spec: " + specNameOrUrl);
            byte[] content;
            // The scheme check ignores case, so "HTTPS:" also goes through the disk cache; any
            // other string is read as a page name under the configured account.
            if (specNameOrUrl.toLowerCase().startsWith("http:") ||
                    specNameOrUrl.toLowerCase().startsWith("https:")) {
                DiskCache cache = (DiskCache) ResourceCache.findByName(
                        "buildConfigs");
                content = cache.fetch(specNameOrUrl);
            } else {
                AdlApplication app = AdlApplication.getInstance();
                String fmAccount = app.getConfig().getParam("fmaccount");
                content = FonePageReader.open(fmAccount, specNameOrUrl)
                        .getContent().getBytes("UTF-8");
            }
            try {
                // Only a spec that parses without error is cached, so a failed read is tried again
                // on the next call.
                spec = (ConfigSpec) SpecParser.parse(new ByteArrayInputStream(content));
                specCache.put(specNameOrUrl, new SoftReference<ConfigSpec>(spec));
                LogUtil.verbose(TAG, "Done reading spec: " + specNameOrUrl);
            } catch (IOException e) {
                LogUtil.debugWithCause(TAG, "Error reading spec: " + specNameOrUrl, e);
                throw e;
            } catch (SAXException e) {
                LogUtil.debugWithCause(TAG, "Error reading spec: " + specNameOrUrl, e);
                throw e;
            } catch (ParserConfigurationException e) {
                LogUtil.debugWithCause(TAG, "Error reading spec: " + specNameOrUrl, e);
                throw e;
            }
        }
        return spec;
    }

    /**
     * Gets the specification recently loaded using {@link #refresh()}.
     * @return the specification, or null if not loaded
     */
    public ConfigSpec getCurrentSpec() {
        return currentSpec;
    }

    /**
     * Gets the current config model recently loaded using {@link #refresh()}.
     * @return the currently loaded config model, or null if not loaded
     */
    public SharedConfigSync getConfigModel() {
        return configModel;
    }

    /**
     * Checks if the spec or the model must be reloaded.
     * @return true if the spec or the model must be reloaded
     */
    public boolean needsReload() {
        AdlApplication app = AdlApplication.getInstance();
        String specProp = app.getConfigProvider().getProperty("spec");
        // A null "spec" property never forces a reload on its own; only a missing spec, a changed
        // name or a missing model does.
        return currentSpec == null ||
                specProp != null && (specName == null || !specProp.equals(specName)) ||
                configModel == null;
    }

    /** Loads the spec or the model if needed. */
    public void refresh() throws IOException, ParserConfigurationException, SAXException {
        AdlApplication app = AdlApplication.getInstance();
        String specProp = app.getConfigProvider().getProperty("spec");
        // This uses the same spec test as needsReload, so after refresh returns without error
        // needsReload reports false.
        if (currentSpec == null ||
                specProp != null && (specName == null || !specProp.equals(specName))) {
            currentSpec = loadSpec(specProp);
            specName = specProp;
            // A new spec makes the old model stale, so it is cleared to force the rebuild below.
            configModel = null;
        }
        if (configModel == null) {
            configModel = new SharedConfigSync(getCurrentSpec());
            // The model is built from the spec just assigned, which is why the spec step must come
            // first.
            configModel.reload();
        }
    }

}
