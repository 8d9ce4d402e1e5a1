// Stand-in for the B4J runtime's B4AClass (no registry serves it): the base of the program's
// class modules.
package anywheresoftware.b4a;

public interface B4AClass {
	boolean IsInitialized();

	abstract class ImplB4AClass implements B4AClass {
		public BA ba;

		@Override
		public boolean IsInitialized() {
			return ba != null;
		}
	}
}
