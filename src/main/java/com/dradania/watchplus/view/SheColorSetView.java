/*
 * Common method that lets callers push one color set to any of these widgets through
 * applyColorSet.
 */
package com.dradania.watchplus.view;

public interface SheColorSetView {

    void applyColorSet(SheColorSet sheColorSet);
}
