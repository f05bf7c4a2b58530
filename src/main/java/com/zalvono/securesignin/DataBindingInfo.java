/*
 * Empty public class with only a no-argument constructor and no state.
 */
package com.zalvono.securesignin;

public class DataBindingInfo {
    public DataBindingInfo() {
    }
}
