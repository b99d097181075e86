// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (ksoap2 is not served by Maven Central):
// an element with named, ordered properties. Requests are built from it; replies are read into a tree of them,
// with a SoapPrimitive for each text element and an empty SoapObject ("anyType{}") for each empty one.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.value = value;
        properties.add(info);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The first property of that name; throws when there is none. */
    public Object getProperty(String name) {
        PropertyInfo info = find(name);
        if (info == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return info.value;
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    /**
     * Copies only the name and value, while ksoap2's own also copies the namespace, type and
     * flags.
     */
    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.value = p.value;
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info;
            }
        }
        return null;
    }

    /** name{prop=value; prop=value; }, so an empty element reads "anyType{}". */
    public String toString() {
        StringBuilder out = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties) {
            out.append(info.name).append('=').append(info.value).append("; ");
        }
        return out.append('}').toString();
    }
}
