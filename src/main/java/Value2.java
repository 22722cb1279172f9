/**
 * Pairs two strings, a value and its accompanying info text.
 */
class Value2 {
	String value;
	String info;
}
