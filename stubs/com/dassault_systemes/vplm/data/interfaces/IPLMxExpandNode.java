// Stand-in for the PLM server: a node of an expand result, standing for an instance and its reference.
package com.dassault_systemes.vplm.data.interfaces;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class IPLMxExpandNode {

	private final String instPLMID;
	private final VPLMBusObject reference;
	public final List<IPLMxExpandNode> children = new ArrayList<IPLMxExpandNode>();

	/** instPLMID is null for the root. */
	public IPLMxExpandNode(String instPLMID, VPLMBusObject reference) {
		this.instPLMID = instPLMID;
		this.reference = reference;
	}

	public Enumeration getChildren() {
		return Collections.enumeration(children);
	}

	public String getInstPLMID() {
		return instPLMID;
	}

	public String getRefAttributeValue(String name) throws VPLMIntegException {
		return reference.getSelectableValue("attribute[" + name + "]");
	}
}
