/*
 * Response whose Data carries an integer result, zero until set.
 */
package com.dorsaza.webservice.entity;

public class IntResponse extends BaseResponse {

    public int Data;

}
