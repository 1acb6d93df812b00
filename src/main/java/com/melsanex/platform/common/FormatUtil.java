/*
 * Adds nothing to Formats; its inherited static formatters and label factory behave the same.
 */
package com.melsanex.platform.common;

public class FormatUtil extends Formats
{
}
