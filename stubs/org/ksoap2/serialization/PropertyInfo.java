// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo (ksoap2 is not served by Maven Central):
// the name and value of one property of a SoapObject (one child element).
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return name + " : " + value;
    }
}
