// Stand-in for the Criteo publisher SDK's error codes.
package com.criteo.publisher;

public enum CriteoErrorCode {
    ERROR_CODE_NO_FILL
}
