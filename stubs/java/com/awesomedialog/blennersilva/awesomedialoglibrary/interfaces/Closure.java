// Stand-in for AwesomeDialog's Closure interface, which is not served here. The action a dialog
// button runs. A Java interface, so Java and Kotlin lambdas convert to it.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {

    /** Runs the button's action. */
    void exec();
}
