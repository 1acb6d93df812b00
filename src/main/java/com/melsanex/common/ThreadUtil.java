/*
 * Adds nothing to UIUtil, so its threading and UI helpers are reached through this class.
 */
package com.melsanex.common;

import com.melsanex.common.ui.UIUtil;

public class ThreadUtil extends UIUtil
{
}
