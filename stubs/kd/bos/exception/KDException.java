/* Stand-in for the host platform: the base of its unchecked exceptions. */
package kd.bos.exception;

public class KDException extends RuntimeException {
}
