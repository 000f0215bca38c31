package com.selnono.utility.config;

/**
  This Error is thrown whenever the underlying variable scoping routines
  spot a malformed scoping pattern.
 */  
class ConfigDbParseError extends Exception
{
}
