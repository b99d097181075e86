/*
 * Empty public class with no fields or methods.
 */
package com.dorsaza.update.utils;

public class BaseRequest {
}
