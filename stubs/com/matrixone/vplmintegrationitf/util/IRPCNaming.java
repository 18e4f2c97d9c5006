// Stand-in for the PLM server: type names of its schema.
package com.matrixone.vplmintegrationitf.util;

public interface IRPCNaming {

	String TYPE_PLMCOREREFERENCE = "PLMCoreReference";
	String TYPE_PLMCFG_SERIAL = "PLMCfgSerial";
}
