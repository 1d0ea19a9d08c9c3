// Stand-in for MoPub's reward type.
package com.mopub.common;

public class MoPubReward {
    private final String label;
    private final int amount;

    /**
     * MoPub keeps this private, offering success() and failure().
     */
    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }
}
