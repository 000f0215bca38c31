package com.selnono.sfc.util.impl;

/**
 * The use that a service is checked for by the permission system.
 */
public enum ServiceType
{
  SUBSCRIBER,
  PUBLISHER,
  CONTRIBUTOR
}
