/*
 * Empty serializable base type that bounds the payloads held by data-table responses.
 */
package com.dorsaza.webservice;

import java.io.Serializable;

public abstract class SoapResponse implements Serializable {

}
