// Stand-in for Google Play services (sign-in service, not rebuilt): an OAuth scope.
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Scope && ((Scope) other).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
