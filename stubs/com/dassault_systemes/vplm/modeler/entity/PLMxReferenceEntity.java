// Stand-in for the PLM server: a reference known by its PLMID.
package com.dassault_systemes.vplm.modeler.entity;

public class PLMxReferenceEntity {

	private final String plmid;

	public PLMxReferenceEntity(String plmid) {
		this.plmid = plmid;
	}

	public String getPLMIdentifier() {
		return plmid;
	}
}
