// Stand-in for the PLM host's command language: answers only the two page commands the library
// sends, from the "pages" section of the host-data file.
package matrix.db;

import jakarta.json.JsonObject;

import matrix.util.MatrixException;

public class MQLCommand {

	/**
	 * "list page $1" echoes the name when the page exists, else ""; "print page $1 select content
	 * dump;" gives its content. Any other command throws.
	 */
	public static String exec(Context context, String command, String... args) throws MatrixException {
		JsonObject pages = context.hostSection("pages");
		String page = (args.length > 0) ? args[0] : "";
		if ("list page $1".equals(command)) {
			return pages.containsKey(page) ? page : "";
		}
		if ("print page $1 select content dump;".equals(command)) {
			if (!pages.containsKey(page)) {
				throw new MatrixException("Page '" + page + "' does not exist");
			}
			return pages.getString(page);
		}
		throw new MatrixException("Unsupported command: " + command);
	}
}
