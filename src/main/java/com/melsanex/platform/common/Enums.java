package com.melsanex.platform.common;

public class Enums
{
  public enum InstrumentType
  {
    STK, FUT, CASH
  }

  public enum RollMethod
  {
    NONE
  }
}
