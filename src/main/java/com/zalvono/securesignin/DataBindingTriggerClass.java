/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.zalvono.securesignin;

public class DataBindingTriggerClass {

}
