// Stand-in for the PLM host's checked exception.
package matrix.util;

public class MatrixException extends Exception {

	public MatrixException(String message) {
		super(message);
	}
}
