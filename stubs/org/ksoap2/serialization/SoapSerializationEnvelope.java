// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is not served by Maven
// Central): writes a SoapObject request as a SOAP 1.1 body (dotNet: its properties in the method's namespace, as an
// ASMX service reads them) and reads the reply body into SoapObjects; getResponse() is the single child of the
// *Response element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The *Response element's child: null when it has none, the list of them when it has several. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0) {
            return null;
        }
        if (response.getPropertyCount() == 1) {
            return response.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < response.getPropertyCount(); i++) {
            all.add(response.getProperty(i));
        }
        return all;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (!(bodyOut instanceof SoapObject)) {
            super.writeBody(out);
            return;
        }
        SoapObject method = (SoapObject) bodyOut;
        String ns = method.namespace == null ? "" : method.namespace;
        if (dotNet) {
            // <Method xmlns="ns">: the properties below inherit the method's namespace
            out.append('<').append(method.name).append(" xmlns=\"").append(escape(ns))
                    .append("\" id=\"o0\" c:root=\"1\">");
            writeProperties(out, method);
            out.append("</").append(method.name).append('>');
        } else {
            // <n0:Method xmlns:n0="ns">: the properties below are in no namespace
            out.append("<n0:").append(method.name).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                    .append(escape(ns)).append("\">");
            writeProperties(out, method);
            out.append("</n0:").append(method.name).append('>');
        }
    }

    private void writeProperties(StringBuilder out, SoapObject object) {
        for (PropertyInfo info : object.properties) {
            Object value = info.value;
            out.append('<').append(info.name);
            if (value == null) {
                out.append(" i:nil=\"true\" />");
                continue;
            }
            if (value instanceof SoapObject) {
                out.append('>');
                writeProperties(out, (SoapObject) value);
            } else {
                out.append(" i:type=\"").append(xsdType(value)).append("\">").append(escape(value.toString()));
            }
            out.append("</").append(info.name).append('>');
        }
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "d:int";
        } else if (value instanceof Long) {
            return "d:long";
        } else if (value instanceof Boolean) {
            return "d:boolean";
        } else if (value instanceof Double) {
            return "d:double";
        } else if (value instanceof Float) {
            return "d:float";
        }
        return "d:string";
    }

    /**
     * Reads an element: one with child elements becomes a SoapObject whose properties are the children (by local
     * name, in order); a text-only one a SoapPrimitive; an empty one an empty SoapObject, "anyType{}"; i:nil null.
     */
    @Override
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String child = parser.getName();
                object.addProperty(child, readBody(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (nil) {
            return null;
        }
        if (object != null) {
            return object;
        }
        if (text.length() > 0) {
            return new SoapPrimitive(ns, name, text.toString());
        }
        return new SoapObject(ns, "anyType");
    }
}
