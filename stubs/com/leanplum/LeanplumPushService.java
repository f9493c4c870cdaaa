/* Stand-in for the Leanplum push service: does nothing. */
package com.leanplum;

public class LeanplumPushService {
    public static void setGcmSenderId(String senderId) {
    }
}
