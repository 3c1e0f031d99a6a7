package com.torsato.base;

/**
 * What a channel hands TorsaTo: one implementation of each base interface.
 */
public interface IFactoryBase {
    IUserBase getUser();

    IPayBase getPay();

    ISdkBase getSdk();

    ILifecycleBase getLifecycle();
}
