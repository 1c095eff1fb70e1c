/*
 * Mutable holder pairing an optional struct field name with a value, filled in by its setters and
 * read back through its getters.
 */
package com.dalralia.android.common.xmlrpc;

class XmlRpcMember {
    private String name;
    private RpcValue value;

    public XmlRpcMember() {}

    public String getName() {
        return name;
    }

    public void setValue(RpcValue value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RpcValue getValue() {
        return this.value;
    }
}
