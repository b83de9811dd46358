// Stand-in for the PLM host's file checkout: issues a download ticket for files held by host
// objects in the host-data file ("format.file.name"), at the host data's "fileServerUrl".
package matrix.db;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class CheckoutTicket {

	private final String ticket;
	private final String url;

	private CheckoutTicket(String ticket, String url) {
		this.ticket = ticket;
		this.url = url;
	}

	/**
	 * Ticket for file i = fileNames[i] of object objectIds[i]; a file the object does not hold throws.
	 */
	public static CheckoutTicket request(Context context, List<String> objectIds, List<String> fileNames)
			throws MatrixException {
		StringList select = new StringList(List.of("format.file.name"));
		StringBuilder files = new StringBuilder();
		for (int i = 0; i < objectIds.size(); i++) {
			BusinessObjectWithSelectList found = BusinessObject.getSelectBusinessObjectData(context,
					new StringList(List.of(objectIds.get(i))), select, false);
			StringList held = (found.size() == 0) ? null : found.getElement(0).getSelectDataList("format.file.name");
			if (held == null || !held.contains(fileNames.get(i))) {
				throw new MatrixException("No file " + fileNames.get(i) + " on object " + objectIds.get(i));
			}
			files.append(objectIds.get(i)).append('/').append(fileNames.get(i)).append('\n');
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(files.toString().getBytes(StandardCharsets.UTF_8));
			return new CheckoutTicket(Base64.getEncoder().encodeToString(digest), context.getFileServerUrl());
		} catch (NoSuchAlgorithmException e) {
			throw new MatrixException(e.getMessage());
		}
	}

	public String getTicket() {
		return ticket;
	}

	public String getUrl() {
		return url;
	}
}
