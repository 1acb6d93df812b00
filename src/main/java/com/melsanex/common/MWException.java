/*
 * A checked exception that carries only a message, with no cause.
 */
package com.melsanex.common;

public class MWException extends Exception
{
  public MWException(String message)
  {
    super(message);
  }
}
