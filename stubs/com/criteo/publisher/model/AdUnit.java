// Stand-in for the Criteo publisher SDK's ad unit.
package com.criteo.publisher.model;

public abstract class AdUnit {
}
