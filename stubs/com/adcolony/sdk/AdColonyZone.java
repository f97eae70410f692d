// Stand-in for the AdColony ad SDK (no registry serves it).
package com.adcolony.sdk;

public class AdColonyZone {
}
