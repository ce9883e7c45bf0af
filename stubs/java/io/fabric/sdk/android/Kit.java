/*
 * Stand-in for Fabric's Kit (the crash-reporting service's plug-in type; see Fabric): what
 * Fabric.with accepts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
