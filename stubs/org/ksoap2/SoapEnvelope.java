// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (ksoap2 is not served by Maven Central): a SOAP 1.1
// envelope around the outgoing body (bodyOut) and the body read back from the server (bodyIn).
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyOut;
    public Object bodyIn;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document: <v:Envelope><v:Header /><v:Body>body</v:Body></v:Envelope>. */
    public String createRequest() {
        StringBuilder out = new StringBuilder();
        out.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header />").append("<v:Body>");
        writeBody(out);
        out.append("</v:Body></v:Envelope>");
        return out.toString();
    }

    /** Writes bodyOut into the Body element. */
    protected void writeBody(StringBuilder out) {
        if (bodyOut != null) {
            out.append(escape(String.valueOf(bodyOut)));
        }
    }

    /**
     * Reads a reply envelope: the first element in Body becomes bodyIn; a SOAP Fault is thrown as an IOException
     * carrying its faultcode and faultstring.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            readBody(parser); // Header: skipped
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
            Object body = readBody(parser);
            if (fault) {
                throw new IOException("SoapFault - " + body);
            }
            bodyIn = body;
        }
    }

    /** Reads the element the parser stands on, up to its end tag. */
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        return text.toString();
    }

    public static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '&':
                out.append("&amp;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '"':
                out.append("&quot;");
                break;
            default:
                out.append(ch);
            }
        }
        return out.toString();
    }
}
