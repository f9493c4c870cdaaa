/* Stand-in for the Leanplum variables callback. */
package com.leanplum.callbacks;

public abstract class VariablesChangedCallback implements Runnable {
    public abstract void variablesChanged();

    @Override
    public void run() {
        variablesChanged();
    }
}
