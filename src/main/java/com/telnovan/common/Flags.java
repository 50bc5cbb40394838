/*
 * Boxed Boolean constants for true and false, shared as static fields.
 */
package com.telnovan.common;

public final class Flags {
	public final static Boolean TRUE_VALUE = true;
	public final static Boolean FALSE_VALUE = false;

}
