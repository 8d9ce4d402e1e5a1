// Stand-in for the B4J runtime's Bit keywords (no registry serves it): bitwise operations on ints.
package anywheresoftware.b4a.keywords;

public class Bit {
	public static int And(int a, int b) {
		return a & b;
	}

	/** Arithmetic shift: the sign bit is kept. */
	public static int ShiftRight(int value, int shift) {
		return value >> shift;
	}
}
