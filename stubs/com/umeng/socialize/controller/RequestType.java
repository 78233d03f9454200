// Stand-in for the Umeng social SDK enum com.umeng.socialize.controller.RequestType.
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
