/*
 * Declares one no-argument callback, onProcessFinished, for code to be told when a process ends.
 */
package com.galrelio.tranca.ai;

public interface IAIProcessFinished {

    void onProcessFinished();

}
