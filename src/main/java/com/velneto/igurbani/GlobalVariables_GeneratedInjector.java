/*
 * Injector contract the root component implements to inject GlobalVariables.
 */
package com.velneto.igurbani;

public interface GlobalVariables_GeneratedInjector {
  void injectGlobalVariables(GlobalVariables globalVariables);
}
