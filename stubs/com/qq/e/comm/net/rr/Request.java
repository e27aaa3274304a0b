// Stand-in for the ad SDK's com.qq.e.comm.net.rr.Request: the type and Method that the app's
// AbstractRequest builds on.
package com.qq.e.comm.net.rr;

public interface Request {

    enum Method {
        GET, POST
    }
}
