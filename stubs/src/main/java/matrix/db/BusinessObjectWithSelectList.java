// Stand-in for the PLM host's list of selected objects.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class BusinessObjectWithSelectList {

	private final List<BusinessObjectWithSelect> elements = new ArrayList<>();

	void add(BusinessObjectWithSelect element) {
		elements.add(element);
	}

	public int size() {
		return elements.size();
	}

	public BusinessObjectWithSelect getElement(int index) {
		return elements.get(index);
	}
}
