package com.ixrovex.tdv.kcpq;

/** The build number; a build that has one replaces the token. */
public class BuildVersion {
    public static String buildVersion = "@buildversion@";
}
