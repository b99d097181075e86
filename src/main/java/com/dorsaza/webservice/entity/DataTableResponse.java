/*
 * Response whose Data holds one parsed object of a SoapResponse subtype.
 */
package com.dorsaza.webservice.entity;

import com.dorsaza.webservice.SoapResponse;

public class DataTableResponse<T extends SoapResponse> extends BaseResponse {


    public T Data;

}
