// Stand-in for the PLM server: the error of its integration SDK.
package com.dassault_systemes.vplmintegration.sdk;

public class VPLMIntegException extends Exception {

	public VPLMIntegException(Throwable cause) {
		super(cause);
	}

	public VPLMIntegException(String message) {
		super(message);
	}

	public VPLMIntegException(String message, Throwable cause) {
		super(message, cause);
	}
}
