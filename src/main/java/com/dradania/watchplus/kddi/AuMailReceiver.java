/*
 * Subclass of the shared mail receiver in this package, unchanged.
 */
package com.dradania.watchplus.kddi;

public class AuMailReceiver extends com.dradania.gshockplus.kddi.AuMailReceiver
{
}
