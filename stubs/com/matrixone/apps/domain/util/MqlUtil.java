// Stand-in for the PLM server: the few MQL commands that the triggers and the server's part send.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MqlUtil {

	/** get env NAME, set env NAME VALUE and error MESSAGE, with $1, $2, ... replaced by args. */
	public static String mqlCommand(Context context, String command, String... args) throws MatrixException {
		command = command.trim();
		if (command.endsWith(";"))
			command = command.substring(0, command.length() - 1);
		for (int i = args.length; i > 0; i--)
			command = command.replace("$" + i, args[i - 1]);
		String[] words = command.trim().split(" +", 3);
		if (words[0].equals("error") && words.length > 1) {
			context.errors.add(command.substring(command.indexOf(' ') + 1));
			return "";
		}
		if (words.length == 3 && words[1].equals("env")) {
			if (words[0].equals("get"))
				return context.env.get(words[2]);
			if (words[0].equals("set")) {
				String[] pair = words[2].split(" ", 2);
				context.env.put(pair[0], pair.length > 1 ? pair[1] : "");
				return "";
			}
		}
		throw new MatrixException("Unknown MQL command: " + command);
	}
}
