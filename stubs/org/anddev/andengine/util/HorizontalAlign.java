// Stands in for AndEngine (GLES1): text alignment.
package org.anddev.andengine.util;

public enum HorizontalAlign {
    LEFT, CENTER, RIGHT
}
