// Stand-in for the PLM server: a filter whose clause is appended to an expand query.
package com.dassault_systemes.vplm.data.interfaces;

import java.util.Map;

public interface IPLMExpandFilter {

	String toPLMQLFormat(Map filterParams);
}
