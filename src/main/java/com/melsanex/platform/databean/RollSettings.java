package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.RollMethod;

/** How a continuous future rolls from one contract to the next. */
public record RollSettings(RollMethod method)
{
}
