/*
 * Interface with two parameterless void methods that implementers must fill in.
 */
package com.dorsaza.intface;

public interface GetDate {
    public void GetWeaterDate();
    public void GetAirDate();
}
