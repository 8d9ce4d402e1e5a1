// Stand-in for the B4J runtime's LayoutValues (no registry serves it): the layout variant handed to
// a designer script; the program's only script (LS_mainpage) reads none of its values.
package anywheresoftware.b4j.objects;

public class LayoutValues {
}
