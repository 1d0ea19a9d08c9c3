// Stand-in for the SmartFox 2X API's com.smartfoxserver.v2.exceptions.SFSException.
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException(String message) {
        super(message);
    }
}
