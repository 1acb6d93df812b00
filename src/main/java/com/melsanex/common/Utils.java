/*
 * An empty subclass that only makes Util reachable under the name Utils.
 */
package com.melsanex.common;

public class Utils extends Util
{
}
