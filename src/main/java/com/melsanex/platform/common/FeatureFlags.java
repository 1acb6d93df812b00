/*
 * Adds nothing to Features, so its inherited static gates answer exactly as Features' do.
 */
package com.melsanex.platform.common;

public class FeatureFlags extends Features
{
}
