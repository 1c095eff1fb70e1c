/*
 * Stores node lists under the resource cache name "cmsSelectNodes" in the app's cache directory.
 * Each key is a hash of the XML form of the request parameters, so identical queries share one
 * entry. Each value is the nodes' RpcValue list written as UTF-8 XML and parsed back into
 * DrupalNode objects on read.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Context;

import com.dalralia.android.common.xmlrpc.RpcValue;
import com.dalralia.android.common.util.ResourceCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

class DrupalNodeCache extends ResourceCache {

	public DrupalNodeCache(Context context) {
		super(
		        context,
	            "cmsSelectNodes",
	            context.getCacheDir(),
	            -1L,
	            -1L,
	            true,
	            2);
    }

	/**
	 * Parameter order matters: the XML of each parameter is concatenated in list order before
	 * hashing, so reordered parameters produce a different key.
	 */
	public String buildCacheKey(List<RpcValue> params) {
		StringBuilder sb = new StringBuilder();
		for (RpcValue param : params) {
		    sb.append(param.toXml());
		}
		return hashKey(sb.toString());
    }

    /**
     * Returns null when read finds no entry. That stays distinct from a cached empty result, which
     * comes back as an empty list.
     */
    public List<DrupalNode> readNodes(String cacheKey) {
        List<DrupalNode> nodes;
        byte[] bytes = read(cacheKey);
        if (bytes == null) {
            nodes = null;
        } else {
            RpcValue result = RpcValue.parse(bytes);
            nodes = new ArrayList<DrupalNode>();
            for (RpcValue value : result.getList()) {
                DrupalNode node = new DrupalNode(value);
                nodes.add(node);
            }
        }
        return nodes;
    }

	public void writeNodes(String canonicalKey, List<DrupalNode> nodes) {
		try {
			List<RpcValue> values = new ArrayList<RpcValue>();
			for (DrupalNode node : nodes) {
			    values.add(node.toEntity());
			}
			RpcValue value = new RpcValue(values);
            byte[] bytes = value.toXml().getBytes("UTF-8");
            write(canonicalKey, bytes);
		} catch (UnsupportedEncodingException e) {
		    // Java guarantees UTF-8 support, so this only turns the checked exception into an
		    // unchecked one.
		    throw new RuntimeException(e);
		}
    }

}
