// Stand-in for the Criteo publisher SDK's init exception.
package com.criteo.publisher;

public class CriteoInitException extends Exception {
}
