// Stand-in for the PLM server: the error of its database calls.
package matrix.util;

public class MatrixException extends Exception {

	public MatrixException(String message) {
		super(message);
	}
}
