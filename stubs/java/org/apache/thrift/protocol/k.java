// Stand-in for the push SDK's renamed Thrift protocol class k: its factory k.a(strictRead,
// strictWrite, readLength) is libthrift 0.9.3's binary protocol, readLength bounding strings
// and containers.
package org.apache.thrift.protocol;

public final class k {
    private k() {
    }

    public static class a extends TBinaryProtocol.Factory {
        public a(boolean strictRead, boolean strictWrite, int readLength) {
            super(strictRead, strictWrite, readLength, readLength);
        }
    }
}
