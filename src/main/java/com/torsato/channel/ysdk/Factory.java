/*
 * Supplies the channel's user, payment, SDK and lifecycle objects to the platform's factory
 * interface, with each getter delegating to that class's static getInstance accessor.
 */
package com.torsato.channel.ysdk;

import com.torsato.base.IFactoryBase;
import com.torsato.base.ILifecycleBase;
import com.torsato.base.IPayBase;
import com.torsato.base.ISdkBase;
import com.torsato.base.IUserBase;

public class Factory implements IFactoryBase {
    @Override
    public IUserBase getUser() {
        return User.getInstance();
    }

    @Override
    public IPayBase getPay() {
        return Pay.getInstance();
    }

    @Override
    public ISdkBase getSdk() {
        return Sdk.getInstance();
    }

    @Override
    public ILifecycleBase getLifecycle() {
        return Lifecycle.getInstance();
    }
}
