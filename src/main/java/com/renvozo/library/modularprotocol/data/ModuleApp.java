/*
 * Exposes a service class name as a public, non-final static string.
 */
package com.renvozo.library.modularprotocol.data;

public class ModuleApp {
    public static String value = "com.renvozo.wide.moduleprotocal.ModuleAppService";
}
