package com.oracle.bmc.models;

/**
 * Error body with `code` and `message` fields.
 */
public class ErrorCodeAndMessage {
  public String code;
  public String message;
}
