// Stand-in for AwesomeDialog's Closure interface
// (com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure), which is not served
// here; shrunk name c.c.a.a.j.a_2 with exec() as a(). The action a dialog button runs. A Java
// interface, so Java and Kotlin lambdas convert to it.
package c.c.a.a.j;

public interface a_2 {

    /** exec: runs the button's action. */
    void a();
}
