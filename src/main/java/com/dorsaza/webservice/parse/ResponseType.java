/*
 * Holds how a reply should be parsed: which of the three Type forms to use, the SoapResponse class
 * to map into, and a SoapRequest.Event carried with them. The Builder collects the three values
 * and passes them to the constructor.
 */
package com.dorsaza.webservice.parse;

import com.dorsaza.webservice.SoapRequest;
import com.dorsaza.webservice.SoapResponse;

public class ResponseType {

    private Type type;
    private Class cls;
    private SoapRequest.Event event;

    public ResponseType() {

    }

    public ResponseType(Type t, Class c, SoapRequest.Event e) {
        this.type = t;
        this.cls = c;
        this.event = e;
    }

    public Type getType() {
        return type;
    }

    public Class getCls() {
        return cls;
    }

    public SoapRequest.Event getEvent() {
        return event;
    }

    public static class Builder {

        private Type type;
        private Class cls;
        private SoapRequest.Event event;

        public ResponseType.Builder setType(Type type) {
            this.type = type;
            return this;
        }

        /**
         * Accepts only SoapResponse subclasses, while the constructor takes any Class. Any builder
         * field left unset reaches build() as null.
         */
        public Builder setCls(Class<? extends SoapResponse> cls) {
            this.cls = cls;
            return this;
        }

        public Builder setEvent(SoapRequest.Event event) {
            this.event = event;
            return this;
        }

        public ResponseType build() {
            return new ResponseType(type, cls, event);
        }
    }

    public static enum Type {
        String, DataTable, ListDataTable
    }
}
