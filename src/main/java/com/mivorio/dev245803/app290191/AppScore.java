/*
 * Pairs a resolved activity with a float weight and orders scores by weight, highest first.
 * Equality and hashing look only at the weight's bit pattern, so scores for different activities
 * with equal weights count as equal.
 */
package com.mivorio.dev245803.app290191;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class AppScore implements Comparable {
    public final ResolveInfo resolveInfo;
    final RankingOwner owner;
    public float weight;

    public AppScore(RankingOwner owner, ResolveInfo resolveInfo) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    /**
     * Subtracts this weight's bits from the other's, which puts larger weights first for
     * non-negative values; e.g. weights 2.0 and 1.0 sort the 2.0 score ahead.
     */
    public final int compareTo(Object other) {
        return Float.floatToIntBits(((AppScore)other).weight) - Float.floatToIntBits(this.weight);
    }

    public final boolean equals(Object other) {
        boolean result;
        if (this == other) {
            result = true;
        } else if (other == null) {
            result = false;
        } else if (this.getClass() != other.getClass()) {
            result = false;
        } else {
            AppScore otherScore = (AppScore)other;
            if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(otherScore.weight)) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    public final int hashCode() {
        return 31 + Float.floatToIntBits(this.weight);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        builder.append("; ");
        // BigDecimal prints the exact binary value of the float, so 0.1f shows as a long decimal
        // rather than 0.1.
        builder.append("weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
