package com.mivorio.dev245803.app290191;

/**
 * Owns the entries ranked by PackageRankSorter.
 */
public interface RankingOwner {
}
