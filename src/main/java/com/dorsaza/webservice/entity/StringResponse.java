/*
 * Response whose Data carries a plain string result.
 */
package com.dorsaza.webservice.entity;

public class StringResponse extends BaseResponse {

    public String Data;

}
