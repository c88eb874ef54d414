package com.altero.pugpigbolt.net;

/**
 * How a download uses a cached copy, given its staleness ("oldness") from wasStaleAt: the seconds
 * since the copy stopped being fresh, negative while it is still fresh.
 */
public enum CachePolicy {
    /** A fresh copy is served as is; otherwise the network answers, and its errors are reported. */
    HTTP_STANDARD(false, false),
    /** As HTTP_STANDARD, but when the network fails the stale copy is served. */
    HTTP_STANDARD_STALE_FALLBACK(false, true),
    /** Any cached copy is served at once; a stale one is then revalidated in the background. */
    STALE_WHILE_REVALIDATE(true, true);

    private final boolean servesStale;

    /** Whether a stale cached copy is served when the network fails. */
    public final boolean canServeIfError;

    CachePolicy(final boolean servesStale, final boolean canServeIfError) {
        this.servesStale = servesStale;
        this.canServeIfError = canServeIfError;
    }

    /** Whether a cached copy of this oldness may be served without waiting for the network. */
    public boolean canServe(final long oldness) {
        return oldness < 0 || servesStale;
    }

    /** Whether a served cached copy of this oldness is to be refreshed from the network. */
    public boolean shouldRevalidate(final long oldness) {
        return oldness >= 0;
    }
}
