/*
 * Common result fields: OkFlag marks success and ErrMsg carries the failure message.
 */
package com.dorsaza.webservice.entity;

public abstract class BaseResponse {
    public boolean OkFlag;
    public String ErrMsg;

}
