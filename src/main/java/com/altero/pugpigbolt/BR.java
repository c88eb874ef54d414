package com.altero.pugpigbolt;

/**
 * Binding variable ids of this module's layouts, as DataBinderMapperImpl.InnerBrLookup names them:
 * 0 is "_all" and 1 is the only variable, "theme".
 */
public class BR {
  public static final int _all = 0;

  public static final int theme = 1;
}
