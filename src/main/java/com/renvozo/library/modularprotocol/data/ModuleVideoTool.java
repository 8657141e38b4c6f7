/*
 * Exposes a service class name through a public, assignable static string.
 */
package com.renvozo.library.modularprotocol.data;

public class ModuleVideoTool {

    public static String value = "com.renvozo.wide.videotool.moduleprotocal.ModuleVideoToolService";
}
