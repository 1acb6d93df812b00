package com.melsanex.platform.ui.draw.graph;

/** A key that is a string, compared by value. */
public record StringKey(String key)
{
}
