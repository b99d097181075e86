// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (ksoap2 is not served by Maven Central):
// a text-only element of a reply; toString() is its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
