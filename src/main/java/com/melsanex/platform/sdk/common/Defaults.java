package com.melsanex.platform.sdk.common;

/** The default look that a chart gives the figures drawn on it. */
public interface Defaults
{
}
