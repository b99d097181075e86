/*
 * Response holding a list of SoapResponse subtypes, kept abstract so instances are anonymous
 * subclasses whose generic superclass records the element type.
 */
package com.dorsaza.webservice.entity;

import com.dorsaza.webservice.SoapResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class ListDataTableResponse<T extends SoapResponse> extends BaseResponse {

    public List<T> Data;


    /**
     * Shows that an anonymous subclass exposes its type argument through getGenericSuperclass: it
     * prints the parameterized type, then SoapResponse.
     */
    public static void main(String[] args) {
        ListDataTableResponse<SoapResponse> listDataTableResponse = new ListDataTableResponse<SoapResponse>() {};
        Type type = listDataTableResponse.getClass().getGenericSuperclass();
        System.out.println(type);
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type actualType = parameterizedType.getActualTypeArguments()[0];
            System.out.println(actualType);
        } else {
            System.out.println(type + " is Not ParameterizedType");
        }

    }

}
