/*
 * What a plugin's act returns; its one value is ExecutionFinished.
 */
package com.lormeren.appengine.plugins;

public enum PluginExecutionResult {
    ExecutionFinished
}
