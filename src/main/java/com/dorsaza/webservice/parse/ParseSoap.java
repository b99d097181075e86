/*
 * Turns a SOAP reply read from a Reader into one of three response objects, walking its elements
 * in document order with an XmlPullParser. Each public entry point reads OkFlag, ErrMsg and Data,
 * and OkFlag is true only when its text is exactly "1". Data is kept as raw text, mapped onto one
 * instance of a caller-given class, or mapped onto a list of such instances. Mapping uses
 * reflection: an element's name is looked up as a field declared on that class, and the element's
 * text is stored into it. In the two typed forms the helpers read on to the end of the document,
 * so OkFlag and ErrMsg are only picked up if they come before Data.
 */
package com.dorsaza.webservice.parse;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.dorsaza.webservice.SoapResponse;
import com.dorsaza.webservice.entity.DataTableResponse;
import com.dorsaza.webservice.entity.ListDataTableResponse;
import com.dorsaza.webservice.entity.StringResponse;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseSoap {

    private static final String TAG = "Soap解析类";
    /**
     * When true, an element that matches no declared field, or whose field cannot be set, is
     * logged through printLog. Parsing continues either way.
     */
    public static boolean DEBUG = true;

    /**
     * Keeps Data as plain text: <OkFlag>1</OkFlag><Data>abc</Data> gives OkFlag true and Data
     * "abc", while an OkFlag of "true" gives false. Data must hold only text, because nextText
     * throws on a nested element.
     */
    public static StringResponse parseSoap(Reader reader) throws XmlPullParserException, IOException {
        StringResponse response = new StringResponse();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TextUtils.equals(name, "OkFlag")) {
                        response.OkFlag = TextUtils.equals("1", parser.nextText());
                    } else if (TextUtils.equals(name, "ErrMsg")) {
                        response.ErrMsg = parser.nextText();
                    } else if (TextUtils.equals(name, "Data")) {
                        response.Data = parser.nextText();
                    }
                    break;
            }
            eventType = parser.next();
        }
        return response;
    }

    /**
     * Maps the Data block onto a single new instance of cls. Data stays null if the reply has no
     * Data element.
     */
    public static <T extends SoapResponse> DataTableResponse<T> parseSoap(
            Reader reader, Class<T> cls) throws
            XmlPullParserException,
            IOException,
            InstantiationException,
            IllegalAccessException {
        DataTableResponse<T> response = new DataTableResponse<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TextUtils.equals(name, "OkFlag")) {
                        response.OkFlag = TextUtils.equals("1", parser.nextText());
                    } else if (TextUtils.equals(name, "ErrMsg")) {
                        response.ErrMsg = parser.nextText();
                    } else if (TextUtils.equals(name, "Data")) {
                        // parseDataTable keeps reading until the end of the document, so no later
                        // tag is examined by this loop.
                        response.Data = parseDataTable(parser, cls);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return response;
    }

    public static <T extends SoapResponse> ListDataTableResponse<T> parseSoapList(
            Reader reader, Class<T> cls) throws
            XmlPullParserException,
            IOException,
            InstantiationException,
            IllegalAccessException {
        // The braces create an anonymous subclass, so the object's runtime class is a subclass of
        // ListDataTableResponse rather than that class itself.
        ListDataTableResponse<T> response = new ListDataTableResponse<T>() {
        };
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TextUtils.equals(name, "OkFlag")) {
                        response.OkFlag = TextUtils.equals("1", parser.nextText());
                    } else if (TextUtils.equals(name, "ErrMsg")) {
                        response.ErrMsg = parser.nextText();
                    } else if (TextUtils.equals(name, "Data")) {
                        response.Data = parseDataTableList(parser, cls);
                    }
                    break;
            }
            eventType = parser.next();
        }
        // A reply without a Data element gives callers an empty list rather than null.
        if (response.Data == null) {
            response.Data = new ArrayList<>();
        }
        return response;
    }

    /**
     * The instance is created before any DocumentElement is found, so a Data block without one
     * yields an object whose fields keep their defaults.
     */
    private static <T extends SoapResponse> T parseDataTable(XmlPullParser parser, Class<T> cls) throws
            IllegalAccessException,
            InstantiationException,
            XmlPullParserException,
            IOException {
        T t = cls.newInstance();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TextUtils.equals(name, "DocumentElement")) {
                        // Hands over at DocumentElement, and the overload then consumes everything
                        // that follows.
                        parseDataTable(parser, t);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return t;
    }

    /**
     * Creates the list that the three-argument overload fills. If no DocumentElement appears, the
     * list is returned empty.
     */
    private static <T extends SoapResponse> List<T> parseDataTableList(XmlPullParser parser, Class<T> cls) throws
            IllegalAccessException,
            InstantiationException,
            XmlPullParserException,
            IOException {
        List<T> result = new ArrayList<>();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TextUtils.equals(name, "DocumentElement")) {
                        parseDataTableList(parser, cls, result);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String eName = parser.getName();
                    if (TextUtils.equals(eName, "DocumentElement")) {
                    }
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * Expects the parser on the DocumentElement start tag. A start tag named like the first child
     * opens a new instance, any other start tag sets the same-named field of the current instance,
     * and the row's closing tag appends it. For example,
     * <DocumentElement><Row><Id>5</Id></Row><Row><Id>6</Id></Row></DocumentElement> yields two
     * objects with Id "5" and "6".
     */
    private static <T extends SoapResponse> List<T> parseDataTableList(XmlPullParser parser, Class<T> cls, List<T> result) throws
            XmlPullParserException,
            IOException,
            IllegalAccessException,
            InstantiationException {
        T t = null;
        // 第一个标签的名称即为每一行数据的元素名
        parser.nextTag();
        String elementTagName = parser.getName();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (TextUtils.equals(name, elementTagName)) {
                        t = cls.newInstance();
                    } else {
                        try {
                            // getDeclaredField searches only t's own class, so inherited fields
                            // are not filled. The field must also accept a String, since the
                            // stored value is always the element text.
                            Field field = t.getClass().getDeclaredField(name);
                            field.setAccessible(true);
                            // nextText leaves the parser on the field's end tag, so the END_TAG
                            // case then sees the field name, which does not match the row name.
                            field.set(t, parser.nextText());
                        } catch (NoSuchFieldException e) {
                            if(DEBUG) printLog(e,t.getClass(),name);
                        } catch (IllegalAccessException e) {
                            if(DEBUG) printLog(e,t.getClass(),name);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String eName = parser.getName();
                    if (TextUtils.equals(eName, elementTagName)) {
                        // The row is added on its closing tag, so all of its fields are set before
                        // it joins the list.
                        result.add(t);
                    } else if (TextUtils.equals(eName, "DocumentElement")) {
                    }
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * Called with the parser on DocumentElement. From there to the end of the document, every
     * start tag, including DocumentElement and any row wrapper, is tried as a field name of t, and
     * tags with no matching field are only logged. With several rows, later values overwrite
     * earlier ones for the same field.
     */
    private static <T extends SoapResponse> void parseDataTable(
            XmlPullParser parser, T t) throws
            XmlPullParserException,
            IOException {
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    try {
                        Field field = t.getClass().getDeclaredField(name);
                        field.setAccessible(true);
                        field.set(t, parser.nextText());
                    } catch (NoSuchFieldException e) {
                        if(DEBUG) printLog(e,t.getClass(),name);
                    } catch (IllegalAccessException e) {
                        if(DEBUG)  printLog(e,t.getClass(),name);
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Prints the stack trace, then writes the element name, target class and exception message to
     * the error log under TAG.
     */
    private static <T extends SoapResponse> void printLog(Exception e,Class<T> cls,String fieldName){
        e.printStackTrace();
        Log.e(TAG, "parsed has error");
        Log.e(TAG, "soapName:" + (fieldName == null ? "null" : fieldName));
        Log.e(TAG, "className:" + (cls == null ? "null" : cls.getName()) + "\n");
        Log.e(TAG, "fieldName:" + (fieldName == null ? "null" : fieldName) + "\n");
        Log.e(TAG, e.getMessage() + "\n" + e.getCause());
    }
}
