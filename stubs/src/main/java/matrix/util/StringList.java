// Stand-in for the PLM host's string list.
package matrix.util;

import java.util.ArrayList;
import java.util.Collection;

public class StringList extends ArrayList<String> {

	public StringList() {
		super();
	}

	public StringList(int capacity) {
		super(capacity);
	}

	public StringList(Collection<String> values) {
		super(values);
	}
}
