/*
 * Holds the extension's package name and a fixed debug flag.
 */
package com.alretix.labsextensions;

public class Consts {
	public static final boolean DEBUG = false;
	public static final String EXT_NAME = "com.alretix.labsextensions";

}
