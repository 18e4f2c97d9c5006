// Stand-in for the PLM server: user messages read from the project's properties files.
package com.matrixone.vplmintegrationitf.util;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import matrix.db.Context;

public class VPLMIntegrationReporter {

	/** The text under key in KEY_FIRST_SEGMENT.properties, with name as {0} and args as {1}, {2}, ... */
	public static String getMessage(Context context, String key, String name, Object[] args) throws VPLMIntegException {
		Properties texts = new Properties();
		try (InputStream in = VPLMIntegrationReporter.class.getResourceAsStream("/" + key.split("\\.")[0] + ".properties")) {
			texts.load(in);
		} catch (Exception e) {
			throw new VPLMIntegException("No messages for " + key, e);
		}
		Object[] values = new Object[args.length + 1];
		values[0] = name;
		System.arraycopy(args, 0, values, 1, args.length);
		return MessageFormat.format(texts.getProperty(key), values);
	}
}
