/* Stand-in for the host platform: a business rule exception. */
package kd.bos.exception;

public class KDBizException extends KDException {
}
