/*
 * Result shape serialized to JSON by the scanner bridge; data stays unset there.
 */
package com.dorsaza.scanner.js.entity;

public class ResultEntity {
    public boolean success;
    public String errMessage;
    public Object data;
}
