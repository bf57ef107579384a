package com.selterio.common.model.util;

/**
 * Empty class with no fields or methods; nothing in the shown code uses it.
 */
public class ActionNameCoder {

}
