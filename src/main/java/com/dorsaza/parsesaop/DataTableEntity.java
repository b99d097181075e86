/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.dorsaza.parsesaop;

public class DataTableEntity {
}
