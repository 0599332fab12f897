// Stand-in for the push SDK's renamed Thrift protocol class a: its factory a.a_2 is libthrift
// 0.9.3's binary protocol with default settings.
package org.apache.thrift.protocol;

public final class a {
    private a() {
    }

    public static class a_2 extends TBinaryProtocol.Factory {
    }
}
