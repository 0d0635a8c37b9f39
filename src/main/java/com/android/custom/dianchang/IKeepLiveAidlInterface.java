package com.android.custom.dianchang;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 保活aidl接口
 */
public interface IKeepLiveAidlInterface extends IInterface
{
    /**
     * Server-side binder base. Incoming calls reach onTransact, which runs the local
     * getServiceName and writes the result into the reply parcel.
     */
    public static abstract class Stub extends Binder implements IKeepLiveAidlInterface
    {
        private static final String DESCRIPTOR = "com.android.custom.dianchang.IKeepLiveAidlInterface";
        static final int TRANSACTION_getServiceName = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static com.android.custom.dianchang.IKeepLiveAidlInterface asInterface(android.os.IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process returns the local Stub itself, so calls skip
            // parceling. Any other binder is wrapped in a Proxy that marshals each call.
            if ((iin != null) && ((iin instanceof com.android.custom.dianchang.IKeepLiveAidlInterface))) {
                return ((IKeepLiveAidlInterface) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getServiceName:
                    // Fails with a SecurityException unless the caller wrote this same descriptor
                    // as its interface token; the Proxy does that first.
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = getServiceName();
                    // The status must come before the value, because the Proxy calls readException
                    // before readString.
                    reply.writeNoException();
                    reply.writeString(serviceName);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKeepLiveAidlInterface
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            /**
             * 返回保活Service的服务名称
             *
             * @return 保活服务名
             */
            @Override
            public String getServiceName() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The default implementation is used only when transact returns false (the
                    // remote did not handle the code) and one has been set.
                    if (!mRemote.transact(Stub.TRANSACTION_getServiceName, data, reply, 0) &&
                            Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().getServiceName();
                    }
                    reply.readException();
                    return reply.readString();

                } finally
                {
                    // Both parcels go back to the pool on every path: normal return, fallback
                    // return and exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public static IKeepLiveAidlInterface sDefaultImpl;
        }

        public static boolean setDefaultImpl(IKeepLiveAidlInterface impl)
        {
            // Write-once: only the first non-null impl is kept. Null or any later call returns
            // false and changes nothing.
            if ((Proxy.sDefaultImpl == null) && (impl != null))
            {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IKeepLiveAidlInterface getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * 返回保活Service的服务名称
     *
     * @return 保活服务名
     */
    String getServiceName() throws RemoteException;

    /**
     * No-op implementation: the service name is null and there is no binder.
     */
    class Default implements IKeepLiveAidlInterface
    {
        @Override
        public String getServiceName() throws RemoteException
        {
            return null;
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
