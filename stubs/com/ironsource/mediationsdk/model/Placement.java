// Stand-in for IronSource mediation SDK's Placement (the named ad placement a callback reports).
package com.ironsource.mediationsdk.model;

public class Placement {
	private final String placementName;

	public Placement(String placementName) {
		this.placementName = placementName;
	}

	public String getPlacementName() {
		return placementName;
	}
}
