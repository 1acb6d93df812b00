/*
 * Adds nothing to Colors; its constants are inherited unchanged.
 */
package com.melsanex.common;

public class BasicColors extends Colors
{
}
