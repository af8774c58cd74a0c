package com.lorvirel.playerprolegacy;

/**
 * Plain mutable pair of a binder and its token; fields may be reassigned after construction.
 */
final class ServicePair {
    public ServiceBinder first;
    public ServiceToken second;

    public ServicePair(ServiceBinder first, ServiceToken second) {
        this.first = first;
        this.second = second;
    }
}
