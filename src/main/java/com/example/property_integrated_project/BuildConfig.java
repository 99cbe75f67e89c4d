package com.example.property_integrated_project;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.propertyZHCF";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ZHCF";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.2.00";
}
