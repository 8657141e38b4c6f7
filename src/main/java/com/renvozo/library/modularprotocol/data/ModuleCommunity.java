/*
 * Exposes a service class name through a public static string that can still be reassigned.
 */
package com.renvozo.library.modularprotocol.data;

public class ModuleCommunity {
    public static String value = "com.renvozo.wide.community.moduleprotocal.ModuleCommunityService";

}
