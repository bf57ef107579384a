/*
 * Declares a public class that has no fields or methods.
 */
package com.selterio.common.model.util;

public class ActionNameCoder {

}
