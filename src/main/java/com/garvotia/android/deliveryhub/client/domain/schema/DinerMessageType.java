package com.garvotia.android.deliveryhub.client.domain.schema;

/**
 * Enumeration of the types of possible message that may be sent to the diner
 */
public enum DinerMessageType {

  /**
   * Declaration order sets ordinal(), so reordering the constants changes their ordinals.
   */
  NEXT,

  LATE,

  HERE,

  ILLBEBACK,

  CONTACT
}
