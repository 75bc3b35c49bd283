/*
 * Empty final class with no members, fields or behaviour.
 */
package com.velneto.igurbani;

public final class GlobalVariables_ComponentTreeDeps {}
