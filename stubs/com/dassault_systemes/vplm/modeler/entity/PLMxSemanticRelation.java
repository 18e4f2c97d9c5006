// Stand-in for the PLM server: a connection seen from the reference it leaves.
package com.dassault_systemes.vplm.modeler.entity;

public class PLMxSemanticRelation {

	private final String role;
	private final PLMxReferenceEntity[] path;

	public PLMxSemanticRelation(String role, PLMxReferenceEntity[] path) {
		this.role = role;
		this.path = path;
	}

	public String getRole() {
		return role;
	}

	public PLMxReferenceEntity[] getPath() {
		return path;
	}
}
