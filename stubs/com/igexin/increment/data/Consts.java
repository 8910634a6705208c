/*
 * Stand-in for the Getui increment-update SDK's constants: the push app id, once known.
 */
package com.igexin.increment.data;

public class Consts {
	public static String APPID;
}
